/*
 * Application class with a crash-handling method: it prints the error, starts Main2Activity in a
 * new task and ends the process with exit status 1.
 */
package com.obtalin.senastampa;

import android.app.Application;
import android.content.Intent;

public class MyApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void handleUncaughtException (Thread thread, Throwable e)
    {
        e.printStackTrace();

        Intent intent = new Intent (getApplicationContext(), Main2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity (intent);

        System.exit(1); // kill off the crashed app
    }
}
