/*
 * Lazily creates one shared controller together with a DownloadQueueManager and an unstarted
 * Thread that runs it, and hands both out through static accessors. getIstance must be called
 * before getQueueThread, which otherwise returns null, and the caller is the one that starts the
 * thread.
 */
package com.obtalin.senastampa;

public class DownloadQueueManagerController {


  private static DownloadQueueManager dqm;

  private static volatile DownloadQueueManagerController istance = null;

  public static DownloadQueueManagerController getIstance(){

      if (istance == null) {
          synchronized (DownloadQueueManagerController.class) {
              if (istance == null) istance = new DownloadQueueManagerController();
              dqm = new DownloadQueueManager();
              queueThread = new Thread(dqm);

          }
      }
      return istance;
  }
  private DownloadQueueManagerController() {}

  private static Thread queueThread;



  public DownloadQueueManager getDqm() {
    return dqm;
  }

  public void setDqm(DownloadQueueManager dqm) {
    DownloadQueueManagerController.dqm = dqm;
  }

  public static Thread getQueueThread() {
    return queueThread;
  }

  public static void setQueueThread(Thread queueThread) {
    DownloadQueueManagerController.queueThread = queueThread;
  }





}
