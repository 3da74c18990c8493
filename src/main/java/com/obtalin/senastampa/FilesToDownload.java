/*
 * Holds the list of files to download that FilesPullParser fills; getFiles returns the live list
 * itself.
 */
package com.obtalin.senastampa;

import java.util.ArrayList;

public class FilesToDownload {
    ArrayList<DownloadFile> files=new ArrayList<DownloadFile>();

    public ArrayList<DownloadFile> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<DownloadFile> files) {
        this.files = files;
    }
}
