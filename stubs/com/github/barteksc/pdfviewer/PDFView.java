// Stand-in for android-pdf-viewer's PDFView, which no registry serves (the real one renders with
// native code): a plain view that counts the document's pages with iText, keeps a current page,
// moves it by one on a swipe, and draws a white placeholder reading "Pagina N / M".
package com.github.barteksc.pdfviewer;

import java.io.File;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.itextpdf.text.pdf.PdfReader;

public class PDFView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Configurator config;
    private int pageCount;
    private int currentPage;
    private float downX;
    private float downY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * density);
        handlePaint.setColor(Color.GRAY);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The zero-based page shown; 0 before a document is loaded. */
    public int getCurrentPage() {
        return currentPage;
    }

    private void show(Configurator configurator) {
        int pages;
        try {
            PdfReader reader = new PdfReader(configurator.file.getAbsolutePath(), null, true);
            try {
                pages = reader.getNumberOfPages();
            } finally {
                reader.close();
            }
            if (pages < 1) {
                throw new IllegalStateException("no pages in " + configurator.file);
            }
        } catch (Exception | LinkageError e) {
            config = null;
            pageCount = 0;
            currentPage = 0;
            invalidate();
            if (configurator.errorListener != null) {
                configurator.errorListener.onError(e);
            } else {
                Log.e("PDFView", "cannot load " + configurator.file, e);
            }
            return;
        }
        config = configurator;
        pageCount = pages;
        moveTo(configurator.defaultPage);
    }

    private void moveTo(int page) {
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        invalidate();
        if (config.pageChangeListener != null) {
            config.pageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (config == null || !config.swipeEnabled) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // A move along the scroll axis longer than a fifth of the view turns one page.
            float delta = config.horizontal ? downX - event.getX() : downY - event.getY();
            float threshold = (config.horizontal ? getWidth() : getHeight()) / 5f;
            if (Math.abs(delta) > threshold) {
                int next = currentPage + (delta > 0 ? 1 : -1);
                if (next >= 0 && next < pageCount) {
                    moveTo(next);
                }
            } else {
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (config == null) {
            return;
        }
        String label = "Pagina " + (currentPage + 1) + " / " + pageCount;
        canvas.drawText(label, getWidth() / 2f, getHeight() / 2f, textPaint);
        if (config.scrollHandle != null && pageCount > 1) {
            // The handle sits along the scroll axis at the current page's share of the document.
            float size = textPaint.getTextSize() * 2;
            float share = currentPage / (float) (pageCount - 1);
            if (config.horizontal) {
                float left = share * (getWidth() - size);
                canvas.drawRect(left, getHeight() - size / 2, left + size, getHeight(), handlePaint);
            } else {
                float top = share * (getHeight() - size);
                canvas.drawRect(getWidth() - size / 2, top, getWidth(), top + size, handlePaint);
            }
        }
    }

    /** Settings for one document, applied by load(). */
    public class Configurator {

        private final File file;
        private boolean horizontal;
        private int defaultPage;
        private DefaultScrollHandle scrollHandle;
        private boolean swipeEnabled = true;
        private OnErrorListener errorListener;
        private OnPageChangeListener pageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            this.horizontal = horizontal;
            return this;
        }

        /** Zero-based page shown after load(), clamped to the document. */
        public Configurator defaultPage(int page) {
            this.defaultPage = page;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            this.scrollHandle = handle;
            return this;
        }

        public Configurator enableSwipe(boolean enabled) {
            this.swipeEnabled = enabled;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.errorListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.pageChangeListener = listener;
            return this;
        }

        /**
         * Counts the pages now, on the calling thread, then reports the start page to the
         * page-change listener, or the failure to the error listener.
         */
        public void load() {
            show(this);
        }
    }
}
