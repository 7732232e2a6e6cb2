/*
 * Tests connecting by a typed IP address from MainActivity, and holds static helpers that the
 * other wbclient tests import. server starts a PcServer on a free port and writes that port into
 * SystemSetting.ServerPort, which the connect path reads; refusedPortShowsConnectFail relies on
 * this. Tests then connect, assert, and themselves disconnect and close the server. waitFor and
 * message run the main looper because connection results arrive asynchronously and show up only
 * after posted work runs.
 */
package com.rl.wbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.rl.network.NetworkMgrService;
import com.rl.stub.PcServer;
import com.rl.uitools.SystemSetting;
import com.rl.wbclient.connecthistorylist.db.DBService;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Connect by typed address; also the helpers the other tests share. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	/** Created as Android creates a started service, once per JVM (it keeps its first instance). */
	static NetworkMgrService service() {
		// The instance is null only before the first create. buildService().create() runs
		// onCreate, after which the getter is read again.
		if (NetworkMgrService.getNetworkMgrInstance() == null)
			Robolectric.buildService(NetworkMgrService.class).create();
		return NetworkMgrService.getNetworkMgrInstance();
	}

	static PcServer server() throws Exception {
		// Port 0 lets the system pick a free port; getPort reports the one actually bound.
		PcServer server = new PcServer(0, Files.createTempDirectory("pc").toFile());
		server.start();
		SystemSetting.ServerPort = server.getPort();
		service();
		return server;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times, 50 ms apart (about 10 seconds), running the main looper's pending
		// work before each check.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// On timeout the final check fails the test instead of returning silently.
		assertTrue(done.getAsBoolean());
	}

	static String message(Activity activity, String tag) {
		// Idling first attaches a dialog fragment committed by posted work before the lookup. The
		// result is null when no fragment has the tag, so callers can poll it.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dlg = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
		return dlg == null ? null : shadowOf((AlertDialog) dlg.getDialog()).getMessage().toString();
	}

	/** Class name of the next activity started. */
	static String started(Activity activity) throws InterruptedException {
		// peek leaves the intent queued while waiting; getNextStartedActivity then consumes it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	static MainActivity typeAddress(String address) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opens the manual-connect dialog, types the address and presses finish. The result is
		// returned without waiting for the connection.
		main.findViewById(R.id.manual_connect_layout).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.rd_eidtText)).setText(address);
		dlg.findViewById(R.id.rd_editFinish).performClick();
		return main;
	}

	@Test
	public void typedAddressConnectsStoresHistoryAndOpensHome() throws Exception {
		PcServer server = server();
		MainActivity main = typeAddress("127.0.0.1");
		// started waits because the connection completes asynchronously.
		assertEquals(JiugongActivity.class.getName(), started(main));
		assertTrue(service().IsConnected());
		assertEquals("127.0.0.1", SystemSetting.ConnectedServerName);
		// A successful connection adds exactly one history row.
		assertEquals(1, ((ListView) main.findViewById(R.id.historyListView)).getAdapter().getCount());
		service().DisConnect();
		server.close();
	}

	@Test
	public void badAddressShowsFormatError() throws Exception {
		// Each address fails the format check: 256 is out of range, then three parts, five parts,
		// and non-digits.
		for (String address : new String[] { "256.1.1.1", "1.2.3", "1.2.3.4.5", "a.b.c.d" }) {
			MainActivity main = typeAddress(address);
			assertEquals(main.getString(R.string.ip_format_error), message(main, "tips"));
			// A rejected address must start nothing.
			assertNull(shadowOf(main).peekNextStartedActivity());
		}
	}

	@Test
	public void refusedPortShowsConnectFail() throws Exception {
		// Binding port 0 and closing the socket yields a known port with nothing listening, so
		// connecting to it is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		service();
		SystemSetting.ServerPort = closed.getLocalPort();
		MainActivity main = typeAddress("127.0.0.1");
		waitFor(() -> message(main, "tips") != null);
		assertEquals(main.getString(R.string.ip_connect_fail), message(main, "tips"));
		// A failed connection stores no history row.
		assertEquals(0, new DBService(main).getHistoryInfoCount());
	}
}
