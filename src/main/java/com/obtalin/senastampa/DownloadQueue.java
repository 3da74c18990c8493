/*
 * Holds files waiting to download in FIFO order, using the list itself as the lock and wake-up
 * signal for DownloadQueueManager's thread. queueFile appends a file and notifies. clean marks a
 * file idle, then either removes its waiting entry or stops the service of the file in progress.
 */
package com.obtalin.senastampa;

import java.util.LinkedList;

public class DownloadQueue {

  public LinkedList<DownloadFile> downloadRefs = new LinkedList<DownloadFile>();
  public DownloadQueueManager dqm = null;

  public DownloadQueue(DownloadQueueManager dqm){
    this.dqm = dqm;
  }

  public void clean(DownloadFile downloading_file) {
    downloading_file.setStatus(-1);
    if(!(dqm.downloading_file != null && dqm.downloading_file.equals(downloading_file))){
    synchronized(downloadRefs){
      for (int i=0; i<downloadRefs.size();i++ ) {
        DownloadFile df = downloadRefs.get(i);
        if(df.equals(downloading_file)){
          downloadRefs.remove(i);
          break;
        }
      }
    }
    }
    else{
      dqm.downloading_file.getCell().getContext().stopService(dqm.downloading_file.getIntent());
    }
  }

  public void queueFile(DownloadFile dw_file) {
    dw_file.setStatus(0);
  synchronized(downloadRefs){
    downloadRefs.addLast(dw_file);

      downloadRefs.notifyAll();
    }
  }
}
