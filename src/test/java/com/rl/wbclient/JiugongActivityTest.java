/*
 * Tests JiugongActivity, the grid opened after connecting. Five cells open their screens, the
 * sixth only toasts, the title button opens settings, and back asks before disconnecting. The
 * second test checks that the back question is still shown after the activity is recreated.
 * message finds it by its "warning" tag, so it must come back as a dialog fragment after recreate.
 */
package com.rl.wbclient;

import static com.rl.wbclient.ConnectTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.rl.stub.PcServer;
import com.rl.uitools.SystemSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home grid. */
@RunWith(RobolectricTestRunner.class)
public class JiugongActivityTest {
	@Test
	public void cellsOpenScreensAndBackDisconnects() throws Exception {
		PcServer server = server();
		// A live connection is needed so that the final Yes has something to disconnect, checked
		// at 432.
		assertTrue(service().Connect("127.0.0.1", SystemSetting.ServerPort));
		JiugongActivity home = Robolectric.buildActivity(JiugongActivity.class).setup().get();

		// cells and screens are parallel arrays: cells[i] must open screens[i], so both must
		// change together.
		int[] cells = { R.id.jiugongItem11, R.id.jiugongItem12, R.id.jiugongItem21, R.id.jiugongItem22, R.id.jiugongItem31 };
		Class<?>[] screens = { SendFileActivity.class, TakephotoActivity.class, PenActivity.class,
				RemoterActivity.class, WhiteboardSwitchActivity.class };
		for (int i = 0; i < cells.length; i++) {
			home.findViewById(cells[i]).performClick();
			// started consumes each intent, so the next pass sees only the next started screen.
			assertEquals(screens[i].getName(), started(home));
		}
		home.findViewById(R.id.jiugongItem32).performClick();
		assertEquals(home.getString(R.string.no_more_fuction), ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.title_setting).performClick();
		assertEquals(SettingActivity.class.getName(), started(home));

		// back asks first; only Yes disconnects and closes
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(home.getString(R.string.shutdown_connect), message(home, "warning"));
		// Showing the question alone must not close the screen.
		assertFalse(home.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running posted work lets the Yes handler's effects land before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(service().IsConnected());
		assertTrue(home.isFinishing());
		server.close();
	}

	@Test
	public void shutdownQuestionSurvivesRecreate() throws Exception {
		ActivityController<JiugongActivity> controller = Robolectric.buildActivity(JiugongActivity.class).setup();
		// No server is needed here; the question appears without a connection.
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// recreate destroys the activity and builds a new one from its saved state.
		JiugongActivity home = controller.recreate().get();
		assertEquals(home.getString(R.string.shutdown_connect), message(home, "warning"));
	}
}
