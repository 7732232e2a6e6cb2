/*
 * Tests connecting by QR code. MainActivity starts QrCodeActivity, and the test creates its
 * preview surface and feeds frames straight into the camera's preview callback. The decoded result
 * goes back to MainActivity, which must connect and open the home grid. frame draws a text as a QR
 * code into an NV21 buffer that the activity decodes like a camera image. A blank frame is sent
 * first to show that a frame without a code does not end the scan.
 */
package com.rl.wbclient;

import static com.rl.wbclient.ConnectTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galtevik.scan.QrCodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rl.stub.PcServer;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

/** QR connect; the camera stand-in is handed frames. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
	/** NV21 frame at the 640x480 preview: Y black 0 / white 255, then chroma 128. */
	static byte[] frame(String text) throws Exception {
		// NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes:
		// 307200 + 153600 = 460800.
		byte[] data = new byte[640 * 480 * 3 / 2];
		// 128 is neutral chroma, so the frame has no color. The luma part is overwritten below.
		Arrays.fill(data, (byte) 128);
		// Encoding at the full 640x480 makes the code fill the frame.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++)
				data[y * 640 + x] = qr.get(x, y) ? 0 : (byte) 255;
		return data;
	}

	@Test
	public void scannedAddressComesBackAndIsConnected() throws Exception {
		PcServer server = server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.qrcode_click_connect_layout).performClick();
		Intent scan = shadowOf(main).getNextStartedActivity();
		QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, scan).setup().get();

		FakeSurfaceHolder holder = shadowOf((SurfaceView) qr.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// The surface callbacks the activity registered are called by hand; the preview check at
		// 547 then confirms that the camera started.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		// The camera is read from the private field m_camera by reflection, so the test depends on
		// that field's name.
		Field field = QrCodeActivity.class.getDeclaredField("m_camera");
		field.setAccessible(true);
		ShadowCamera camera = shadowOf((Camera) field.get(qr));
		assertTrue(camera.isPreviewing());

		// An all-zero frame is entirely black and holds no code, so the activity must stay open.
		camera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		assertFalse(qr.isFinishing());
		camera.invokePreviewCallback(frame("127.0.0.1"));
		assertTrue(qr.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
		Intent result = shadowOf(qr).getResultIntent();
		assertEquals("127.0.0.1", result.getStringExtra(QrCodeActivity.SCAN_RESULT_PARAM));

		// Hands the scan result back under the original request intent.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, result);
		assertEquals(JiugongActivity.class.getName(), started(main));
		assertTrue(service().IsConnected());
		service().DisConnect();
		server.close();
	}
}
