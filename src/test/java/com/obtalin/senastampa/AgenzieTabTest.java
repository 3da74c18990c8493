package com.obtalin.senastampa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import evdedex.NotiziaListActivity;
import standin.StandIn;

import static com.obtalin.senastampa.TestSupport.loggedIn;
import static com.obtalin.senastampa.TestSupport.standIn;
import static com.obtalin.senastampa.TestSupport.tab;
import static com.obtalin.senastampa.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The "Agenzie" tab (OrazioNewsFragment) opens the news client or the agencies' web page. */
@RunWith(RobolectricTestRunner.class)
public class AgenzieTabTest {

    static final String ERR_COMM = "Errore di comunicazione con il server. Se il problema persiste contattare l'amministratore per risolvere il problema.";

    private static void login(String user, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("DS_USER", Context.MODE_PRIVATE).edit()
                .putString("logged_id", user).putString("username", user).putString("password", password).commit();
    }

    // "newagenzie" offered: the news server and credentials go to EvdeDex, ValidateUser gives the id.
    @Test
    public void newAgenzieValidatesUserAndOpensNewsList() {
        StandIn s = standIn();
        loggedIn();
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();   // the storage-permission request
        View agenzie = tab(main, 1).getView();
        waitFor(() -> agenzie.findViewById(R.id.progressBar2).getVisibility() == View.GONE);

        agenzie.findViewById(R.id.btn_agenzie).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(NotiziaListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences evdedex = main.getSharedPreferences("EvdeDex", Context.MODE_PRIVATE);
        assertEquals("wsbbnews.example", evdedex.getString("server", null));
        assertEquals(s.user, evdedex.getString("username", null));
        assertEquals(s.password, evdedex.getString("password", null));
        assertEquals("1", evdedex.getString("userid", null));
    }

    // Only "agenzie" offered (user anna): the button opens its page in BrowserActivityNew.
    @Test
    public void onlyAgenzieOpensBrowser() {
        standIn();
        login("anna", "bianchi");
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();   // the storage-permission request
        View button = tab(main, 1).getView().findViewById(R.id.btn_agenzie);

        // Nothing tells when the list has come: the button does nothing until then.
        waitFor(() -> {
            button.performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivityNew.class.getName(), open.getComponent().getClassName());
        assertEquals("https://media.customer.example/pagine/agenzie.html", open.getStringExtra("url"));
        assertEquals("agenzie", open.getStringExtra("title"));
    }

    // GetButtons refused (wrong stored credentials): the error toast, and the button does nothing.
    @Test
    public void failedServiceListShowsCommunicationError() {
        standIn();
        login("mario", "sbagliata");
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();   // the storage-permission request
        View agenzie = tab(main, 1).getView();

        // One toast from the services tab, one from this one.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(ERR_COMM, ShadowToast.getTextOfLatestToast());
        agenzie.findViewById(R.id.btn_agenzie).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
