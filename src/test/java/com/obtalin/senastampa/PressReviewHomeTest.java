/*
 * Exercises Main2Activity, the tabbed home, with a login stored. It checks the four tabs' titles
 * and icons, and the services list in the first tab. It checks that tapping a service opens it in
 * BrowserActivityNew. It also checks that the archive tab's list is visible after the activity is
 * recreated, and that Back asks for confirmation. The services list fills after background work,
 * so the test waits for its adapter through waitFor. tab(main, i) takes fragments from the pager's
 * adapter.
 */
package com.obtalin.senastampa;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.obtalin.senastampa.TestSupport.loggedIn;
import static com.obtalin.senastampa.TestSupport.standIn;
import static com.obtalin.senastampa.TestSupport.tab;
import static com.obtalin.senastampa.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabbed home (Main2Activity), its services tab and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class PressReviewHomeTest {


    @Test
    public void tabsAndServicesOpenInBrowser() {
        standIn();
        loggedIn();
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        assertEquals("Rassegna Stampa (by Data Stampa)", main.getTitle().toString());
        TabLayout tabs = main.findViewById(R.id.tabs);
        String[] titles = {"Rassegna Stampa", "Agenzie", "Pdf da Scaricare", "Pdf Scaricati"};
        int[] icons = {R.drawable.home, R.drawable.notiziario, R.drawable.downloadpdf, R.drawable.archivio};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            // Icons are compared by the resource id each Drawable was created from, not as
            // Drawable objects.
            assertEquals(icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
        }

        ServiziFragment servizi = (ServiziFragment) tab(main, 0);
        // waitFor keeps running the main looper, for up to 30 s, until the fragment has set its
        // adapter.
        waitFor(() -> servizi.getListAdapter() != null);
        ListAdapter rows = servizi.getListAdapter();
        // Exactly two services, in this order: index 1 is "Rassegna Economia".
        assertEquals(2, rows.getCount());
        assertEquals("Rassegna Nazionale", ((Servizio) rows.getItem(0)).getNomeServizio());
        assertEquals("Rassegna Economia", ((Servizio) rows.getItem(1)).getNomeServizio());

        shadowOf(main).clearNextStartedActivities();   // the storage-permission request
        ListView list = servizi.getListView();
        // Position 1 and id 1 give the list's listener the same arguments as a tap on the second
        // row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivityNew.class.getName(), open.getComponent().getClassName());
        // The intent the home started is used to build the browser, whose title is the service
        // name; getLastLoadedUrl returns the last URL handed to the WebView.
        BrowserActivityNew browser = Robolectric.buildActivity(BrowserActivityNew.class, open).setup().get();
        assertEquals("Rassegna Economia", browser.getTitle().toString());
        assertEquals("https://media.customer.example/pagine/economia.html",
                shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    // After a rotation: the tabs selected refresh the fragments the pager shows.
    @Test
    public void tabsRefreshAfterRotation() {
        standIn();
        loggedIn();
        // The pager is left on the last tab, the archive, before recreate() destroys and rebuilds
        // the activity as a rotation would.
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.container)).setCurrentItem(3);
        Main2Activity main = controller.recreate().get();
        ViewPager pager = main.findViewById(R.id.container);
        // Moving to tab 2 and back to 3 selects the archive tab again; idle() runs the posted work
        // before its list is checked.
        pager.setCurrentItem(2);
        pager.setCurrentItem(3);
        shadowOf(main.getMainLooper()).idle();
        assertTrue(((ArchivioFragment) tab(main, 3)).getListView().isShown());
    }

    @Test
    public void backAsksBeforeLeaving() {
        // No login is stored here; Back on the login form raises the same dialog.
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();

        main.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Vuoi uscire da Rassegna Stampa?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative button only closes the dialog; the activity keeps running.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button finishes the activity.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
