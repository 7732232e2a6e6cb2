package com.rl.uitools;

import java.io.File;

public class FileSizeUtil {
	
	/**
	 * sizeType 1..4 gives B, KB, MB or GB, rounded to two decimals; 0 for a missing path.
	 */
	public static double getFileOrFilesSize( String path, int sizeType )
	{
		double size = getSize( new File(path) );
		for( int i = 1; i < sizeType; i++ )
			size /= 1024;
		return Math.round( size * 100 ) / 100.0;
	}
	
	// A folder's size is the sum of all files under it.
	private static long getSize( File file )
	{
		if( !file.isDirectory() )
			return file.length();
		long size = 0;
		for( File f : file.listFiles() )
			size += getSize( f );
		return size;
	}
}
