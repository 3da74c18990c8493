package com.obtalin.senastampa;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StandIn;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the job tests: the stand-in servers, the host's part while background work runs, a stored login. */
public final class TestSupport {

    private TestSupport() {
    }

    public static StandIn standIn() {
        return StandIn.start();
    }

    /** Runs the main looper until the condition holds, while AsyncTasks and services work on their own threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 30 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What LoginFragment stores after a good login, with the stand-in's user. */
    public static void loggedIn() {
        StandIn s = standIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("DS_USER", Context.MODE_PRIVATE).edit()
                .putString("logged_id", s.user).putString("username", s.user).putString("password", s.password).commit();
    }
}
