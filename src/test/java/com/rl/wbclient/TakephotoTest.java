/*
 * Tests the photo flow under Robolectric, with capture playing the camera: it writes a real JPEG
 * where the camera intent says and returns RESULT_OK. One test follows the photo to the send page
 * and the upload intent; the other recreates the activity between the camera start and its result,
 * checking that the new instance still sends the path and the old receiver is gone.
 */
package com.rl.wbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.rl.uitools.FileChooserTest;
import com.rl.uitools.FileSizeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** Take a photo and send it. */
@RunWith(RobolectricTestRunner.class)
public class TakephotoTest {
	/** The camera app's part: the photo goes to the output Uri, then RESULT_OK. */
	static File capture(TakephotoActivity take, Intent camera) throws Exception {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The file goes to the path of the output Uri the activity put in the intent, so the
		// activity finds it there afterwards.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (OutputStream out = new FileOutputStream(photo)) {
			// An empty 640x480 bitmap as JPEG at quality 90 gives a file of real, nonzero size for
			// the size label.
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Delivers the result for this same intent, which is how the activity's onActivityResult
		// is reached.
		shadowOf(take).receiveResult(camera, Activity.RESULT_OK, new Intent());
		return photo;
	}

	@Test
	public void photoShowsSendPageAndSendOpensUpload() throws Exception {
		FileChooserTest.registerMedia(null);
		TakephotoActivity take = Robolectric.buildActivity(TakephotoActivity.class).setup().get();
		take.findViewById(R.id.takephotoandsend).performClick();
		File photo = capture(take, shadowOf(take).getNextStartedActivityForResult().intent);

		assertEquals(View.VISIBLE, take.findViewById(R.id.page_sendphoto).getVisibility());
		assertEquals(View.GONE, take.findViewById(R.id.page_takephoto).getVisibility());
		// The expected label is FileSizeUtil's value for the photo with argument 3, followed by
		// MB.
		assertEquals(FileSizeUtil.getFileOrFilesSize(photo.getPath(), 3) + "MB",
				((TextView) take.findViewById(R.id.file_size_value)).getText().toString());
		take.findViewById(R.id.sendfile).performClick();
		Intent send = shadowOf(take).getNextStartedActivity();
		assertEquals(SendFileProcessActivity.class.getName(), send.getComponent().getClassName());
		assertEquals(photo.getPath(), send.getStringExtra("send_file_path"));
	}

	@Test
	public void captureSurvivesRecreateAndTheOldScreenLetsGo() throws Exception {
		FileChooserTest.registerMedia(null);
		ActivityController<TakephotoActivity> controller = Robolectric.buildActivity(TakephotoActivity.class).setup();
		TakephotoActivity old = controller.get();
		old.findViewById(R.id.takephotoandsend).performClick();
		Intent camera = shadowOf(old).getNextStartedActivityForResult().intent;
		// recreate destroys the first instance and builds a new one; the camera intent taken from
		// the old one is kept, so its result goes to the new instance.
		TakephotoActivity take = controller.recreate().get();
		// None of the receivers still registered with the application may be the old instance's
		// myReceiver.
		for (ShadowApplication.Wrapper w : shadowOf(take.getApplication()).getRegisteredReceivers())
			assertNotSame(old.myReceiver, w.broadcastReceiver);

		File photo = capture(take, camera);
		take.findViewById(R.id.sendfile).performClick();
		assertEquals(photo.getPath(), shadowOf(take).getNextStartedActivity().getStringExtra("send_file_path"));
	}
}
