/*
 * Holds one queued upload: its key for the queue and broadcasts, plus the path, file name, user,
 * action and override flag for the request.
 */
package com.rl.network;

public class NetworkData 
{
	public NetworkData(String strkey, String path, String filename, String username, String action, boolean override)
	{
		strKey 		= strkey;
		strPath 	= path;
		strFileName = filename;
		strUsername = username;
		strAction = action;
		bOverride	= override;
	}
	
	String strKey = "";
	String strPath = "";
	String strFileName = "";
	String strUsername = "";
	String strAction = ProtocolMessage.ACTION_TYPE_NONE;
	boolean bOverride = false;
}
