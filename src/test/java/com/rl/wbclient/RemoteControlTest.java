/*
 * Tests that the remote-control screens send the expected CONTROL commands to PcServer, in order.
 * expect connects, builds the screen from an explicit intent and runs the given actions on it. It
 * then waits until the server has recorded at least as many events as expected and compares the
 * whole list, so a missing, changed or reordered command fails. click and touch are the two ways
 * the actions drive views.
 */
package com.rl.wbclient;

import static com.rl.wbclient.ConnectTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rl.stub.PcServer;
import com.rl.uitools.SystemSetting;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Remote control commands, as the stand-in PC receives them. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
	/**
	 * Lets each test pass its actions on the built screen as a lambda.
	 */
	interface Act {
		void run(Activity activity);
	}

	/** Connects to the stand-in, runs act on the activity and checks what the PC received, in order. */
	static void expect(Class<? extends Activity> screen, Act act, String... commands) throws Exception {
		PcServer server = server();
		assertTrue(service().Connect("127.0.0.1", SystemSetting.ServerPort));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		act.run(Robolectric.buildActivity(screen, intent).setup().get());
		List<String> want = new ArrayList<String>();
		for (String command : commands)
			want.add("CONTROL " + command);
		// Waits on the count only; the equality check below then compares every event in order.
		waitFor(() -> server.events.size() >= want.size());
		assertEquals(want, new ArrayList<String>(server.events));
		service().DisConnect();
		server.close();
	}

	/**
	 * Clicks the views one after another in the order given.
	 */
	static void click(Activity activity, int... ids) {
		for (int id : ids)
			activity.findViewById(id).performClick();
	}

	static void touch(Activity activity, int id, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		View view = activity.findViewById(id);
		// Down time and event time are both now, with no meta state. The assertion requires the
		// view to consume the event.
		assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0)));
	}

	@Test
	public void penTogglesShowAndBlackScreenAndTurnsPages() throws Exception {
		// Pressing start twice sends StartShow then StopShow; pressing black screen twice sends
		// BlackDown true then false.
		expect(PenActivity.class, a -> click(a, R.id.btn_start, R.id.btn_start, R.id.btn_blackscreen,
				R.id.btn_blackscreen, R.id.pre_page, R.id.next_page),
				"StartShow ", "StopShow ", "BlackDown true", "BlackDown false", "PrevPage ", "NextPage ");
	}

	@Test
	public void remoterSendsMediaCommands() throws Exception {
		expect(RemoterActivity.class, a -> click(a, R.id.play_pause, R.id.stop, R.id.pre_step, R.id.next_step,
				R.id.volume_up, R.id.volume_down, R.id.volume_mute),
				"PlayMedia ", "StopMedia ", "PrevMedia ", "NextMedia ", "VolumeUp ", "VolumeDown ", "VolumeMute ");
	}

	@Test
	public void whiteboardSwitchSendsRunUpModes() throws Exception {
		expect(WhiteboardSwitchActivity.class, a -> click(a, R.id.btn_desktop, R.id.btn_transparent, R.id.btn_normal),
				"RunUp desktop", "RunUp transparent", "RunUp normal");
	}

	@Test
	public void touchPadSendsMouseCommands() throws Exception {
		expect(TouchPadActivity.class, a -> {
			// Moving from (100,200) to (103,195) is dx 3, dy -5, expected as "MouseMove 3,-5".
			touch(a, R.id.touch_view, MotionEvent.ACTION_DOWN, 100, 200);
			touch(a, R.id.touch_view, MotionEvent.ACTION_MOVE, 103, 195);
			// A 10-pixel upward drag on the scroll view, from y 210 to 200, is expected as
			// "MouseWheel 20".
			touch(a, R.id.scroll_view, MotionEvent.ACTION_DOWN, 10, 210);
			touch(a, R.id.scroll_view, MotionEvent.ACTION_MOVE, 10, 200);
			// Each button is pressed down and released, left before right, giving the four button
			// commands in that order.
			for (int id : new int[] { R.id.left_btn, R.id.right_btn }) {
				touch(a, id, MotionEvent.ACTION_DOWN, 5, 5);
				touch(a, id, MotionEvent.ACTION_UP, 5, 5);
			}
		}, "MouseMove 3,-5", "MouseWheel 20", "MouseLeftDown ", "MouseLeftUp ", "MouseRightDown ", "MouseRightUp ");
	}
}
