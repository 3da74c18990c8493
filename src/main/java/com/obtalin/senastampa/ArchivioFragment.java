/*
 * Lists the PDFs kept in the app's private "rassegna" folder, leaving out Rassegna.pdf, and lets
 * the user open, rename, delete or share them. onCreate and refresh scan the folder into mFiles,
 * and onActivityCreated and refresh wrap that array in a new ArchivioCellAdapter, so list rows and
 * array indices match. A long press stores the row in posizionePerContextMenu, and rename, delete
 * and share all read that field back to choose their file. Opening and sharing both start
 * activities with request code 999, and on return onActivityResult tries to revoke URI grants and
 * then rescans the folder.
 */
package com.obtalin.senastampa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ArchivioFragment extends ListFragment {

    /**
     * Folder "rassegna" under the internal files directory; it is recreated if missing, both here
     * and in refresh.
     */
    private File mDirectory;
    /**
     * Filtered folder listing in listFiles order; can be null, which the context-menu and setup
     * code check for.
     */
    private File[] mFiles;
    /**
     * Host activity captured in onAttach, used as the context for toasts, dialogs and the viewer
     * intent.
     */
    private Activity activity;
    private ArchivioCellAdapter adapter;
    /**
     * Row index of the last long-pressed file, or -1 when that press did not land on a file.
     */
    private int posizionePerContextMenu = -1;

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance is not recreated on configuration changes, so the scan below runs
        // once rather than on every rotation.
        setRetainInstance(true);
        // create the directory and files
        mDirectory = new File(getContext().getFilesDir(), "rassegna");

        // Creating the folder first means listFiles sees a directory and returns an array, empty
        // on first run, instead of null.
        if (!mDirectory.exists()) {
            mDirectory.mkdirs();
        }

        // create an object so we can read the files
        mFiles = mDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String filename) {
                // The suffix test ignores case but the exclusion needs the exact name; refresh
                // instead drops any name containing Rassegna.pdf, so a file such as
                // Old_Rassegna.pdf is listed here but not after a refresh.
                return filename.toLowerCase().endsWith(".pdf") && !filename.equals("Rassegna.pdf");
            }
        });

        // Without this flag onCreateOptionsMenu is never called and the refresh action does not
        // appear.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_refresh, menu);
    }

    /**
     * Returns true for every item, so any selection is reported as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.refresh) {
            refresh();
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds because the menu is registered on the ListView, whose long presses supply
        // adapter menu info.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // A position equal to mFiles.length is one past the last file; storing -1 makes
        // onContextItemSelected ignore the chosen action.
        if(mFiles == null || info.position == mFiles.length) {
            posizionePerContextMenu = -1;
        }else {
            // The header title is taken from the row's visible text, so it shows the name as the
            // adapter rendered it, without extension or SELEZIONE_ prefix; the cast expects the
            // row root to be a LinearLayout.
            LinearLayout delFrame = ((LinearLayout) info.targetView);
            //Recupero dati dal adapter:
            //Recupero coordinate selezione:
            String titolo_dsp = ((TextView)delFrame.findViewById(R.id.titolo)).getText().toString();
            // Stored before the menu opens because the action callbacks receive only the MenuItem,
            // not the row.
            posizionePerContextMenu = info.position;

            menu.setHeaderTitle(titolo_dsp);
            menu.setHeaderIcon(android.R.drawable.ic_menu_manage);
            MenuInflater mi = getActivity().getMenuInflater();
            mi.inflate(R.menu.menu_archivio, menu);
        }
    }

    /**
     * Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // With no valid row any action is ignored yet still reported as handled by the final
        // return.
        if(posizionePerContextMenu == -1) {
        }
        else {
            switch(item.getItemId()) {
                case R.id.del_file:
                    rimuoviFile();
                    return true;
                case R.id.ren_file:
                    rinominaFile();
                    return true;
                case R.id.invia_file:

                    // The position is passed in, but doInBackground reads posizionePerContextMenu
                    // directly.
                    new CondividiTask().execute(posizionePerContextMenu);
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    private void rinominaFile() {
        // Takes the text after the last '/' and drops the final four characters, the ".pdf"; for
        // example .../rassegna/SELEZIONE_Note.pdf gives SELEZIONE_Note.
        final String oldName = mFiles[posizionePerContextMenu].getAbsolutePath().substring(
                mFiles[posizionePerContextMenu].getAbsolutePath().lastIndexOf("/") + 1,
                mFiles[posizionePerContextMenu].getAbsolutePath().length() - 4
        );

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Salva con nome");

        // Set up the input
        final EditText input = new EditText(getContext());
        // Specify the type of input expected;
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // The prefix is hidden so the user edits only the visible title; onClick re-adds it when
        // the old name had it.
        input.setText(oldName.replace("SELEZIONE_",""));

        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Files whose name starts with SELEZIONE_ keep that prefix after renaming.
                boolean isDspFile = mFiles[posizionePerContextMenu].getName().startsWith("SELEZIONE_");
                // Parent directory path, the text before the last '/', so the renamed file stays
                // in the same folder.
                String directory = mFiles[posizionePerContextMenu].getAbsolutePath().substring(0, mFiles[posizionePerContextMenu].getAbsolutePath().lastIndexOf("/"));
                String oldName = mFiles[posizionePerContextMenu].getName().replace("SELEZIONE_", "");

                // ".pdf" is always appended: typing "Note" gives Note.pdf, while typing "Note.pdf"
                // gives Note.pdf.pdf.
                String pdfName = input.getText().toString() + ".pdf";
                String fileName = isDspFile ? "SELEZIONE_" + pdfName : pdfName;
                // Another file of the new name is not replaced: renameTo would overwrite it. The
                // renameTo result is not checked; refresh shows whatever the folder holds afterwards.
                File nuovoFile = new File(directory, fileName);
                // Comparing with the current file lets an unchanged name go to renameTo instead of
                // being reported as a clash with itself.
                if (!nuovoFile.equals(mFiles[posizionePerContextMenu]) && nuovoFile.exists())
                    Toast.makeText(activity, "Esiste gia' un file con questo nome.", Toast.LENGTH_LONG).show();
                else
                    mFiles[posizionePerContextMenu].renameTo(nuovoFile);

                refresh();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    private void rimuoviFile(){

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle("Elimina PDF");

        // The message shows the full stored name, including any prefix and the extension.
        alertDialogBuilder.setMessage("Sei sicuro di voler eliminare il file '" + mFiles[posizionePerContextMenu].getName() + "'?");
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

        alertDialogBuilder.setPositiveButton("Si",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                try {
                    // doDeleteFile throws when the delete fails, and the catch turns that into the
                    // error toast with the list unchanged.
                    doDeleteFile();

                    Toast.makeText(activity, "Operazione Completata.", Toast.LENGTH_SHORT).show();
                }catch(Exception e) {
                    Toast.makeText(activity, "Errore generico.", Toast.LENGTH_LONG).show();
                }
            }
        });

        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {

            }
        });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    protected void doDeleteFile() throws Exception{
        // The array is copied into an ArrayList because removing an element needs a resizable
        // list.
        ArrayList<File> listaFiles = new ArrayList();
        Collections.addAll(listaFiles, mFiles);
        File f = mFiles[posizionePerContextMenu];
        // The entry is removed only after a successful delete; on failure the exception leaves
        // mFiles and the adapter as they were.
        if(mFiles[posizionePerContextMenu].delete()) {
            listaFiles.remove(f);
        }else {
            throw new Exception();
        }

        // mFiles is rebuilt so indices match the new adapter; posizionePerContextMenu keeps the
        // old index until the next long press.
        mFiles = new File[listaFiles.size()];
        listaFiles.toArray(mFiles);

        // A new adapter over the shortened array replaces the old one instead of the old list
        // being changed in place.
        this.adapter = new ArchivioCellAdapter(this.activity, R.layout.cell_archivio, Arrays.asList(mFiles));
        setListAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView lv = getListView();
        lv.setBackgroundColor(getResources().getColor(R.color.Ultralight));
        lv.setDivider(null);
        // For a missing or empty listing an empty adapter is still installed, so the list shows no
        // rows instead of the ListFragment loading state.
        if(mFiles == null || mFiles.length == 0) {
            Toast.makeText(lv.getContext(), "Al momento non sono presenti file in archivio.", Toast.LENGTH_LONG).show();
            this.adapter = new ArchivioCellAdapter(lv.getContext(), R.layout.cell_archivio, new ArrayList<File>());
            setListAdapter(adapter);
            this.adapter.notifyDataSetChanged();
        } else {
            this.adapter = new ArchivioCellAdapter(lv.getContext(), R.layout.cell_archivio, Arrays.asList(mFiles));
            setListAdapter(adapter);
            this.adapter.notifyDataSetChanged();
        }

        // Needed for long presses to reach onCreateContextMenu.
        registerForContextMenu(lv);
    }

    public void refresh(){
        // Returns early when the fragment has no context, since getFilesDir, getListView and
        // getResources all need the fragment attached.
        if (getContext() == null) {
            return;
        }
        mDirectory = new File(getContext().getFilesDir(), "rassegna");

        if (!mDirectory.exists()) {
            mDirectory.mkdirs();
        }

        // create an object so we can read the files
        mFiles = mDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String filename) {
                // Matches any name containing Rassegna.pdf, a wider exclusion than the exact-name
                // test in onCreate.
                return filename.toLowerCase().endsWith(".pdf") && !filename.contains("Rassegna.pdf");
            }
        });

        ListView lv = getListView();
        // Uses a different background color from the one set in onActivityCreated, so the list
        // changes shade after the first refresh.
        lv.setBackgroundColor(getResources().getColor(R.color.GrayLightest));
        lv.setDivider(null);
        if(mFiles == null || mFiles.length == 0) {
            Toast.makeText(lv.getContext(), "Al momento non sono presenti file in archivio.", Toast.LENGTH_LONG).show();
            this.adapter = new ArchivioCellAdapter(lv.getContext(), R.layout.cell_archivio, new ArrayList<File>());
            setListAdapter(adapter);
            this.adapter.notifyDataSetChanged();
        } else {
            this.adapter = new ArchivioCellAdapter(lv.getContext(), R.layout.cell_archivio, Arrays.asList(mFiles));
            setListAdapter(adapter);
            this.adapter.notifyDataSetChanged();
        }

        registerForContextMenu(lv);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The viewer gets the absolute path with encrypted set to false; request code 999 is
        // shared with the share chooser, so both returns go through onActivityResult.
        final Intent intent = new Intent(activity, PdfView.class);
        final Bundle bundle = new Bundle();
        // position indexes mFiles directly, which works because the adapter is built over this
        // same array.
        bundle.putString("FILENAME", mFiles[position].getAbsolutePath());
        bundle.putBoolean("encrypted", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, 999);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            // Uses the file from the last long press; when a file was only tapped the index is -1,
            // the array access throws and the empty catch skips the revoke.
            Uri uri = FileProvider.getUriForFile(getContext(), "com.obtalin.senastampa.fileprovider", mFiles[posizionePerContextMenu]);
            getContext().revokeUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }catch (Exception e){

        }
        // Rescans on every return, so files changed in the viewer or while sharing show up.
        refresh();
    }

    /**
     * Shows a progress dialog, resolves the chosen file's path in the background, then on the UI
     * thread checks that the file exists and opens a share chooser for it.
     */
    public class CondividiTask extends AsyncTask<Integer, Void, String> {

        ProgressDialog progress;
        File fileNew;
        boolean encrypted;

        public CondividiTask() {
            this.encrypted = false;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog shown before the background step; onPostExecute dismisses it on
            // both outcomes.
            progress = ProgressDialog.show(activity, "Attendere", "Sto aprendo il pdf...", true);
        }

        @Override
        protected String doInBackground(Integer... posizioni) {
            String filePath = Environment.getExternalStorageDirectory().getPath();
            // Built from posizionePerContextMenu rather than the posizioni argument.
            fileNew = new File(mFiles[posizionePerContextMenu].getAbsolutePath());
            return fileNew.getAbsolutePath();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String filename) {
            progress.dismiss();
            // The file may have been removed since the list was built; an error dialog is shown
            // instead of a share.
            if(!new File(filename).exists()){
                android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(getContext());
                adb.setTitle("Errore accesso al file");
                adb.setMessage("Il file non esiste nel filesystem");
                android.app.AlertDialog ad = adb.create();
                ad.show();
                return;
            }else {
                try {
                    File imageFile = new File(filename);
                    // getUriForFile throws when the file lies outside the provider's configured
                    // paths, and the catch below only prints the stack trace.
                    Uri uri = FileProvider.getUriForFile(getContext(), "com.obtalin.senastampa.fileprovider", imageFile);

                    // This intent only serves the package query; it has no type or stream.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    // The chooser target is not known in advance, so every app that handles a bare
                    // ACTION_SEND gets read access.
                    List<ResolveInfo> resInfoList = getContext().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        getContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    // The chooser carries the content URI as a PDF stream and grants read access;
                    // request code 999 brings control back to onActivityResult for the revoke and
                    // rescan.
                    final Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                            .setType("application/pdf")
                            .setSubject("Rassegna")
                            .setStream(uri)
                            .setChooserTitle("Invia")
                            .createChooserIntent()
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, 999);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {

        }

    }
}
