/*
 * Takes the launch intent from the package manager, starts the service the application asked for,
 * builds the launch activity, lets 2000 ms of main looper time pass and builds the activity
 * started next; print walks each screen's view tree to standard output.
 */
package com.rl.wbclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rl.network.NetworkMgrService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, with Robolectric as the host: the launcher activity from the
 * manifest, the splash's 2 s, the screen it opens and the service the application starts. Prints
 * each screen it reaches with its visible texts. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Robolectric only records the application's start of the service; the intent is popped
		// here, and the service is created and given one start command with flags 0 and start id
		// 1.
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(NetworkMgrService.class, service).create().startCommand(0, 1);
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		print(splash);
		shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("splash finished: " + splash.isFinishing());
		print(Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
	}

	static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	/**
	 * Depth-first: a view that is not VISIBLE is skipped with its whole subtree, a TextView with
	 * text or an ImageView with an id is printed as a leaf, and only other ViewGroups are
	 * descended into, so an empty TextView or an ImageView without id prints nothing.
	 */
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		else if (view instanceof ImageView && view.getId() != View.NO_ID)
			System.out.println("   [image " + view.getResources().getResourceEntryName(view.getId()) + "]");
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
