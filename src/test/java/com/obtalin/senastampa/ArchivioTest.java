/*
 * Robolectric tests for tab 3 of Main2Activity. setUp stores a login, grants the storage
 * permission and creates files/rassegna. Each test then writes files there and calls showTab,
 * which builds the activity and keeps the tab's ListView. The helpers titles and row read the
 * rows' titolo views after idling the main looper, and contextMenu drives a long press followed by
 * a menu choice. The tests cover listing and refresh, the rename, delete and share actions, and
 * opening a file in PdfView.
 */
package com.obtalin.senastampa;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "Pdf Scaricati" tab: the PDFs saved in files/rassegna, their context menu, the viewer they open in. */
@RunWith(RobolectricTestRunner.class)
public class ArchivioTest {

    /**
     * The folder the tab lists; the tests create and delete files in it directly, outside the app.
     */
    private final File rassegna = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rassegna");
    private Main2Activity activity;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.loggedIn();
        TestSupport.forgetFileProviderPaths();
        // granted before, so that the tab asks for nothing and only the app's own activities start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Created here so that files can be written before the tab is built.
        rassegna.mkdirs();
    }

    /**
     * The list reflects the folder when the tab is built; files added later show only after a
     * refresh, as the tests do.
     */
    private void showTab() {
        activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(3);
        list = ((ArchivioFragment) TestSupport.tab(activity, 3)).getListView();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only laid-out child rows are read, so this gives the visible titles; the TreeSet makes the
     * comparison ignore order.
     */
    private Set<String> titles() {
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> titles = new TreeSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.titolo)).getText().toString());
        }
        return titles;
    }

    /**
     * When no row matches, the error lists the titles currently shown.
     */
    private View row(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.titolo)).getText().toString().equals(title)) return row;
        }
        throw new AssertionError("no row " + title + " in " + titles());
    }

    /** A long press on the row, then a tap on the context menu's item. */
    private void contextMenu(String title, int item) {
        list.showContextMenuForChild(row(title));
        // The item indices used below are 0 for delete, 1 for rename and 2 for share.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The saved PDFs with their titles, less Rassegna.pdf and other files; refresh; an empty archive.
    @Test
    public void listsSavedPdfs() throws Exception {
        // Expected titles: SELEZIONE_Scelta.pdf shows as Scelta and Rassegna_20160305.pdf as
        // Rassegna_20160305, while Rassegna.pdf and the .txt file are left out.
        for (String name : new String[] {"SELEZIONE_Scelta.pdf", "Rassegna_20160305.pdf", "Rassegna.pdf", "appunti.txt"}) {
            new File(rassegna, name).createNewFile();
        }
        showTab();
        assertEquals(new TreeSet<>(Set.of("Scelta", "Rassegna_20160305")), titles());

        new File(rassegna, "Economia_20160305.pdf").createNewFile();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(new TreeSet<>(Set.of("Scelta", "Rassegna_20160305", "Economia_20160305")), titles());

        for (File f : rassegna.listFiles()) f.delete();
        // Earlier toasts are cleared, so the check below can only match the toast from this
        // refresh.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertTrue(ShadowToast.showedToast("Al momento non sono presenti file in archivio."));
        assertEquals(0, list.getAdapter().getCount());
    }

    // The context menu: rename (keeps SELEZIONE_), delete (after "Si"), share through the FileProvider.
    @Test
    public void renamesDeletesShares() throws Exception {
        new File(rassegna, "SELEZIONE_Scelta.pdf").createNewFile();
        new File(rassegna, "Vecchio.pdf").createNewFile();
        showTab();

        // The rename dialog opens with the bare title, without the prefix or the extension.
        contextMenu("Scelta", 1);
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals("Scelta", TestSupport.editText(rename).getText().toString());
        TestSupport.editText(rename).setText("Nuova");
        ((android.support.v7.app.AlertDialog) rename).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new name keeps the SELEZIONE_ prefix of the file it replaces.
        assertTrue(new File(rassegna, "SELEZIONE_Nuova.pdf").isFile());
        assertEquals(new TreeSet<>(Set.of("Nuova", "Vecchio")), titles());

        contextMenu("Vecchio", 0);
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Elimina PDF", shadowOf(delete).getTitle().toString());
        assertEquals("Sei sicuro di voler eliminare il file 'Vecchio.pdf'?", shadowOf(delete).getMessage().toString());
        // The positive button confirms the deletion.
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(rassegna, "Vecchio.pdf").exists());
        assertEquals("Operazione Completata.", ShadowToast.getTextOfLatestToast());
        assertEquals(Set.of("Nuova"), titles());

        contextMenu("Nuova", 2);
        ShadowActivity shadow = shadowOf(activity);
        // The share chooser starts asynchronously, so the test polls for it.
        TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Invia", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        assertEquals("Rassegna", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out through the app's FileProvider authority, keeping its prefixed name in
        // the path.
        assertEquals("com.obtalin.senastampa.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/SELEZIONE_Nuova.pdf"));

        new File(rassegna, "SELEZIONE_Altro.pdf").createNewFile();   // a name already taken: nothing is replaced
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // Renaming Nuova to Altro collides with SELEZIONE_Altro.pdf, so the original file must
        // stay and a toast must explain why.
        contextMenu("Nuova", 1);
        rename = ShadowDialog.getLatestDialog();
        TestSupport.editText(rename).setText("Altro");
        ((android.support.v7.app.AlertDialog) rename).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(rassegna, "SELEZIONE_Nuova.pdf").isFile());
        assertEquals("Esiste gia' un file con questo nome.", ShadowToast.getTextOfLatestToast());
    }

    // A tap on a row opens the viewer on that file, titled with its name, at its first page.
    @Test
    public void opensPdfInViewer() throws Exception {
        // The file comes from TestSupport.pdf, and the path it returns is compared with the
        // intent's FILENAME extra.
        File pdf = TestSupport.pdf(new File(rassegna, "Rassegna_20160305.pdf"), 4);
        showTab();
        list.performItemClick(row("Rassegna_20160305"), 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PdfView.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(pdf.getAbsolutePath(), started.intent.getStringExtra("FILENAME"));
        // Only the low 16 bits are compared, because the support library stores a fragment's index
        // in the upper bits of a request code started from a fragment.
        assertEquals(999, started.requestCode & 0xffff);

        // The viewer is built from the very intent the tab started.
        PdfView viewer = Robolectric.buildActivity(PdfView.class, started.intent).setup().get();
        assertEquals("Rassegna_20160305", viewer.getTitle().toString());
        // Page numbers start at 0, so 0 is the first page.
        assertEquals(0, ((PDFView) viewer.findViewById(R.id.pdfView)).getCurrentPage());
    }
}
