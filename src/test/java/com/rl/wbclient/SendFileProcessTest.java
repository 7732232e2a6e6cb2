/*
 * Tests SendFileProcessActivity uploading a file to PcServer. It covers progress and speed on
 * screen, the screen it moves on to by file type, and the file arriving intact. It also covers a
 * lost server with retry, an empty file, a replaced service, and cancelling with back. connect
 * connects each test. disconnect waits until NetworkTask has no task, then drops both connections
 * and closes the server. waitDelivering hands the activity each new upload broadcast while it
 * polls.
 */
package com.rl.wbclient;

import static com.rl.wbclient.ConnectTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rl.network.NetworkMgrService;
import com.rl.network.NetworkTask;
import com.rl.stub.PcServer;
import com.rl.uitools.SystemSetting;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Upload a file. */
@RunWith(RobolectricTestRunner.class)
public class SendFileProcessTest {
	PcServer m_server;
	SendFileProcessActivity m_act;
	/**
	 * A 300 KB buffer shared by the uploads in a test and refilled with random bytes by send;
	 * emptyFileGivesSendInterrupt replaces it with an empty one.
	 */
	byte[] m_bytes = new byte[300 * 1024];
	/**
	 * Position in the application's broadcast list up to which broadcasts have already been
	 * handled, so each is delivered once.
	 */
	int m_delivered;

	@Before
	public void connect() throws Exception {
		m_server = server();
		assertTrue(service().Connect("127.0.0.1", SystemSetting.ServerPort));
	}

	@After
	public void disconnect() throws Exception {
		// Disconnecting only once no upload task remains.
		waitFor(() -> NetworkTask.GetTask() == null);
		service().DisConnect();
		// The upload channel is disconnected separately from the control connection.
		service().DisConnectUploadFile();
		m_server.close();
	}

	/** The screen on a file of random bytes, and the start pressed. */
	SendFileProcessActivity send(String name) throws Exception {
		File file = new File(Files.createTempDirectory("phone").toFile(), name);
		// Fresh random bytes on every call make a leftover file from an earlier upload unable to
		// match.
		new Random().nextBytes(m_bytes);
		Files.write(file.toPath(), m_bytes);
		m_act = Robolectric.buildActivity(SendFileProcessActivity.class,
				new Intent().putExtra("send_file_path", file.getPath())).setup().get();
		// Robolectric hands broadcasts to the receiver with a ContextImpl, not the activity that
		// registered it as Android does; the test delivers them instead (waitDelivering)
		m_act.unregisterReceiver(m_act.myReceiver);
		// Broadcasts sent before this point belong to earlier uploads and are skipped.
		m_delivered = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		m_act.findViewById(R.id.btn_cancelsend).performClick();
		return m_act;
	}

	void waitDelivering(BooleanSupplier done) throws InterruptedException {
		waitFor(() -> {
			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			// Every new broadcast advances the position; only "com.rl.networkmgr_upload" ones
			// reach the receiver, with the activity as context.
			for (; m_delivered < sent.size(); m_delivered++)
				if (sent.get(m_delivered).getAction().equals("com.rl.networkmgr_upload"))
					m_act.myReceiver.onReceive(m_act, sent.get(m_delivered));
			return done.getAsBoolean();
		});
	}

	@Test
	public void uploadArrivesWithProgressThenMovesOnByType() throws Exception {
		String[] names = { "talk.pptx", "clip.mp4", "notes.txt" };
		// Parallel to names: a .pptx opens PenActivity, a .mp4 opens RemoterActivity, and a .txt
		// opens nothing (null).
		String[] next = { PenActivity.class.getName(), RemoterActivity.class.getName(), null };
		for (int i = 0; i < names.length; i++) {
			SendFileProcessActivity act = send(names[i]);
			waitDelivering(() -> act.isFinishing());
			assertEquals(100, ((ProgressBar) act.findViewById(R.id.progressBar)).getProgress());
			assertTrue(((TextView) act.findViewById(R.id.sended_value)).getText().toString().endsWith("%"));
			assertTrue(((TextView) act.findViewById(R.id.sendspeed_value)).getText().toString().endsWith("KB/s"));
			Intent moved = shadowOf(act).getNextStartedActivity();
			assertEquals(next[i], moved == null ? null : moved.getComponent().getClassName());
			// For example "UPLOAD talk.pptx 307200 checksum-ok", since the buffer is 300 * 1024
			// bytes.
			String event = "UPLOAD " + names[i] + " " + m_bytes.length + " checksum-ok";
			waitFor(() -> m_server.events.contains(event));
			// The received copy must match byte for byte.
			assertArrayEquals(m_bytes, Files.readAllBytes(new File(m_server.m_folder, names[i]).toPath()));
		}
	}

	@Test
	public void serverGoneGivesSendInterruptThenRetries() throws Exception {
		// Closing the server first makes the upload fail.
		m_server.close();
		SendFileProcessActivity act = send("notes.txt");
		// The option buttons are disabled while sending and enabled again after the interrupt.
		assertFalse(act.findViewById(R.id.radioButton1).isEnabled());
		waitDelivering(() -> message(act, "warning") != null);
		assertEquals(act.getString(R.string.send_interrupt), message(act, "warning"));
		assertTrue(act.findViewById(R.id.radioButton1).isEnabled());
		// the dialog dismissed, the button starts the upload again
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// Cancelling removes the dialog fragment, so message finds nothing under the tag.
		assertEquals(null, message(act, "warning"));
		// After an interrupt the same button starts the upload again and its label returns to the
		// cancel text.
		act.findViewById(R.id.btn_cancelsend).performClick();
		assertFalse(act.isFinishing());
		assertEquals(act.getString(R.string.cancel_send), ((TextView) act.findViewById(R.id.btn_cancelsend)).getText().toString());
		// The server is still closed, so the second attempt also ends in a warning; its positive
		// button finishes the screen.
		waitDelivering(() -> message(act, "warning") != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
	}

	@Test
	public void emptyFileGivesSendInterrupt() throws Exception {
		// A zero-length file must end in the same send-interrupt warning as a lost server.
		m_bytes = new byte[0];
		SendFileProcessActivity act = send("empty.txt");
		waitDelivering(() -> message(act, "warning") != null);
		assertEquals(act.getString(R.string.send_interrupt), message(act, "warning"));
	}

	@Test
	public void serviceCreatedAfterDestroyTakesOver() throws Exception {
		NetworkMgrService old = service();
		// Destroying the service drops its connection.
		old.onDestroy();
		assertFalse(old.IsConnected());
		assertTrue(service().Connect("127.0.0.1", SystemSetting.ServerPort));
		// service() builds a new instance only when the getter reads null, so this shows that
		// onDestroy cleared it and a new service took over.
		assertNotSame(old, service());
		SendFileProcessActivity act = send("notes.txt");
		waitDelivering(() -> act.isFinishing());
		waitFor(() -> m_server.events.contains("UPLOAD notes.txt " + m_bytes.length + " checksum-ok"));
	}

	@Test
	public void backWhileSendingAsksThenCancels() throws Exception {
		SendFileProcessActivity act = send("notes.txt");
		// Back during an upload first asks; only the positive button finishes the screen.
		act.findViewById(R.id.title_back_btn).performClick();
		assertEquals(act.getString(R.string.tip_cancel_sending), message(act, "warning"));
		assertFalse(act.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
	}
}
