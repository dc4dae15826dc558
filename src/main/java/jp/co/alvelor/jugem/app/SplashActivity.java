/*
 * Shows a splash layout chosen by orientation and exact screen size, then after a fixed delay
 * opens JugemPreferenceActivity and closes itself. The switch is posted to a Handler as an
 * ActivityStartRunnable.
 */
package jp.co.alvelor.jugem.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import jp.co.alvelor.jugem.app.util.Resolution;

public class SplashActivity extends Activity {

	private static final int SPLASH_MILLIS = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		WindowManager wm = getWindowManager();
		Display dp = wm.getDefaultDisplay();
		int width = dp.getWidth();
		int height = dp.getHeight();
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			setContentView(R.layout.splash_landscape);
			break;
		default:
			// Outside landscape, only a screen whose width and height both equal the FWQVGA values
			// gets the dedicated layout; any other size uses the default splash.
			if (width == Resolution.FWQVGA.getWidth() &&
				height == Resolution.FWQVGA.getHeight()) {
				setContentView(R.layout.splash_fwvga);
			} else {
				setContentView(R.layout.splash);
			}
			break;
		}

		ActivityStartRunnable activityStart = new ActivityStartRunnable(
				JugemPreferenceActivity.class);
		Handler handler = new Handler();
		// The Handler is created on the UI thread, so the Runnable runs there after SPLASH_MILLIS
		// (1000 ms).
		handler.postDelayed(activityStart, SPLASH_MILLIS);
	}

	/**
	 * Holds the target activity class; run starts it and then finishes the splash, so Back does
	 * not return to it.
	 */
	private class ActivityStartRunnable implements Runnable {

		private Class<?> startActivityClazz = null;

		public ActivityStartRunnable(Class<?> clazz) {
			startActivityClazz = clazz;
		}

		public void run() {
			Intent intent = new Intent(getApplicationContext(),
					startActivityClazz);
			startActivity(intent);
			finish();

		}

	}
}
