/*
 * Downloads one file in an IntentService worker thread. The URL comes from the "url" extra, the
 * bytes go into a ".tmp" file in the app's private "rassegna" folder, and the ResultReceiver from
 * the "receiver" extra gets a progress Bundle for each 1024-byte chunk. When the byte count equals
 * the server's length, the temp file is renamed to its final name. onDestroy runs on the main
 * thread; it sets a volatile flag that stops the loop and reports the percentage reached, using
 * the receiver that onHandleIntent stored.
 */
package com.obtalin.senastampa;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader extends IntentService {
    /**
     * Content length from the server header, or -1 when the server sends none; -1 makes progress a
     * raw byte count and skips the rename.
     */
    private int fileLength;
    /**
     * Result codes sent to the receiver: NOT_READY on FileNotFoundException, EXCEPTION for other
     * failures with the message under "eccezione", INTERRUPTED from onDestroy.
     */
    public  static final int NOT_READY = 8000;
    public  static final int UPDATE_PROGRESS = 8344;
    public  static final int INTERRUPTED = 8345;
    public  static final int EXCEPTION = 8111;
    boolean ready=true;
    /**
     * Written by onDestroy on the main thread and read by the worker loop; volatile makes the
     * worker see the change.
     */
    private volatile boolean interrompi=false;
    private ResultReceiver receiver;
    private long total=0;
    public FileDownloader() {
        super("FileDownloader");
    }


    /**
     * Creates the "rassegna" folder on first use, so the returned File always has an existing
     * parent.
     */
    public File getDownloadFile(String filename) {
        File dir = new File(getFilesDir(), "rassegna");
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, filename);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String urlToDownload = intent.getStringExtra("url");
        receiver = intent.getParcelableExtra("receiver");
        try {
            URL url = new URL(urlToDownload.substring(urlToDownload.indexOf("http")).replaceAll("[ ]","%20").trim());
            // This connection is used only for the length header; openStream below makes a second
            // request for the body.
            URLConnection connection = url.openConnection();
            connection.connect();
            fileLength = connection.getContentLength();
            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = new FileOutputStream(getDownloadFile(urlToDownload.substring(urlToDownload.lastIndexOf("/") + 1) + ".tmp"));
            byte data[] = new byte[1024] ;
            int count;
            total=0;
            // The flag is checked between chunks, so a stop takes effect after at most one more
            // 1024-byte read.
            while ((count = input.read(data)) != -1 && !interrompi) {
                if(interrompi)
                    break;
                total += count;
                Bundle resultData = new Bundle();
                // Percent when the length is known, so 512000 of 1024000 bytes gives 50; otherwise
                // the running byte count. total is a long, so total*100 stays in range for large
                // files.
                resultData.putInt("progress" ,(int) (fileLength > 0 ? (total * 100 / fileLength) : total));
                resultData.putInt("totale", fileLength);
                receiver.send(UPDATE_PROGRESS, resultData);
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            // Only a complete file gets its final name; a short read or an unknown length leaves
            // the .tmp file in place.
            if(total==fileLength)
                getDownloadFile(urlToDownload.substring(urlToDownload.lastIndexOf("/") + 1) +".tmp").renameTo(getDownloadFile(urlToDownload.substring(urlToDownload.lastIndexOf("/") + 1)));

            // A stopped download deletes its partial .tmp file.
            if(interrompi) {
                File f = getDownloadFile(urlToDownload.substring(urlToDownload.lastIndexOf("/") + 1) + ".tmp");
                f.delete();
            }
        } catch (FileNotFoundException e1) {
            Bundle resultData = new Bundle();
            resultData.putInt("progress" ,0);
            receiver.send(NOT_READY, resultData);
        } catch (Exception e) {
            e.printStackTrace();
            Bundle resultData = new Bundle();
            resultData.putInt("progress" ,0);
            resultData.putString("eccezione",e.getMessage());
            receiver.send(EXCEPTION, resultData);
        }
        // Sent after success and after either catch branch, so the receiver ends on progress 100
        // once the intent has been handled.
        Bundle resultData = new Bundle();
        resultData.putInt("progress" ,100);
        receiver.send(UPDATE_PROGRESS, resultData);
    }
    @Override
    public void onDestroy() {
        interrompi=true;
        Bundle resultData = new Bundle();
        // Avoids dividing by zero when no length has been read yet.
        if(fileLength!=0)
            resultData.putInt("progress" ,(int) (total * 100 / fileLength));
        else
            resultData.putInt("progress" ,0);
        receiver.send(INTERRUPTED, resultData);
        super.onDestroy();
    }
}
