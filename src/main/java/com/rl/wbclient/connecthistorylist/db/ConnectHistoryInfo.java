/*
 * Plain holder for one saved connection: row id, display name and address. MainActivity builds new
 * ones with the address as both name and IP.
 */
package com.rl.wbclient.connecthistorylist.db;

/**
 * One row of the connectHistoryInfo table.
 */
public class ConnectHistoryInfo {
	/**
	 * Set through set_id but has no getter here.
	 */
	private int _id;
	private String serverName;
	private String serverIp;
	
	public void set_id( int _id )
	{
		this._id = _id;
	}
	
	public String getServerName()
	{
		return serverName;
	}
	
	public void setServerName( String serverName )
	{
		this.serverName = serverName;
	}
	
	public String getServerIp()
	{
		return serverIp;
	}
	
	public void setServerIp( String serverIp )
	{
		this.serverIp = serverIp;
	}
}
