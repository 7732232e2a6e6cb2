/*
 * Checks that the "com.rl.networkmgr_network" broadcast makes JiugongActivity finish and start
 * MainActivity with connect_fail=1 and CLEAR_TOP. It also checks that MainActivity shows the
 * connect-interrupt tip whether that intent reaches an existing instance as a new intent or a new
 * instance at creation.
 */
package com.rl.wbclient;

import static com.rl.wbclient.ConnectTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** Lost connection. */
@RunWith(RobolectricTestRunner.class)
public class LostConnectionTest {
	@Test
	public void networkBroadcastReturnsToMainWithConnectInterrupt() throws Exception {
		// Kept as a controller so the same MainActivity instance can receive the intent later.
		ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
		JiugongActivity home = Robolectric.buildActivity(JiugongActivity.class).setup().get();
		// delivered as Android does, to the activity that registered (Robolectric passes a ContextImpl)
		Intent lost = new Intent("com.rl.networkmgr_network");
		// Only receivers registered by home's own context for that action are called, each with
		// home as the context.
		for (ShadowApplication.Wrapper w : shadowOf(home.getApplication()).getRegisteredReceivers())
			if (w.context == home.getBaseContext() && w.intentFilter.hasAction(lost.getAction()))
				w.broadcastReceiver.onReceive(home, lost);
		assertTrue(home.isFinishing());
		Intent back = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// The default is 0, so reading 1 proves the extra was set.
		assertEquals(1, back.getIntExtra("connect_fail", 0));
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// to the existing MainActivity (CLEAR_TOP), then to a new one
		MainActivity main = mainController.newIntent(back).get();
		String interrupt = main.getString(R.string.connect_interrupt);
		assertEquals(interrupt, message(main, "tips"));
		// A second, new instance built from the same intent must show the same tip at creation.
		main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		assertEquals(interrupt, message(main, "tips"));
	}
}
