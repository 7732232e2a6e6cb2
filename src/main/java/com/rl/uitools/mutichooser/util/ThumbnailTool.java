package com.rl.uitools.mutichooser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

public class ThumbnailTool {
	
	/**
	 * Fills opts.outWidth and opts.outHeight without decoding the pixels.
	 */
	public static void GetImageSizeOption( Context context, int resId, BitmapFactory.Options opts )
	{
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, opts);
	}
	
	/**
	 * Decoded at a reduced sample size, then cropped to width x height; null when the file is not
	 * an image.
	 */
	public static Bitmap getImageThumbnail( String path, int width, int height )
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		// A sample size below 1 counts as 1.
		opts.inSampleSize = Math.min(opts.outWidth / width, opts.outHeight / height);
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
	
	/**
	 * kind is MediaStore.Video.Thumbnails.MINI_KIND or MICRO_KIND; null when no frame is read.
	 */
	public static Bitmap getVideoThumbnail( String path, int width, int height, int kind )
	{
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
