/*
 * Covers Main2Activity's login path. The same form first gets an empty password, then a wrong one,
 * then the right one. Only the right password writes the DS_USER preferences and starts
 * Main2Activity again, and that new instance shows four tabs. A second test logs out from the
 * toolbar. It checks that the form covers the home and takes its touches, and that a newly built
 * activity asks to log in again. standIn() returns the user and password that the form must
 * accept.
 */
package com.obtalin.senastampa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandIn;

import static com.obtalin.senastampa.TestSupport.loggedIn;
import static com.obtalin.senastampa.TestSupport.standIn;
import static com.obtalin.senastampa.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in to and out of the press review (Main2Activity with LoginFragment). */
@RunWith(RobolectricTestRunner.class)
public class PressReviewLoginTest {

    @Test
    public void loginChecksCredentialsThenRestartsIntoTabs() {
        StandIn s = standIn();
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();   // the storage-permission request
        SharedPreferences prefs = main.getSharedPreferences("DS_USER", Context.MODE_PRIVATE);
        EditText user = main.findViewById(R.id.login_username);
        EditText password = main.findViewById(R.id.login_password);
        Button login = main.findViewById(R.id.btn_login);

        // With the user name alone the toast is already there, with no waiting.
        user.setText(s.user);
        login.performClick();
        assertEquals("Inserire nome utente e password.", ShadowToast.getTextOfLatestToast());

        password.setText("sbagliata");
        login.performClick();
        // The wrong password goes through background work; waiting for the button to be enabled
        // again waits for that check to end.
        waitFor(login::isEnabled);
        assertEquals("Nome utente o password errati.", ShadowToast.getTextOfLatestToast());
        // A refused login stores nothing, keeps the form and starts no activity.
        assertTrue(prefs.getAll().isEmpty());
        assertTrue(login.isShown());
        assertNull(shadowOf(main).getNextStartedActivity());

        password.setText(s.password);
        login.performClick();
        // Success shows as the restart intent; the stored values are the ones loggedIn() writes.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(s.user, prefs.getString("logged_id", null));
        assertEquals(s.user, prefs.getString("username", null));
        assertEquals(s.password, prefs.getString("password", null));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), restart.getComponent().getClassName());

        // The new instance, built from the restart intent, finds the stored login and shows the
        // tabs.
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class, restart).setup().get();
        assertEquals(4, ((TabLayout) home.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void logoutShowsLoginFormAndRestartAsksAgain() {
        standIn();
        loggedIn();
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ServiziFragment servizi = (ServiziFragment) TestSupport.tab(main, 0);
        // The list is filled first, so row 0 has a place on screen that the form covers after
        // logout.
        waitFor(() -> servizi.getListAdapter() != null);

        // Returns true when the activity handles the logout item; idle() lets the login form's
        // commit run.
        assertTrue(main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_logout)));
        shadowOf(main.getMainLooper()).idle();
        assertEquals("Login", main.getTitle().toString());
        assertEquals(View.GONE, main.findViewById(R.id.appbar).getVisibility());
        assertTrue(main.findViewById(R.id.btn_login).isShown());
        // a tap where a service row lies under the form opens nothing
        shadowOf(main).clearNextStartedActivities();
        int[] at = new int[2];
        // The row's top-left corner in window coordinates; the down and up events land 10 px
        // inside it and go to the whole activity, so the form on top receives them first.
        servizi.getListView().getChildAt(0).getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        // A second of looper time, so any click that was posted with a delay would already have
        // started its activity.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(main).getNextStartedActivity());

        // A fresh activity reads the preferences again and still opens on the login form, so no
        // usable login is left after logout.
        Main2Activity restarted = Robolectric.buildActivity(Main2Activity.class).setup().get();
        assertEquals("Login", restarted.getTitle().toString());
        assertTrue(restarted.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof LoginFragment);
    }
}
