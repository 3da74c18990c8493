/*
 * Drives MainActivity's navigation drawer and checks that each menu item puts the expected
 * fragment in main_content and sets the matching title. select fires a drawer item, runs the main
 * looper and reads back the fragment now in main_content. The test stores a login first, so the
 * activity opens on the services screen. It also swaps the download queue's thread for an
 * unstarted one while the drawer checks run.
 */
package com.obtalin.senastampa;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.obtalin.senastampa.TestSupport.loggedIn;
import static com.obtalin.senastampa.TestSupport.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer host MainActivity swaps each screen into main_content. */
@RunWith(RobolectricTestRunner.class)
public class DrawerHostTest {

    /**
     * performIdentifierAction calls the drawer's listener as a tap would; idle() runs the posted
     * work, such as the fragment commit, so findFragmentById returns the new screen and not the
     * previous one.
     */
    private static Fragment select(MainActivity main, int item) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(item, 0);
        shadowOf(main.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void drawerItemsShowTheirScreens() {
        standIn();
        loggedIn();
        // As in a new process, the download queue's thread is not yet started (earlier tests may have started it).
        DownloadQueueManagerController.getIstance();
        Thread queue = DownloadQueueManagerController.getQueueThread();
        // A Thread that is never started; the original is kept in queue.
        DownloadQueueManagerController.setQueueThread(new Thread());
        try {
            drawer();
        } finally {
            // Runs even when an assertion fails, so later tests in the same process get the
            // original thread back.
            DownloadQueueManagerController.setQueueThread(queue);
        }
    }

    private void drawer() {
        // setup() takes the activity through create, start and resume; with the stored login it
        // opens on the services screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Rassegna Stampa", main.getTitle().toString());
        Fragment servizi = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(servizi instanceof ServiziFragment);

        assertTrue(select(main, R.id.nav_menu_archivio) instanceof ArchivioFragment);
        assertEquals("Archivio", main.getTitle().toString());
        assertTrue(select(main, R.id.nav_menu_pdfdascaricare) instanceof DownloadFragment);
        assertEquals("PDF da scaricare", main.getTitle().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.gotoarchive).getVisibility());
        assertTrue(select(main, R.id.nav_menu_agenzie) instanceof OrazioNewsFragment);
        assertEquals("Agenzie Stampa", main.getTitle().toString());
        // Same instance: going back to the press review reuses the ServiziFragment shown at start.
        assertEquals(servizi, select(main, R.id.nav_menu_rassegne));
        assertEquals("Rassegna Stampa", main.getTitle().toString());

        // The exit item replaces the content with the login form, whose button is on screen.
        assertTrue(select(main, R.id.nav_menu_esci) instanceof LoginFragment);
        assertEquals("Login", main.getTitle().toString());
        assertTrue(main.findViewById(R.id.btn_login).isShown());
    }
}
