/*
 * Runs on one worker thread, starting a download service for one queued file at a time. The loop
 * sleeps on the queue while it is empty, then pops the head only when downloading_file is null.
 * The result receiver clears that field when a download ends, which lets the next file start. Each
 * service gets the file's link and the receiver dr, which the fragment must set before anything is
 * queued.
 */
package com.obtalin.senastampa;

import android.content.Intent;
import android.os.ResultReceiver;

public class DownloadQueueManager implements Runnable{

  public DownloadQueue downloadQueue = new DownloadQueue(this);
  public volatile DownloadFile downloading_file = null;
  public ResultReceiver dr = null;


  public void run(){

    try
 {

     for(;;)
      {

         // The size is checked under the lock that queueFile holds to notify, so a file queued
         // just before the wait still wakes the thread.
         synchronized (downloadQueue.downloadRefs)
           {
              if(downloadQueue.downloadRefs.size() == 0){
                 downloadQueue.downloadRefs.wait();
              }
           }

         if(downloadQueue.downloadRefs.size() != 0 && downloading_file == null){

            synchronized (downloadQueue.downloadRefs){
              downloading_file = downloadQueue.downloadRefs.pop();
              downloading_file.setStatus(1);
            }

            Intent pdf_downloader = new Intent(downloading_file.getCell().getContext(), FileDownloader.class);
            pdf_downloader.putExtra("url",downloading_file.getLink_file());
            pdf_downloader.putExtra("receiver", dr);
            downloading_file.setIntent(pdf_downloader);
            downloading_file.getCell().getContext().startService(pdf_downloader);


         }

        if(Thread.interrupted()){
          throw new InterruptedException();
        }

      }


  }
  catch(InterruptedException ie)
       {
     // thread stopped
       }
  }



}
