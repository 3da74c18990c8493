package com.obtalin.senastampa;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import evdedex.NotiziaListActivity;
import standin.StandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): plays the host under Robolectric, against the stand-in servers. It starts
 * the manifest's launcher activity and follows each activity that the app starts, doing what a user
 * would on the way: it logs in (-Duser, -Dpassword; the stand-in's user by default), opens the Agenzie
 * tab and its button, and waits for the news list. It prints every screen it reaches (activity and
 * title) and saves a PNG of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private int screen;

    @Test
    public void start() throws Exception {
        StandIn standIn = StandIn.start();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        while (intent != null && screen < 10) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().visible().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            show(activity);
            View login = activity.findViewById(R.id.btn_login);
            if (login != null && login.isShown()) {
                ((EditText) activity.findViewById(R.id.login_username)).setText(System.getProperty("user", standIn.user));
                ((EditText) activity.findViewById(R.id.login_password)).setText(System.getProperty("password", standIn.password));
                login.performClick();
            } else if (activity instanceof Main2Activity) {
                ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
                TestSupport.waitFor(() -> !activity.findViewById(R.id.progressBar2).isShown());
                show(activity);
                activity.findViewById(R.id.btn_agenzie).performClick();
            } else if (activity instanceof NotiziaListActivity) {
                ListView list = (ListView) activity.findViewById(R.id.notizia_list);
                TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                show(activity);
            }
            intent = next();
        }
    }

    /** Waits a while for the next activity of this app; system screens such as the permission dialog are passed over. */
    static Intent next() {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) return intent;
            if (intent == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        screen++;
        System.out.println("Screen " + screen + ": " + activity.getClass().getName() + " - " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png.getPath());
    }
}
