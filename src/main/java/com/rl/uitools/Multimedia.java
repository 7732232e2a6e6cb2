package com.rl.uitools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class Multimedia {
	
	// Has the media scanner add the captured file.
	public void updateMediaData( Context context, String path, String mimeType )
	{
		MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mimeType}, null);
	}
	
	// Request code 5354, as TakephotoActivity.onActivityResult expects.
	public static void StartTakePhoto( Activity activity, String path )
	{
		StartCamera( activity, MediaStore.ACTION_IMAGE_CAPTURE, path, 5354 );
	}
	
	// Request code 5356.
	public static void StartTakeVideo( Activity activity, String path )
	{
		StartCamera( activity, MediaStore.ACTION_VIDEO_CAPTURE, path, 5356 );
	}
	
	// The camera app writes the capture to path.
	private static void StartCamera( Activity activity, String action, String path, int requestCode )
	{
		Intent intent = new Intent( action );
		intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)) );
		activity.startActivityForResult( intent, requestCode );
	}
}
