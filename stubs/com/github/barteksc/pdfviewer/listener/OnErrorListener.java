// Stand-in for android-pdf-viewer's OnErrorListener, which no registry serves: told when
// PDFView cannot read the document given to fromFile.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {

    void onError(Throwable t);
}
