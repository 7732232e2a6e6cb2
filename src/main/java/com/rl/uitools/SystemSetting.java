package com.rl.uitools;

import android.os.Environment;

import java.io.File;

public class SystemSetting {
	
	// Name of the connected PC, shown at the bottom of the screens.
	public static String ConnectedServerName = "";
	
	// TCP port of the PC program.
	public static int ServerPort = 8899;
	
	/**
	 * Folder for captures on external storage, ending with '/'; created when missing.
	 */
	public static String getDataCachePath()
	{
		String path = Environment.getExternalStorageDirectory() + "/WBClient/";
		new File(path).mkdirs();
		return path;
	}
}
