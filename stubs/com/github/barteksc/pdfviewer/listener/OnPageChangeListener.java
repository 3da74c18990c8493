// Stand-in for android-pdf-viewer's OnPageChangeListener, which no registry serves: told the
// zero-based page PDFView shows and the document's page count, on load and on every page move.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
