/*
 * Shows one PDF file in a PDFView, lets the user mark pages as favourites, and saves or shares the
 * document or parts of it. The file path comes from the launching intent into the static
 * currentFilename, which reload, the menu handlers and the four AsyncTasks all read. onCreate must
 * run first, then onResume calls reload, which loads the file at currentPage. onPrepareOptionsMenu
 * caches the favourite menu items that the page-change callback toggles. Saving and extracting
 * pages go through iText's PdfReader and PdfCopy. Sharing hands a FileProvider URI to a chooser,
 * and onActivityResult revokes its grants and deletes the temporary single-page file.
 */
package com.obtalin.senastampa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PdfView extends AppCompatActivity {
    private boolean encrypted = false;
    /**
     * Full path of the open PDF, extension included, since titles and output names drop its last
     * four characters. Being static, it is shared by every instance of this activity, and the last
     * onCreate to run wins.
     */
    public static String currentFilename = "";
    /**
     * Passed to defaultPage by reload, which sets it back to 0 once the load has started.
     */
    public static int currentPage = 0;
    /**
     * Zero-based page indexes of the favourites, in the order they were marked. SaveOperation
     * sorts its own copy, so the order here does not matter for output. It is static, so onCreate
     * clears it to keep one document's marks out of the next.
     */
    public static ArrayList<Integer> prefsPages = new ArrayList<Integer>();
    private ShareActionProvider mShareActionProvider;
    /**
     * Used as the source activity for ShareCompat.IntentBuilder in both share tasks.
     */
    private Activity thisActivity;
    /**
     * Name typed in a save dialog, without ".pdf". SaveOperation reads it from its background
     * thread and falls back to the source name when it is empty.
     */
    private String filename_save = "";
    /**
     * Set in onCreate. Every ProgressDialog, toast, FileProvider call and preference lookup here
     * uses it, so none of the tasks may be built before onCreate has run.
     */
    public Context context;
    /**
     * The add-to-favourites and remove items. Only one is shown at a time.
     */
    MenuItem prefsItem, prefsDelItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);

            // The screen stays on while this activity is in the foreground.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // The up arrow sends android.R.id.home, which onOptionsItemSelected answers with finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
        thisActivity = this;
        // The list is emptied before any restore. On restore the reference is replaced by the
        // bundle's list anyway.
        prefsPages.clear();
        if(savedInstanceState != null){
            prefsPages = savedInstanceState.getIntegerArrayList("prefs");
            // The restored value is the zero-based index PDFView reported. It is used by the next
            // reload only.
            currentPage = savedInstanceState.getInt("pagina");
        }

        // The launching intent must carry extras with "FILENAME". getExtras() returns null when
        // there are none.
        final Bundle b = getIntent().getExtras();
        currentFilename = b.getString("FILENAME");
        encrypted = b.getBoolean("encrypted", false);
        context = this;
        SharedPreferences prefs = getSharedPreferences("DS_USER", MODE_PRIVATE);
        String orizzontale = prefs.getString("sfoglia_orizzontale", "no");
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The button starts hidden. onPageChanged shows it once the view is past the fifth page.
        fab.setVisibility(View.GONE);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reload opens the file at currentPage, which the previous reload already set to
                // 0, so this jumps back to the first page.
                reload();
            }
        });
    }

    /**
     * Returns a File inside the app-private "rassegna" folder under getFilesDir(), creating the
     * folder when it is missing but not the file. FileProvider.getUriForFile accepts such a file
     * only if the provider's paths cover this folder.
     */
    public File getDownloadFile(String file_name){
        File directory = new File(this.getFilesDir(), "rassegna");
        if(!directory.exists())
            directory.mkdirs();
        return new File(directory, file_name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The document is reloaded every time the activity comes to the front: after onCreate, and
        // again when the share chooser returns.
        reload();
    }

    /**
     * Loads currentFilename into the PDFView with the current scroll preference and favourite
     * tracking. It is called by onResume, the floating button and the scroll-direction menu item.
     */
    public void reload() {
        thisActivity = this;

        final FloatingActionButton fab = ((FloatingActionButton) findViewById(R.id.fab));
        // The button is hidden on each load. It shows again only through onPageChanged.
        fab.setVisibility(View.GONE);

        SharedPreferences prefs = getSharedPreferences("DS_USER", MODE_PRIVATE);
        String orizzontale = prefs.getString("sfoglia_orizzontale", "no");

        // Drops the directory and the last four characters, then any ".pdf" left over. For example
        // "/a/b/Foo.pdf.pdf" becomes "Foo.pdf", then "Foo".
        String filename = currentFilename.substring(currentFilename.lastIndexOf("/")+1, currentFilename.length() - 4).replace(".pdf","");
        setTitle(filename);
        final PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
        File f = new File(currentFilename);

        // A missing file loads nothing and leaves the view as it was. currentPage is still reset
        // below.
        if(f.exists()) {
            // swipeHorizontal gets true only when the stored value is "no", which is also the
            // default, so "si" or any other value gives vertical scrolling. defaultPage receives
            // the zero-based index held in currentPage.
            pdfView.fromFile(new File(currentFilename))
                    .swipeHorizontal(  orizzontale.equals("no") )

                    .defaultPage(currentPage)
                    .scrollHandle(new DefaultScrollHandle(pdfView.getContext()))
                    .enableSwipe(true)
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {

                            // On a load error the activity finishes with a notice. Starting it
                            // again on the same file would fail the same way, over and over.
                            PdfView.this.finish();
                            Toast.makeText(context, "Errore in apertura del file", Toast.LENGTH_LONG).show();
                        }
                    })
                    .onPageChange(new OnPageChangeListener() {
                        @Override
                        public void onPageChanged(int page, int pageCount) {
                            // Past index 4, the fifth page, the floating button appears unless
                            // "mostra_torna_a_capo" is false. The favourite items are refreshed
                            // either way.
                            if(page > 4) {
                                if(context.getSharedPreferences("DS_USER", MODE_PRIVATE).getBoolean("mostra_torna_a_capo", true))
                                    fab.setVisibility(View.VISIBLE);
                            }
                            // getIntegerArrayList returns null when a restored bundle has no
                            // "prefs" entry, so the list can be null here.
                            if (prefsPages != null){
                                // Membership is tested against PDFView's current page, which has
                                // the same zero-based form as the stored indexes.
                                if (prefsPages.indexOf(pdfView.getCurrentPage()) > -1) {
                                    // Both items stay null until onPrepareOptionsMenu has run, so
                                    // page changes before that leave the menu as it is.
                                    if (prefsItem != null && prefsDelItem != null){
                                    prefsItem.setVisible(false); prefsDelItem.setVisible(true);
                                    }
                                }
                                else{
                                    if (prefsItem != null && prefsDelItem != null){
                                    prefsItem.setVisible(true); prefsDelItem.setVisible(false);
                                }}
                            }

                        }
                    })
                    .load();
        }

        // The builder has already taken currentPage, so only later reloads see 0. The floating
        // button and the scroll swap both open at the first page. For example, after a restore
        // with page 7, the first reload opens page 7 and the next one opens page 0.
        currentPage = 0;

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Caches the favourite items for onPageChanged and the menu handlers.
        prefsDelItem = menu.findItem(R.id.mainmenu_prefs_del);
        prefsItem = menu.findItem(R.id.mainmenu_prefs);
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pdfview_menu, menu);

        SharedPreferences prefs = getSharedPreferences("DS_USER", MODE_PRIVATE);
        boolean mostra = prefs.getBoolean("mostra_torna_a_capo", true);
        // The checkbox mirrors the stored choice, which is true when nothing has been saved yet.
        menu.findItem(R.id.showhidefloat).setChecked(mostra);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no data, the grants stay in place and the temporary file is kept.
        if (data == null) {
            return;
        }
        // Revokes the grants of both shares: the whole document and the single page.
        Uri uri = FileProvider.getUriForFile(context, "com.obtalin.senastampa.fileprovider", new File(currentFilename));
        context.revokeUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        uri = FileProvider.getUriForFile(context, "com.obtalin.senastampa.fileprovider", getDownloadFile("Rassegna.pdf"));
        context.revokeUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Only the single-page extract is deleted. The whole-document share used the source file
        // itself.
        File tmp = getDownloadFile("Rassegna.pdf");
        if(tmp.exists())
            tmp.delete();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        final PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
        // The positive button shares the whole file. The negative one shares the page shown at the
        // moment of the click, as a zero-based index.
        if(id==R.id.share){

            final CharSequence[] opzioni = { "Pagina corrente", "Tutto il documento" };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Scegli cosa condividere");
            builder.setPositiveButton("Tutto", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    new PrepareForSharing().execute();
                }
            });
            builder.setNegativeButton("Pagina Corrente", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    new ShareCurrentPage().execute(pdfView.getCurrentPage());
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        }
        else if(id==R.id.showhidefloat){
            // The checked state is flipped here by hand and then saved, since selecting a
            // checkable menu item does not change its state by itself.
            item.setChecked(!item.isChecked());
            SharedPreferences.Editor editor = getSharedPreferences("DS_USER", MODE_PRIVATE).edit();
            editor.putBoolean("mostra_torna_a_capo", item.isChecked());
            // commit writes synchronously, so onPageChanged sees the new value at once.
            editor.commit();
            // When the item is turned back on, the button shows at once only past the fifth page,
            // the same threshold onPageChanged uses.
            if(!item.isChecked()){
                ((FloatingActionButton) findViewById(R.id.fab)).setVisibility(View.GONE);
            }else if(pdfView.getCurrentPage() > 4)
                ((FloatingActionButton) findViewById(R.id.fab)).setVisibility(View.VISIBLE);
        }


        // This is a separate if, but the ids differ, so at most one branch runs for an item.
        if(id == R.id.swapslide) {

            SharedPreferences prefs = getSharedPreferences("DS_USER", MODE_PRIVATE);
            String orizzontale = prefs.getString("sfoglia_orizzontale", "no");

            SharedPreferences.Editor editor = getSharedPreferences("DS_USER", MODE_PRIVATE).edit();
            // Toggles between "si" and "no". Any value other than "si" becomes "si".
            if(orizzontale.equals("si")){
                editor.putString("sfoglia_orizzontale", "no");
                editor.commit();
            }else {
                editor.putString("sfoglia_orizzontale", "si");
                editor.commit();
            }

            // Reloads to apply the new direction. Because currentPage is already 0, the document
            // reopens at its first page.
            reload();

            return true;
        }



        // Items not matched here, and the branches above except the scroll swap, end in
        // super.onOptionsItemSelected.
        if(id == android.R.id.home)
            finish();
        else if(id == R.id.mainmenu_prefs){
            prefsItem.setVisible(false);
            prefsDelItem.setVisible(true);
            // Adds the zero-based page index. Hiding the item right after keeps the same page from being
            // added twice in a row.
            prefsPages.add(pdfView.getCurrentPage());
            Toast.makeText(context, "Aggiunto ai preferiti", Toast.LENGTH_SHORT).show();
        }
        else if(id == R.id.mainmenu_prefs_del){
            prefsDelItem.setVisible(false);
            prefsItem.setVisible(true);
            // indexOf takes the page as a boxed Integer and returns its first position.
            // remove(int) then removes by that position, not by value.
            prefsPages.remove(prefsPages.indexOf(pdfView.getCurrentPage()));
            Toast.makeText(context, "Rimosso dai preferiti", Toast.LENGTH_SHORT).show();
        }else if(id == R.id.salvaselezione) {


            // With no favourites, a notice is shown and no save dialog appears.
            if(prefsPages.size() == 0){ // non ho selezionato niente
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(PdfView.this);

                alertDialog.setTitle("Nessuna selezione");
                alertDialog.setMessage("Selezionare prima almeno una pagina");

                alertDialog.create().show();
                return super.onOptionsItemSelected(item);
            }

            String filename = currentFilename.substring(currentFilename.lastIndexOf("/") + 1, currentFilename.length() - 4);
            AlertDialog.Builder builder = new AlertDialog.Builder(PdfView.this);
            builder.setTitle("Salva con nome");

            final EditText input = new EditText(PdfView.this);
            input.setInputType(InputType.TYPE_CLASS_TEXT );
            // The suggested name is "sel_", the source name and a stamp made of day, month,
            // four-digit year, a hyphen, hours and minutes.
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy-HHmm");
            String currentDateandTime = sdf.format(new Date());
            input.setText("sel_" + filename + "-" + currentDateandTime);
            builder.setView(input);


            // Set up the buttons
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The name goes into the field before the task starts, because SaveOperation
                    // reads the field rather than a parameter.
                    filename_save = input.getText().toString();
                    // The task gets the live static list, not a copy.
                    new SaveOperation().execute(prefsPages);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();

        }else if(id == R.id.salvaconnome) {
            String filename = currentFilename.substring(currentFilename.lastIndexOf("/") + 1, currentFilename.length() - 4);
            AlertDialog.Builder builder = new AlertDialog.Builder(PdfView.this);
            builder.setTitle("Salva con nome");

            final EditText input = new EditText(PdfView.this);
            input.setInputType(InputType.TYPE_CLASS_TEXT );
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy-HHmm");
            String currentDateandTime = sdf.format(new Date());
            // The suggested name is the source name plus the same date and time stamp, without the
            // "sel_" prefix.
            input.setText(filename + "-" + currentDateandTime);
            builder.setView(input);


            // Set up the buttons
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    filename_save = input.getText().toString();
                    // ExportPDF receives the name as its parameter.
                    new ExportPDF().execute(filename_save);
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

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies src to dst byte for byte.
     */
    public void copy(File src, File dst) throws IOException {
        // A file copied onto itself already holds its bytes; opening the output would empty it.
        if (src.getCanonicalFile().equals(dst.getCanonicalFile()))
            return;
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of stream, which ends the loop. Data moves in chunks of up to
        // 1024 bytes.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Copies the open PDF under a new name in the same folder off the UI thread. It returns the
     * new path, or null on any exception, and onPostExecute reports either result in a Snackbar.
     */
    private class ExportPDF extends AsyncTask<String, Void, String>{
        ProgressDialog pb;

        public ExportPDF(){
            // The dialog is built in the constructor, so the task must be created on the UI thread
            // after context is set.
            pb = new ProgressDialog(context);
        }

        @Override
        protected String doInBackground(String... strings) {
            String filename_save = strings[0];

            try {
                // The copy is written beside the source under the typed name plus ".pdf".
                // FileOutputStream without append truncates an existing file of that name; the
                // source's own name leaves the source as it is.
                String newFilename = currentFilename.substring(0, currentFilename.lastIndexOf("/")+1) + filename_save + ".pdf";
                copy(new File(currentFilename), new File(newFilename));

                return newFilename;
            }catch (Exception ex ){
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            final PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
            pb.dismiss();
            if(s != null) {
                // The message shows the last path segment with ".pdf" removed.
                Snackbar.make(pdfView, "Salvato: " + s.substring(s.lastIndexOf("/") + 1).replace(".pdf", ""), Snackbar.LENGTH_LONG)
                        .setAction("Salva", null).show();
            }else{
                Snackbar.make(pdfView, "Errore in salvataggio !!", Snackbar.LENGTH_LONG)
                        .setAction("Errore", null).show();
            }
        }

        @Override
        protected void onPreExecute() {
            pb.setTitle("Saving...");
            pb.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Writes the favourite pages, in document order, to a new PDF beside the source. It returns
     * that path, or null when any step throws.
     */
    private class SaveOperation extends AsyncTask<ArrayList<Integer>, Void, String>{
        ProgressDialog pb;

        public SaveOperation(){
            pb = new ProgressDialog(context);
        }

        @Override
        protected String doInBackground(ArrayList<Integer>... params) {
            ArrayList<Integer> prefs = params[0];

            try {
                String filename = currentFilename.substring(currentFilename.lastIndexOf("/")+1, currentFilename.length() - 4);

                String nome_output_file = "";
                // With an empty name, the output path is the source's own path, so the source is
                // replaced by the selection once the reader is closed.
                if(!filename_save.isEmpty())
                    nome_output_file = currentFilename.substring(0, currentFilename.lastIndexOf("/")+1) + filename_save + ".pdf";
                else
                    nome_output_file = currentFilename.substring(0, currentFilename.lastIndexOf("/")+1) + filename + ".pdf";
                // Sorting a copy puts pages in document order whatever order they were marked in.
                // Duplicates are kept. For example [7, 2, 4] becomes [2, 4, 7], which are pages 3,
                // 5 and 8.
                int[] selection = new int[prefs.size()];
                for(int i=0; i < prefs.size(); i++) {
                    selection[i] = prefs.get(i);
                }
                Arrays.sort(selection);
                PdfReader reader = new PdfReader(currentFilename);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Document document = new Document();
                PdfCopy copy = new PdfCopy(document, baos);
                document.open();
                PdfImportedPage page;
                PdfStamper stamper = new PdfStamper(reader, baos);

                for(int page_to_remove = 0; page_to_remove < selection.length; page_to_remove++){
                    int it = selection[page_to_remove];

                    // iText numbers pages from 1 and PDFView from 0, hence the +1.
                    page = stamper.getImportedPage(reader,it+1);
                    copy.addPage(page);
                }

                copy.freeReader(reader);
                baos.flush();

                // Closing the document completes the PDF in baos, so it has to come before
                // toByteArray.
                document.close();
                reader.close();

                // The whole result is written in one go. FileOutputStream truncates an existing
                // file of that name.
                FileOutputStream out = new FileOutputStream(new File(nome_output_file));
                out.write(baos.toByteArray());
                out.flush();
                out.close();
                baos.close();

                return nome_output_file;
            }catch (Exception ex ){
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            final PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
            pb.dismiss();
            if(s != null) {
                Snackbar.make(pdfView, "Salvato: " + s.substring(s.lastIndexOf("/") + 1).replace(".pdf", ""), Snackbar.LENGTH_LONG)
                        .setAction("Salva", null).show();
            }else{
                Snackbar.make(pdfView, "Errore in salvataggio !!", Snackbar.LENGTH_LONG)
                        .setAction("Errore", null).show();
            }
        }

        @Override
        protected void onPreExecute() {
            pb.setTitle("Saving...");
            pb.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        final PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
        // Stores PDFView's zero-based page index. It also stores a copy of the list, so later
        // edits to the static list leave the bundle unchanged.
        savedInstanceState.putInt("pagina", pdfView.getCurrentPage());
        savedInstanceState.putIntegerArrayList("prefs", new ArrayList<Integer>(prefsPages));
    }

    /**
     * Extracts one page into the temporary "Rassegna.pdf" in the rassegna folder, then opens a
     * share chooser for it.
     */
    private class ShareCurrentPage extends AsyncTask<Integer, Void, String> {
        ProgressDialog pb;

        public ShareCurrentPage() {
            pb = new ProgressDialog(context);
        }

        @Override
        protected String doInBackground(Integer... params) {
            // This local hides the static currentPage, which the task leaves unchanged.
            Integer currentPage = params[0];
            try {
                File rassegna = getDownloadFile("Rassegna.pdf");
                Document document;
                PdfCopy copy;
                PdfReader reader;
                PdfImportedPage page;

                reader = new PdfReader(currentFilename);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                document = new Document();
                copy = new PdfCopy(document, baos);
                document.open();
                PdfStamper stamper = new PdfStamper(reader, baos);
                // The parameter is PDFView's zero-based index, while iText counts from 1.
                page = stamper.getImportedPage(reader, currentPage+1);

                copy.addPage(page);
                copy.freeReader(reader);
                baos.flush();

                document.close();
                reader.close();
                // It is deleted in onActivityResult when a result with data arrives.
                FileOutputStream out = new FileOutputStream(rassegna);
                out.write(baos.toByteArray());
                out.flush();
                out.close();
                baos.close();

                // onPostExecute only checks this value for null and rebuilds the File itself.
                return rassegna.getAbsolutePath();
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            final PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
            pb.dismiss();
            if (s != null) {
                try {
                    File rassegna = getDownloadFile("Rassegna.pdf");

                    Uri uri = FileProvider.getUriForFile(context, "com.obtalin.senastampa.fileprovider", rassegna);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    // The chooser's target is not known in advance, so every activity that handles
                    // ACTION_SEND gets read access to the URI.
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    // The chooser intent also carries the read grant. The request code 999 brings
                    // the result to onActivityResult, which revokes the grants and deletes the
                    // file.
                    Intent intent = ShareCompat.IntentBuilder.from(thisActivity)
                            .setType("application/pdf")
                            .setSubject("Rassegna")
                            .setStream(uri)
                            .setChooserTitle("Invia")
                            .createChooserIntent()
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivityForResult(intent, 999);
                } catch (Exception ex) {
                    // A failure here is only printed. The user sees no message.
                    ex.printStackTrace();
                }
            } else {
                Snackbar.make(pdfView, "Errore in salvataggio !!", Snackbar.LENGTH_LONG)
                        .setAction("Errore", null).show();
            }
        }

        @Override
        protected void onPreExecute() {
            pb.setTitle("Saving...");
            pb.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Shares the open file itself. doInBackground does no work and just returns currentFilename,
     * so the sharing happens in onPostExecute on the UI thread.
     */
    private class PrepareForSharing extends AsyncTask<Void, Void, String> {
        ProgressDialog pb;

        public PrepareForSharing() {
            pb = new ProgressDialog(context);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // null, and so the error Snackbar, comes only when currentFilename is null.
                return currentFilename;
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            final PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
            pb.dismiss();
            if (s != null) {
                try {
                    File file = new File(currentFilename);
                    // The URI points at the source file, not at a copy.
                    Uri uri = FileProvider.getUriForFile(context, "com.obtalin.senastampa.fileprovider", file);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    Intent intent = ShareCompat.IntentBuilder.from(thisActivity)
                            .setType("application/pdf")
                            .setSubject(file.getName().replace(".pdf", ""))
                            .setStream(uri)
                            .setChooserTitle("Invia")
                            .createChooserIntent()
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivityForResult(intent, 999);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Snackbar.make(pdfView, "Errore in salvataggio !!", Snackbar.LENGTH_LONG)
                        .setAction("Errore", null).show();
            }
        }

        @Override
        protected void onPreExecute() {
            pb.setTitle("Saving...");
            pb.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

}
