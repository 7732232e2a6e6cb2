package com.rl.uitools;

import java.util.Arrays;
import java.util.List;

/**
 * File types by extension, case-insensitive.
 */
public class MediaFile {
	
	private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "mpg", "mpeg", "rmvb");
	
	public static boolean isImageFileType( String path )
	{
		return IMAGE_TYPES.contains( getExtension(path) );
	}
	
	public static boolean isVideoFileType( String path )
	{
		return VIDEO_TYPES.contains( getExtension(path) );
	}
	
	// Text after the last '.', lower case; the whole name when there is no '.'.
	private static String getExtension( String path )
	{
		return path.substring( path.lastIndexOf('.') + 1 ).toLowerCase();
	}
}
