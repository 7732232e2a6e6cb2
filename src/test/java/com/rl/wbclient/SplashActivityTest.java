/*
 * Checks that the splash screen shows two sized images at once, starts nothing before 1900 ms of
 * main looper time, and by 2200 ms has started the main screen and is finishing.
 */
package com.rl.wbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Test
	public void showsBothLogosThenOpensMainAfterTwoSeconds() {
		// Read before setup, so the first idle stops 1900 ms after this point rather than after
		// setup ends.
		long start = SystemClock.uptimeMillis();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int id : new int[] { R.id.welcome_logo, R.id.welcome_bottom }) {
			ImageView logo = (ImageView) splash.findViewById(id);
			assertNotNull(logo.getDrawable());
			assertTrue(logo.getLayoutParams().width > 0 && logo.getLayoutParams().height > 0);
		}
		// idleFor advances Robolectric's clock and runs the messages that come due; the argument
		// is whatever remains of the 1900 ms.
		shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(start + 1900 - SystemClock.uptimeMillis()));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		// 300 ms more reaches 2200 ms, past the two seconds the test expects.
		shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
