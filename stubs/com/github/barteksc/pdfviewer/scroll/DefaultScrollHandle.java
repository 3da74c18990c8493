// Stand-in for android-pdf-viewer's DefaultScrollHandle, which no registry serves: a marker that
// asks PDFView to draw its page-number handle at the edge the pages scroll along.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {

    public DefaultScrollHandle(Context context) {
    }
}
