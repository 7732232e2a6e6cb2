package com.rl.wbclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.rl.uitools.FileSizeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** J9: take a photo and send it. */
@RunWith(RobolectricTestRunner.class)
public class TakephotoTest {
	/**
	 * The media store stand-in. At target SDK < 30 Android turns a capture intent's file:// output
	 * into the Uri that a scan of the file answers (Robolectric's store answers none); Android's is
	 * a content Uri opening that file, this one answers the file's own Uri.
	 */
	static void registerMedia() {
		ContentProvider media = new ContentProvider() {
			public Bundle call(String authority, String method, String path, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				return out;
			}
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] c, String s, String[] a, String o) { return null; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal("media", media);
	}

	@Test
	public void photoShowsSendPageAndSendOpensUpload() throws Exception {
		registerMedia();
		TakephotoActivity take = Robolectric.buildActivity(TakephotoActivity.class).setup().get();
		take.findViewById(R.id.takephotoandsend).performClick();

		// the camera app's part: the photo goes to the output Uri, then RESULT_OK
		Intent camera = shadowOf(take).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (OutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(take).receiveResult(camera, Activity.RESULT_OK, new Intent());

		assertEquals(View.VISIBLE, take.findViewById(R.id.page_sendphoto).getVisibility());
		assertEquals(View.GONE, take.findViewById(R.id.page_takephoto).getVisibility());
		assertEquals(FileSizeUtil.getFileOrFilesSize(photo.getPath(), 3) + "MB",
				((TextView) take.findViewById(R.id.file_size_value)).getText().toString());
		take.findViewById(R.id.sendfile).performClick();
		Intent send = shadowOf(take).getNextStartedActivity();
		assertEquals(SendFileProcessActivity.class.getName(), send.getComponent().getClassName());
		assertEquals(photo.getPath(), send.getStringExtra("send_file_path"));
	}
}
