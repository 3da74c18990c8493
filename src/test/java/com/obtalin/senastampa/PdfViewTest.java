package com.obtalin.senastampa;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PDF viewer (PdfView) on a PDF in files/rassegna: paging helpers, favourite pages, save and share. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewTest {

    private final File rassegna = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rassegna");
    private PdfView viewer;
    private PDFView pdfView;
    private Menu menu;

    /** Opens the viewer as the archive does, on a new PDF of the given pages; the host builds the options menu. */
    private File open(String name, int pages) throws Exception {
        TestSupport.forgetFileProviderPaths();
        File file = TestSupport.pdf(new File(rassegna, name), pages);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfView.class)
                .putExtra("FILENAME", file.getAbsolutePath()).putExtra("encrypted", false);
        viewer = Robolectric.buildActivity(PdfView.class, intent).setup().get();
        pdfView = (PDFView) viewer.findViewById(R.id.pdfView);
        menu = new RoboMenu(viewer);
        viewer.onCreateOptionsMenu(menu);
        viewer.onPrepareOptionsMenu(menu);
        return file;
    }

    private void select(int id) {
        viewer.onOptionsItemSelected(menu.findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger moved across the view, along x or y: towards the start turns to the next page, else to the previous one. */
    private void swipe(boolean horizontal, boolean next) {
        long t = SystemClock.uptimeMillis();
        float x = pdfView.getWidth() / 2f, y = pdfView.getHeight() / 2f, d = next ? -0.4f : 0.4f;
        pdfView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pdfView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP,
                horizontal ? x + d * pdfView.getWidth() : x, horizontal ? y : y + d * pdfView.getHeight(), 0));
    }

    /** Turns pages with horizontal swipes, the default direction: forwards, or backwards when negative. */
    private void turn(int pages) {
        for (int i = 0; i < Math.abs(pages); i++) swipe(true, pages > 0);
    }

    /** The share menu item, then the dialog's button (positive: the whole file, negative: the current page); returns the chooser started. */
    private Intent share(int button) {
        select(R.id.share);
        dialog().getButton(button).performClick();
        TestSupport.waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        return shadowOf(viewer).getNextStartedActivity();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void waitForSnackbar(String text) {
        TestSupport.waitFor(() -> {
            TextView bar = (TextView) viewer.findViewById(R.id.snackbar_text);
            return bar != null && bar.getText().toString().equals(text);
        });
    }

    private String pageText(File pdf, int page) throws Exception {
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        try {
            return PdfTextExtractor.getTextFromPage(reader, page).trim();
        } finally {
            reader.close();
        }
    }

    // The back-to-start button past page 5 and its menu toggle; the swipe-direction toggle.
    @Test
    public void navigates() throws Exception {
        open("Lunga.pdf", 7);
        View fab = viewer.findViewById(R.id.fab);
        turn(4);
        assertEquals(4, pdfView.getCurrentPage());
        assertFalse(fab.isShown());
        turn(1);
        assertTrue(fab.isShown());

        select(R.id.showhidefloat);
        assertFalse(fab.isShown());
        assertFalse(viewer.getSharedPreferences("DS_USER", Activity.MODE_PRIVATE).getBoolean("mostra_torna_a_capo", true));
        select(R.id.showhidefloat);
        assertTrue(fab.isShown());

        fab.performClick();
        assertEquals(0, pdfView.getCurrentPage());
        assertFalse(fab.isShown());

        select(R.id.swapslide);
        assertEquals("si", viewer.getSharedPreferences("DS_USER", Activity.MODE_PRIVATE).getString("sfoglia_orizzontale", null));
        swipe(true, true);
        assertEquals(0, pdfView.getCurrentPage());
        swipe(false, true);
        assertEquals(1, pdfView.getCurrentPage());
    }

    // Add and remove a favourite page; save the favourite pages, in document order, as a new PDF that replaces one of that name.
    @Test
    public void savesFavouritePages() throws Exception {
        open("Lunga.pdf", 7);
        select(R.id.salvaselezione);
        assertEquals("Nessuna selezione", ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Selezionare prima almeno una pagina", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());

        turn(3);
        select(R.id.mainmenu_prefs);
        assertEquals("Aggiunto ai preferiti", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.findItem(R.id.mainmenu_prefs).isVisible());
        turn(1);   // another page: the add item is back
        assertTrue(menu.findItem(R.id.mainmenu_prefs).isVisible());
        select(R.id.mainmenu_prefs);
        select(R.id.mainmenu_prefs_del);
        assertEquals("Rimosso dai preferiti", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.findItem(R.id.mainmenu_prefs).isVisible());
        select(R.id.showhidefloat);   // the back-to-start button off: past page 5 the items still follow the page
        turn(1);
        select(R.id.mainmenu_prefs);
        turn(1);
        assertTrue(menu.findItem(R.id.mainmenu_prefs).isVisible());
        turn(-1);
        select(R.id.mainmenu_prefs_del);
        turn(-5);
        select(R.id.mainmenu_prefs);

        select(R.id.salvaselezione);
        assertTrue(TestSupport.editText(dialog()).getText().toString().matches("sel_Lunga-\\d{8}-\\d{4}"));
        TestSupport.editText(dialog()).setText("Scelta");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSnackbar("Salvato: Scelta");
        File saved = new File(rassegna, "Scelta.pdf");
        assertEquals(2, new PdfReader(saved.getAbsolutePath()).getNumberOfPages());
        assertEquals("Pagina 1", pageText(saved, 1));
        assertEquals("Pagina 4", pageText(saved, 2));

        turn(3);   // page 5 instead of page 4, saved again under the same name
        select(R.id.mainmenu_prefs_del);
        turn(1);
        select(R.id.mainmenu_prefs);
        select(R.id.salvaselezione);
        TestSupport.editText(dialog()).setText("Scelta");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());   // the "Saving..." progress
        assertEquals("Pagina 1", pageText(saved, 1));
        assertEquals("Pagina 5", pageText(saved, 2));
    }

    // Save a copy under a new name.
    @Test
    public void savesCopy() throws Exception {
        File original = open("Lunga.pdf", 3);
        select(R.id.salvaconnome);
        assertTrue(TestSupport.editText(dialog()).getText().toString().matches("Lunga-\\d{8}-\\d{4}"));
        TestSupport.editText(dialog()).setText("Copia");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSnackbar("Salvato: Copia");
        assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(new File(rassegna, "Copia.pdf").toPath()));

        byte[] bytes = Files.readAllBytes(original.toPath());   // under the open file's own name: the file stays whole
        select(R.id.salvaconnome);
        TestSupport.editText(dialog()).setText("Lunga");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSnackbar("Salvato: Lunga");
        assertArrayEquals(bytes, Files.readAllBytes(original.toPath()));
    }

    // Share the whole file, or the current page as Rassegna.pdf, written anew each time and gone once the chooser returns data.
    @Test
    public void sharesFileOrPage() throws Exception {
        open("Lunga.pdf", 3);
        ShadowActivity shadow = shadowOf(viewer);

        Intent all = share(DialogInterface.BUTTON_POSITIVE).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", all.getType());
        assertEquals("Lunga", all.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("content://com.obtalin.senastampa.fileprovider/rassegna/Lunga.pdf", all.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        turn(2);
        Intent chooser = share(DialogInterface.BUTTON_NEGATIVE);
        Intent page = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Rassegna", page.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("content://com.obtalin.senastampa.fileprovider/rassegna/Rassegna.pdf", page.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        File single = new File(rassegna, "Rassegna.pdf");
        assertEquals(1, new PdfReader(single.getAbsolutePath()).getNumberOfPages());
        assertEquals("Pagina 3", pageText(single, 1));

        turn(-1);   // the chooser gave no data back, so Rassegna.pdf is still there for the next share
        chooser = share(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, new PdfReader(single.getAbsolutePath()).getNumberOfPages());
        assertEquals("Pagina 2", pageText(single, 1));

        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertFalse(single.exists());
    }

    // A file that cannot be loaded closes the viewer, which does not start again on it.
    @Test
    public void damagedFileClosesViewer() throws Exception {
        File file = new File(rassegna, "Rotto.pdf");
        rassegna.mkdirs();
        Files.write(file.toPath(), "%PDF-1.4 rotto".getBytes());
        viewer = Robolectric.buildActivity(PdfView.class, new Intent(RuntimeEnvironment.getApplication(), PdfView.class)
                .putExtra("FILENAME", file.getAbsolutePath())).setup().get();
        assertTrue(viewer.isFinishing());
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }
}
