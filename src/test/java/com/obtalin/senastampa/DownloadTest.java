package com.obtalin.senastampa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "Pdf da Scaricare" tab: the FileList of the stand-in, downloads through FileDownloader. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static final String ERR_COMM = "Errore di comunicazione con il server. Se il problema persiste contattare l'amministratore per risolvere il problema.";

    private final File rassegna = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rassegna");
    private Main2Activity activity;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.loggedIn();
        rassegna.mkdirs();
    }

    private void showTab() {
        activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2);
        list = ((DownloadFragment) TestSupport.tab(activity, 2)).getListView();
    }

    private TextView row(int position, int id) {
        return (TextView) list.getChildAt(position).findViewById(id);
    }

    private void tap(int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's part for a started FileDownloader: create, handle the intent, destroy. */
    private static void runService(Intent intent) {
        IntentServiceController<FileDownloader> service = Robolectric.buildIntentService(FileDownloader.class, intent).create();
        service.get().onHandleIntent(intent);
        service.destroy();
    }

    private static Intent startedService() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        TestSupport.waitFor(() -> app.peekNextStartedService() != null);
        Intent intent = app.getNextStartedService();
        assertEquals(FileDownloader.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // The list less the PDFs already saved (name compared ignoring case), refresh, empty list, server error.
    @Test
    public void listsPdfsNotYetSaved() throws Exception {
        new File(rassegna, "economia_20160305.PDF").createNewFile();
        showTab();
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Rassegna del 05/03/2016", row(0, R.id.titolo).getText().toString());
        assertEquals("Rassegna del 06/03/2016", row(1, R.id.titolo).getText().toString());

        new File(rassegna, "Rassegna_20160305.pdf").createNewFile();
        new File(rassegna, "Rassegna_20160306.pdf").createNewFile();
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        TestSupport.waitFor(() -> ShadowToast.showedToast("Al momento non sono disponibili nuovi PDF da scaricare"));
        assertEquals(0, list.getAdapter().getCount());

        activity.getSharedPreferences("DS_USER", 0).edit().putString("password", "sbagliata").commit();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        TestSupport.waitFor(() -> ShadowToast.showedToast(ERR_COMM));
    }

    // A tap queues a file, a second tap cancels it (queued or running); progress reaches the row, the finished
    // file lands in the archive and leaves the list; a missing file is reported.
    @Test
    public void downloadsAndCancels() {
        showTab();
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();

        tap(0);
        assertEquals("In Attesa...", row(0, R.id.stato).getText().toString());
        assertTrue(row(0, R.id.percentuale).isShown());
        Intent first = startedService();
        assertTrue(first.getStringExtra("url").endsWith("/Rassegna_20160305.pdf"));

        tap(1);   // queued behind the running download, then taken off the queue
        assertEquals("In Attesa...", row(1, R.id.stato).getText().toString());
        tap(1);
        assertEquals("Pronto...", row(1, R.id.stato).getText().toString());
        assertFalse(row(1, R.id.percentuale).isShown());

        // Robolectric's ResultReceiver delivers each result at once: the row's texts are recorded as they change.
        List<String> shown = new ArrayList<>();
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { shown.add(s.toString()); }
            public void afterTextChanged(Editable s) { }
        };
        row(0, R.id.stato).addTextChangedListener(watcher);
        row(0, R.id.percentuale).addTextChangedListener(watcher);
        IntentServiceController<FileDownloader> service = Robolectric.buildIntentService(FileDownloader.class, first).create();
        service.get().onHandleIntent(first);
        assertEquals("Download in corso...(0 Mb)", shown.get(0));
        assertTrue(shown.get(1), shown.get(1).matches("\\d{1,2}%"));
        assertEquals("Attendere il salvataggio...", row(0, R.id.stato).getText().toString());
        tap(0);   // ignored while saving
        assertEquals("Attendere il salvataggio...", row(0, R.id.stato).getText().toString());
        ListAdapter old = list.getAdapter();
        shadowOf(activity).clickMenuItem(R.id.refresh);   // the download ends before the new list comes
        service.destroy();
        TestSupport.waitFor(() -> list.getAdapter() != old);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(rassegna, "Rassegna_20160305.pdf").isFile());
        assertFalse(new File(rassegna, "Rassegna_20160305.pdf.tmp").exists());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Rassegna Economia del 05/03/2016", row(0, R.id.titolo).getText().toString());

        tap(1);   // the missing file is next: the cancelled one was not started
        Intent missing = startedService();
        assertTrue(missing.getStringExtra("url").endsWith("/Rassegna_20160306.pdf"));
        runService(missing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("File non ancora disponibile, riprovare piu' tardi...", row(1, R.id.stato).getText().toString());

        tap(0);   // a running download is stopped; its row, reused from the finished file, shows no old percent
        assertEquals("", row(0, R.id.percentuale).getText().toString());
        Intent running = startedService();
        tap(0);
        assertEquals("Pronto...", row(0, R.id.stato).getText().toString());
        Intent stopped = null;   // the last service stop asked for
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) stopped = i;
        assertEquals(running.getStringExtra("url"), stopped.getStringExtra("url"));
        runService(running);   // the host ends the stopped service, which frees the queue's slot
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A download that ends while its row is scrolled out of view frees the queue for the next file.
    @Test
    public void queueGoesOnWhenRowIsOutOfView() {
        showTab();
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        tap(2);   // the file not yet available
        Intent missing = startedService();
        list.getLayoutParams().height = list.getChildAt(0).getHeight();   // one row in view: the first
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(FileDownloader.class, missing).create().get().onHandleIntent(missing);
        tap(0);
        Intent first = startedService();
        assertTrue(first.getStringExtra("url").endsWith("/Rassegna_20160305.pdf"));

        list.setSelection(2);   // now only the last row is in view; the first file's download ends at 40%
        shadowOf(Looper.getMainLooper()).idle();
        Bundle progress = new Bundle();
        progress.putInt("progress", 40);
        ((ResultReceiver) first.getParcelableExtra("receiver")).send(FileDownloader.INTERRUPTED, progress);
        list.performItemClick(list.getChildAt(0), 2, 2);
        Intent again = startedService();
        assertTrue(again.getStringExtra("url").endsWith("/Rassegna_20160306.pdf"));
        runService(again);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
