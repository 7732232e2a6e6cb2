/*
 * A static, process-wide queue of upload tasks held in a Vector. The head is the next task
 * NetworkMgrService uploads, and it stays queued until DelNetworkTask removes it by key.
 */
package com.rl.network;

import java.io.File;
import java.util.Vector;

public class NetworkTask 
{
	private static Vector<NetworkData> listNetworkData	= new Vector<NetworkData>();
	
	/**
	 * Queues nothing and returns false when the path does not exist. A key already queued is moved
	 * to the front with its old data; otherwise the new task goes to the front when bAtFirst is
	 * set, or to the back.
	 */
	public static boolean AddNetworkTask(String strKey, String strPath, String strFileName, String strUsername, String strAction, boolean bOverride, boolean bAtFirst)
	{
		File file = new File(strPath);
		if( file.exists() )
		{
			for(int i=0; i<listNetworkData.size(); i++)
			{
				NetworkData tmpdata = listNetworkData.get(i);
				if( tmpdata.strKey == strKey )
				{
					listNetworkData.remove(i);
					listNetworkData.add(0, tmpdata);
					return true;
				}
			}
			NetworkData data = new NetworkData(strKey, strPath, strFileName, strUsername, strAction, bOverride);
			if( bAtFirst )
			{
				listNetworkData.add(0, data);
			} else {
				listNetworkData.add(data);
			}
			return true;
		}
	    return false;
	}
	
	public static void NetworkFirst(String strKey)
	{
		for(int i=0; i<listNetworkData.size(); i++)
		{
			NetworkData tmpdata = listNetworkData.get(i);
			if( tmpdata.strKey == strKey )
			{
				listNetworkData.remove(i);
				listNetworkData.add(0, tmpdata);
				break;
			}
		}
	}
	
	public static void DelNetworkTask(String strKey)
	{
		for(int i=0; i<listNetworkData.size(); i++)
		{
			NetworkData tmpdata = listNetworkData.get(i);
			if( tmpdata.strKey == strKey )
			{
				listNetworkData.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Moves the head to the back, so another task comes next.
	 */
	public static void StopNetworkTask()
	{
		if( listNetworkData.size() > 0 )
		{
			NetworkData tmpdata = listNetworkData.get(0);
			listNetworkData.remove(0);
			listNetworkData.add(tmpdata);
		}
	}
	
	/**
	 * Reads the head without removing it; null when the queue is empty.
	 */
	public static NetworkData GetTask()
	{
		return listNetworkData.size() == 0 ? null : listNetworkData.get(0);
	}
}
