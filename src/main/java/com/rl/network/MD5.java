/*
 * Computes a file's MD5 digest by reading it in 64 KiB chunks and formatting the 16 digest bytes
 * as hex text.
 */
package com.rl.network;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {
	
	/**
	 * The file's MD5 as 32 lowercase hex digits.
	 */
	public static String md5sum( String path ) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(path);
		byte[] buf = new byte[65536];
		int len;
		while( (len = in.read(buf)) > 0 )
			md.update(buf, 0, len);
		in.close();
		StringBuilder sb = new StringBuilder();
		for( byte b : md.digest() )
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
