/*
 * Shows the list of remote PDFs still to download and lets a tap queue or cancel each one. A
 * background task fetches the list with NTLM credentials read from shared preferences. The parsed
 * container is filtered against files already in the app's rassegna folder, and what remains feeds
 * the adapter. Taps go to the shared download queue, whose single worker thread starts one service
 * at a time. The service reports back through the nested receiver, which updates the visible row
 * and clears the manager's current file so the next one can start.
 */
package com.obtalin.senastampa;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ntlm.NTLMSchemeFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParserException;

public class DownloadFragment extends ListFragment {







    /**
     * Entries currently shown; null means no list has been loaded yet or a refresh has asked for a
     * new fetch.
     */
    private List<DownloadFile> files;
    /**
     * Last list parsed from the server; refreshFilesList rebuilds files from it, and while it is
     * null the list comes out empty.
     */
    private FilesToDownload files_container;
    private Activity activity;
    private AsyncHttpClient client;
    private DownloadCellAdapter adapter;
    /**
     * Shared manager from DownloadQueueManagerController, set once by syncDownloadQueue and used
     * by taps and by the receiver.
     */
    private DownloadQueueManager dqm;
    private Thread queueThread;
    /**
     * Kept so the receiver can map a file's position to its visible child row.
     */
    ListView listview;
     /**
      * Built with a Handler on the thread that creates the fragment, so results are handled on
      * that thread and may touch views.
      */
     private DownloadReceiver dr = new
     DownloadReceiver(new Handler());

   private static final int REQUEST_EXTERNAL_STORAGE = 1;
   private static String[] PERMISSIONS_STORAGE = {
       Manifest.permission.READ_EXTERNAL_STORAGE,
       Manifest.permission.WRITE_EXTERNAL_STORAGE
   };


   /**
    * Checks only the write permission and, when it is missing, asks for both read and write under
    * request code REQUEST_EXTERNAL_STORAGE; the request is asynchronous, so this returns before
    * the user answers.
    */
   public static void verifyStoragePermissions(Activity activity) {
   // Check if we have write permission
   int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

   if (permission != PackageManager.PERMISSION_GRANTED) {
       // We don't have permission so prompt the user
       ActivityCompat.requestPermissions(
               activity,
               PERMISSIONS_STORAGE,
               REQUEST_EXTERNAL_STORAGE
       );
   }
}


    @Override
    public void onAttach(Context activity) {

         // The host must be an Activity; any other Context fails this cast.
         this.activity = (Activity) activity;
        super.onAttach(activity);

        verifyStoragePermissions(this.activity);
    }


    /**
     * Hooks this fragment's receiver into the shared manager only on the first call, while dqm is
     * still null. The worker thread is started only if it is not already running, and the activity
     * is handed the manager only when this call starts the thread.
     */
    public void syncDownloadQueue(){
            if(dqm == null){
              dqm = DownloadQueueManagerController.getIstance().getDqm();
              // The queue thread passes this receiver to each service it starts, so progress for
              // every later download reaches this fragment.
              dqm.dr = dr;

              if(!DownloadQueueManagerController.getQueueThread().isAlive()){
                queueThread= DownloadQueueManagerController.getQueueThread();
                queueThread.start();
                if (activity instanceof Main2Activity) ((Main2Activity)activity).setDqm(dqm);
              }

            }
    }



  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    listview = this.getListView();
    ViewGroup container = (ViewGroup) view;

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = super.onCreateView(inflater, container, savedInstanceState);
    // Because the instance is retained, files survives a view rebuild such as a rotation, so the
    // list is fetched only when none has been loaded or a refresh cleared it.
    if (files == null) {
      syncDownloadQueue();

      SharedPreferences sharepref = getActivity().getSharedPreferences(
          "DS_USER", Context.MODE_PRIVATE);
      // Credentials saved in the DS_USER preferences feed the NTLM login of the fetch task.
      String username = sharepref.getString("username", "null");
      String password = sharepref.getString("password", "null");


      RichiediFilesAsincrono tas = new RichiediFilesAsincrono();
      tas.username = username;
      tas.password = password;
      tas.execute();
    }

    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps fields such as files and dqm across configuration changes, which the files == null
    // check in onCreateView relies on.
    setRetainInstance(true);
    setHasOptionsMenu(true);

  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_refresh, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // This refresh clears files and fetches again; unlike onRefreshStarted it leaves the queue and
    // any running download alone.
    if (item.getItemId() == R.id.refresh) {

      files = null;

      if (files == null) {
        syncDownloadQueue();

        SharedPreferences sharepref = getActivity().getSharedPreferences(
            "DS_USER", Context.MODE_PRIVATE);
        String username = sharepref.getString("username", "null");
        String password = sharepref.getString("password", "null");

        RichiediFilesAsincrono tas = new RichiediFilesAsincrono();
        tas.username = username;
        tas.password = password;
        tas.execute();
      }
    }
    // Returns true for every item, so selections are reported as handled here.
    return true;
  }

  /**
   * Rebuilds files from the container, then installs a fresh adapter over it, replacing the
   * previous one on each call.
   */
  private void caricaRisultati() {
    refreshFilesList();
    adapter = new DownloadCellAdapter(getListView().getContext(),
        R.layout.cell_download, files);
    ListView list = this.getListView();


    list.setBackgroundColor(getResources().getColor(R.color.GrayLightest));

    list.setDivider(null);
    // An empty result can mean the server sent nothing or every remote file is already saved
    // locally.
    if(files.size() == 0){
      Toast.makeText(list.getContext(), "Al momento non sono disponibili nuovi PDF da scaricare", Toast.LENGTH_LONG).show();
    }

    this.setListAdapter(adapter);
    adapter.notifyDataSetChanged();
  }

 /**
  * Rebuilds files from the parsed container minus every remote entry whose name already exists in
  * the local rassegna folder. It is synchronized on the fragment so two rebuilds cannot
  * interleave.
  */
 private synchronized void refreshFilesList(){
   this.files = new ArrayList<DownloadFile>();
   if(files_container != null){
     if(files_container.getFiles() != null){
       this.files = files_container.getFiles();
       // The folder lives under the app's private files directory and is created on first use, so
       // listFiles has a directory to read.
       File folder = new File(this.getContext().getFilesDir(), "rassegna");
       if(!folder.exists()) {
         folder.mkdirs();
       }

       FilenameFilter pdfFilter = new FilenameFilter() {
           @Override
           public boolean accept(File dir, String name) {
               if (name.toLowerCase().endsWith(".pdf")) {
                   return true;
               } else {
                   return true;
               }
           }
       };

       File[] listOfFiles = folder.listFiles(pdfFilter);

       List<String> file_locali = new ArrayList();

       // listFiles returns null when the folder cannot be read; the local list then stays empty
       // and nothing is dropped.
       if(listOfFiles != null){
       for (File file : listOfFiles) {
        file_locali.add(file.getName());
       }
     }
     // drop remote files that are already saved locally
     for (int i = 0; i < files.size(); i++) {
       DownloadFile file = files.get(i);

            // The remote name is the text after the last slash of the link; with no slash,
            // lastIndexOf gives -1 and the whole link is used. Example: a link ending in
            // /pdf/Rassegna.PDF matches a local rassegna.pdf, since the comparison ignores case,
            // so the entry is removed.
            String nome_file_remoto = file.getLink_file().substring(file.getLink_file().lastIndexOf("/")+1);

            Log.d("file_remoto","nome: "+nome_file_remoto);
            for (String file_locale : file_locali) {

              Log.d("file_locale","nome: "+file_locale);

              if(file_locale.equalsIgnoreCase(nome_file_remoto)){
                files.remove(file);
                // Removing shifts the next entry into slot i, so the index steps back to check
                // that entry on the next pass.
                i--;
                break;
              }

            }
            Log.d("file_locale","---------");
     }



     }
   }

 }

  /**
   * A tap toggles a row: an entry that is neither queued nor downloading is queued, otherwise it
   * is cancelled. Taps are ignored while the row shows the saving text that the receiver sets when
   * progress reaches 100.
   */
  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    listview = l;
    // DownloadFile does not override equals, so the queue lookups below match only this exact
    // object.
    DownloadFile dw_file = adapter.getItem(position);

    TextView stato_view =  ((TextView) v.findViewById(R.id.stato));
    CharSequence stato = stato_view.getText();
    if(stato.toString().equals("Attendere il salvataggio...")){
      return;
    }

    super.onListItemClick(l, v, position, id);

    if (files_container.getFiles() != null
        && position <= files_container.getFiles().size()) {

      // Both the waiting queue and the file in progress are checked, because the worker pops a
      // file off the queue when it starts it.
      if (!dqm.downloadQueue.downloadRefs.contains(dw_file) && !dw_file.equals(dqm.downloading_file)) {


        stato_view.setText("In Attesa...");
        ((TextView) v.findViewById(R.id.percentuale)).setVisibility(View.VISIBLE);
        ProgressBar pb = (ProgressBar) v.findViewById(R.id.progress);
        // From Lollipop on, the indeterminate drawable is cast to AnimatedVectorDrawable and
        // tinted gray; the cast assumes the progress bar's theme supplies that drawable type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((AnimatedVectorDrawable) pb.getIndeterminateDrawable()).setColorFilter(0xff808080, PorterDuff.Mode.SRC_IN);
        }
        pb.setVisibility(View.VISIBLE);

        // queueFile marks the file as waiting and wakes the worker thread.
        startDownloadAtPosition(dw_file);
      }

      else {
        stato_view.setText("Pronto...");
        ((TextView) v.findViewById(R.id.percentuale)).setVisibility(View.GONE);
        ProgressBar pb = (ProgressBar) v.findViewById(R.id.progress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((AnimatedVectorDrawable) pb.getIndeterminateDrawable()).setColorFilter(0xff808080, PorterDuff.Mode.SRC_IN);
        }
        pb.setVisibility(View.GONE);
        // clean either drops a waiting entry from the queue or, for the file in progress, stops
        // its service.
        stopDownloadAtPosition(dw_file);
      }
    }
  }

  public void startDownloadAtPosition(DownloadFile dw_file) {
    dqm.downloadQueue.queueFile(dw_file);
  }

  public void stopDownloadAtPosition(DownloadFile dw_file) {
    dqm.downloadQueue.clean(dw_file);
  }

  public void refresh() {
    caricaRisultati();
  }

  /**
   * Cancels everything before reloading. The queue is emptied first so nothing waiting is started
   * once the current file is cleared, then the running service is stopped and the list is fetched
   * again. caricaRisultati runs at once on the previous container, so the old list, filtered
   * against local files, shows until the task replaces it.
   */
  public void onRefreshStarted(View view) {
    if(dqm != null){
      if(dqm.downloading_file != null){
        dqm.downloadQueue.downloadRefs.clear();
        dqm.downloading_file.getCell().getContext().stopService(dqm.downloading_file.getIntent());
      }
    }




    files = null;

    if (files == null) {
      syncDownloadQueue();

      SharedPreferences sharepref = getActivity().getSharedPreferences(
          "DS_USER", Context.MODE_PRIVATE);
      String username = sharepref.getString("username", "null");
      String password = sharepref.getString("password", "null");

      RichiediFilesAsincrono tas = new RichiediFilesAsincrono();
      tas.username = username;
      tas.password = password;
      tas.execute();
    }

    caricaRisultati();
  }

  @SuppressLint("ParcelCreator")
private class DownloadReceiver  extends ResultReceiver {
      public DownloadReceiver(Handler handler) {
          super(handler);
      }

  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData) {
      super.onReceiveResult(resultCode, resultData);
      // "progress" is a percentage from 0 to 100, and "totale" is the
      // total size in bytes, 0 when unknown.
      if (resultCode == FileDownloader.UPDATE_PROGRESS) {

        int progress = resultData.getInt("progress");

        int tot = resultData.getInt("totale",0);

        if(dqm.downloading_file != null){
          int file_position = dqm.downloading_file.getPosition();
          int firstListItemPosition = listview.getFirstVisiblePosition();
          int lastListItemPosition = listview.getLastVisiblePosition();

          // Only a row currently on screen is updated, and its child index is its list position
          // minus the first visible position. Example: a file at position 7 with rows 5 to 9
          // visible uses child 2.
          if (file_position >= firstListItemPosition && file_position <= lastListItemPosition) {
            View cell = listview.getChildAt(file_position - firstListItemPosition);
            //UDPATE VISTA


            if(cell != null){
               ProgressBar pb =  (ProgressBar) cell.findViewById(R.id.progress);
               pb.setVisibility(View.VISIBLE);
               pb.setIndeterminate(false);
               pb.setProgress(progress);

               TextView stato = ((TextView) cell.findViewById(R.id.stato));
               if(tot == 0){
                 stato.setText("Download in corso...");
               }
               else{
                 // Integer division gives whole mebibytes, rounded down: 5,767,168 bytes shows 5
                 // Mb, and anything under 1,048,576 shows 0 Mb.
                 Integer tot_mb = tot/1024/1024;
                 stato.setText("Download in corso...("+tot_mb.toString()+" Mb)");
               }
               TextView percentuale_view =  ((TextView) cell.findViewById(R.id.percentuale));

                percentuale_view.setVisibility(View.VISIBLE);
               percentuale_view.setText(progress +"%");

               // At 100 the bar is hidden and set back to indeterminate, and the saving text
               // appears; onListItemClick ignores taps on a row showing that text.
               if(progress == 100){
                 pb.setVisibility(View.GONE);
                 pb.setIndeterminate(true);
                 stato.setText("Attendere il salvataggio...");
                 percentuale_view.setVisibility(View.GONE);
               }
            }

          }
        }

      } else if (resultCode == FileDownloader.INTERRUPTED) {

          // INTERRUPTED ends a download. Progress below 100 resets the row to ready; 100 removes the row
          // from the list.
          if(dqm.downloading_file != null){
            int progress = resultData.getInt("progress");

            // Below 100 the download stopped early, and the visible row goes back to the ready
            // state.
            if(progress != 100){

              int file_position = dqm.downloading_file.getPosition();
                int firstListItemPosition = listview.getFirstVisiblePosition();
                int lastListItemPosition = listview.getLastVisiblePosition();



                if (file_position >= firstListItemPosition && file_position <= lastListItemPosition) {
                  View cell = listview.getChildAt(file_position - firstListItemPosition);
                  //UDPATE VISTA

                  ProgressBar pb =  (ProgressBar) cell.findViewById(R.id.progress);
                  pb.setVisibility(View.GONE);
                  pb.setIndeterminate(true);
                  TextView stato = ((TextView) cell.findViewById(R.id.stato));
                  stato.setText("Pronto...");

                  TextView percentuale_view =  ((TextView) cell.findViewById(R.id.percentuale));

                   percentuale_view.setVisibility(View.GONE);

                }

                // clean must run while downloading_file still points at this file, so that it
                // stops the service. Clearing downloading_file afterwards lets the queue thread
                // start the next file, whether or not the row is in view.
                dqm.downloadQueue.clean(dqm.downloading_file);
                dqm.downloading_file = null;
            }
            else{

              // files is null while a refresh waits for the new list, which leaves out saved files.
              if(files != null)
                files.remove(dqm.downloading_file);
              adapter.notifyDataSetChanged();

              dqm.downloadQueue.clean(dqm.downloading_file);
              dqm.downloading_file = null;
            }

          }

    }
    else if (resultCode == FileDownloader.EXCEPTION) {
        // EXCEPTION carries the exception text under "eccezione", or an empty string when absent.
        String eccezione = resultData.getString("eccezione", "");

        // Shows the service's error text in a dialog whose two buttons only dismiss it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

           alertDialogBuilder.setTitle("Errore in scaricamento");
           alertDialogBuilder.setMessage(eccezione);
           alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
             @Override
           public void onClick(DialogInterface arg0, int arg1) {

           }
           });

           alertDialogBuilder.setNegativeButton("cancel",new DialogInterface.OnClickListener()
           {
               @Override
               public void onClick(DialogInterface dialog,int which)
               {

               }
           });

           AlertDialog alertDialog = alertDialogBuilder.create();
           alertDialog.show();

    }
    else if (resultCode == FileDownloader.NOT_READY) {

        // NOT_READY means the file is not yet available. Below 100 the row shows a retry message, and
        // the slot is freed the same way as in INTERRUPTED.
        if(dqm.downloading_file != null){
          int progress = resultData.getInt("progress");

          if(progress != 100){

            int file_position = dqm.downloading_file.getPosition();
              int firstListItemPosition = listview.getFirstVisiblePosition();
              int lastListItemPosition = listview.getLastVisiblePosition();



              if (file_position >= firstListItemPosition && file_position <= lastListItemPosition) {
                View cell = listview.getChildAt(file_position - firstListItemPosition);
                //UDPATE VISTA

                ProgressBar pb =  (ProgressBar) cell.findViewById(R.id.progress);
                pb.setVisibility(View.GONE);
                pb.setIndeterminate(true);
                TextView stato = ((TextView) cell.findViewById(R.id.stato));
                stato.setText("File non ancora disponibile, riprovare piu' tardi...");

                TextView percentuale_view =  ((TextView) cell.findViewById(R.id.percentuale));

                 percentuale_view.setVisibility(View.GONE);

              }
              dqm.downloadQueue.clean(dqm.downloading_file);
              dqm.downloading_file = null;
          }
          else{

            // At 100 the file counts as complete, so its entry leaves the list as in the
            // INTERRUPTED branch.
            files.remove(dqm.downloading_file);
            adapter.notifyDataSetChanged();

            dqm.downloadQueue.clean(dqm.downloading_file);
            dqm.downloading_file = null;
          }

        }

  }

  }


  }



  /**
   * Fetches the file list XML in the background; only onPostExecute touches the fragment, and it
   * runs on the main thread.
   */
  public class RichiediFilesAsincrono extends AsyncTask<Void, Void, Boolean> {
    String username = "";
    String password = "";
    String body = "";
    ProgressBar pb = null;

    @Override
    protected Boolean doInBackground(Void... arg0) {

      // A fresh client is built on each run, so the NTLM scheme and the credentials below are
      // registered every time.
      DefaultHttpClient httpclient = new DefaultHttpClient();
      // NTLM is registered per client, and the credentials apply to the host on any port.
      httpclient.getAuthSchemes().register("ntlm", new NTLMSchemeFactory());

      httpclient.getCredentialsProvider().setCredentials(new AuthScope(
          "files.example", AuthScope.ANY_PORT), new NTCredentials(username, password, "",
          ""));
      String url = "https://files.example//servizioipadws/servizioipadws.asmx/FileList?user=USER_PLACEHOLDER&password=PASSWORD_PLACEHOLDER";

      HttpGet httpget = new HttpGet(url);
      try {
        HttpResponse response = httpclient.execute(httpget);
        // Only status 200 counts as success; any other status or a failed request returns false,
        // which shows the error toast.
        if (response.getStatusLine().getStatusCode() == 200) {
          HttpEntity entity = response.getEntity();

          try {
            // The body is kept in a field because onPostExecute, not this thread, parses it.
            body = EntityUtils.toString(response.getEntity());
          } catch (IOException e) {
            e.printStackTrace();
          }
        } else {
          return false;
        }

      } catch (IOException e1) {
        e1.printStackTrace();
        return false;
      }

      return true;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPreExecute() {


    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    /**
     * Runs on the main thread: it parses the XML, stores the container and fills the list. A parse
     * failure, like a false result, ends in the same toast and leaves the previous container in
     * place.
     */
    protected void onPostExecute(Boolean success) {
      if (success) {
        try {
          FilesPullParser parser = new FilesPullParser();
          parser.parseXML(body);
          files_container = parser.getFilesContainer();
          caricaRisultati();

        } catch (IOException e) {
          Toast.makeText(activity, "Errore di comunicazione con il server. Se il problema persiste contattare l'amministratore per risolvere il problema.", Toast.LENGTH_LONG).show();
          e.printStackTrace();
        } catch (XmlPullParserException e) {
          Toast.makeText(activity, "Errore di comunicazione con il server. Se il problema persiste contattare l'amministratore per risolvere il problema.", Toast.LENGTH_LONG).show();
          e.printStackTrace();
        }catch(Exception ex){
          Toast.makeText(activity, "Errore di comunicazione con il server. Se il problema persiste contattare l'amministratore per risolvere il problema.", Toast.LENGTH_LONG).show();
          ex.printStackTrace();
        }
      } else {
        Toast.makeText(activity, "Errore di comunicazione con il server. Se il problema persiste contattare l'amministratore per risolvere il problema.",Toast.LENGTH_LONG).show();
      }
    }
  }




}
