/*
 * Follows a cold start with nothing stored. After one second of main-looper time, SplashScreen
 * starts Main2Activity and finishes. Main2Activity then opens on LoginFragment, titled Login, with
 * its button on screen.
 */
package com.obtalin.senastampa;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import evdedex.SplashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash hands over to Main2Activity, which asks for a login when nobody is logged in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashHandsOverToLoginForm() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // idleFor moves the looper clock on by a second and runs whatever the splash posted for
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The splash's own intent builds the next activity, as the platform would.
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
        assertEquals("Login", main.getTitle().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof LoginFragment);
        assertTrue(main.findViewById(R.id.btn_login).isShown());
    }
}
