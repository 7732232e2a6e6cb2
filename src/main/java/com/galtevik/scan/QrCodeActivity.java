/*
 * Runs a camera scan for QR codes. onResume opens the camera and onCreate registers for surface
 * callbacks, and whichever of the two is ready second starts the preview. Each preview frame goes
 * to onPreviewFrame, which decodes it with ZXing's QRCodeReader on the thread that delivers
 * frames. The first success stops further frames. onPause detaches the callback and releases the
 * camera, and onResume reopens it.
 */
package com.galtevik.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rl.fontmanager.FontManager;
import com.rl.uitools.ViewUtil;
import com.rl.wbclient.R;
import com.rl.wbclient.WBClientApplication;

import java.io.IOException;

/**
 * Shows the camera preview and decodes each NV21 frame as a QR code. The first text found is
 * returned under SCAN_RESULT_PARAM with RESULT_OK.
 */
public class QrCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public final static String SCAN_RESULT_PARAM = "scanResult";
	
	/**
	 * Opened in onResume and released and nulled in onPause, so it is non-null only between those
	 * two calls.
	 */
	Camera m_camera = null;
	// Set while the preview surface exists.
	SurfaceHolder m_holder = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WBClientApplication.updateLocalLanguage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_capture);
		ViewGroup rootView = (ViewGroup)ViewUtil.getRootView(this, R.id.total_layout);
		FontManager.changeFonts(rootView, this, FontManager.m_FZZYTypeFace);
		
		Button btn = (Button)findViewById(R.id.qrcode_mm_title_back_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED.
				finish();
			}
		});
		
		SurfaceView surfaceView = (SurfaceView)findViewById(R.id.preview_view);
		// The preview cannot start until both the camera and the surface holder exist;
		// surfaceCreated supplies the holder.
		surfaceView.getHolder().addCallback(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// With no argument this opens the first back-facing camera; if the camera is in use it
		// throws, and nothing here catches that.
		m_camera = Camera.open();
		m_camera.setPreviewCallback(this);
		// On return from a pause the surface usually still exists, so the preview starts here;
		// otherwise surfaceCreated starts it.
		if (m_holder != null) {
			StartPreview();
		}
	}
	
	@Override
	protected void onPause() {
		// The callback is removed before release so no frame is delivered for a released camera.
		m_camera.setPreviewCallback(null);
		m_camera.stopPreview();
		m_camera.release();
		m_camera = null;
		super.onPause();
	}
	
	/**
	 * Needs both m_camera and m_holder set; a failed setPreviewDisplay is only logged and
	 * startPreview still runs.
	 */
	void StartPreview() {
		try {
			m_camera.setPreviewDisplay(m_holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_camera.startPreview();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		m_holder = holder;
		if (m_camera != null) {
			StartPreview();
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview is not stopped here; onPause does that.
		m_holder = null;
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// NV21: the first width*height bytes are the luminance plane.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Uses the whole frame from offset 0,0 at full size with no horizontal flip; a 640x480
		// preview reads the first 307200 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// A frame without a readable code throws one of the three exceptions below, which are
			// ignored so the next frame is tried.
			Result result = new QRCodeReader().decode(bitmap);
			// No more frames after the first text.
			camera.setPreviewCallback(null);
			Intent intent = new Intent();
			intent.putExtra(SCAN_RESULT_PARAM, result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (NotFoundException e) {
		} catch (ChecksumException e) {
		} catch (FormatException e) {
		}
	}
}
