package evdedex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obtalin.senastampa.Main2Activity;
import com.obtalin.senastampa.R;

/**
 * Launch screen. It shows a layout for a fixed delay, then hands over to Main2Activity.
 */
public class SplashScreen extends Activity {

	private static int SPLASH_TIME_OUT = 1000;//1 sec

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// If the main splash layout fails to inflate, the simpler splash2 layout is used
			// instead.
			setContentView(R.layout.activity_splash_screen);
		} catch (Exception e) {
			setContentView(R.layout.splash2);  
		}

		new Handler().postDelayed(new Runnable() {

			/*
			 * Showing splash screen with a timer.
			 */

			@Override
			public void run() {
				// This method will be executed once the timer is over
				// Start your app main activity
				Intent i=new Intent(SplashScreen.this,Main2Activity.class);
				// finish removes the splash screen from the back stack, so Back does not return to
				// it.
				startActivity(i);

				// close this activity
				finish();
			}
		}, SPLASH_TIME_OUT);
	}

}
