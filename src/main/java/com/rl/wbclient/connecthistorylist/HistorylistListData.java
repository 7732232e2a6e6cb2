/*
 * Plain holder pairing a PC name with its IP; both start as empty strings.
 */
package com.rl.wbclient.connecthistorylist;

public class HistorylistListData {
	// PC名(用于在连接列表中显示)
	public String PCName;
	// IP地址(用于在画面中显示)
	public String IP;
	
	public HistorylistListData()
	{
		PCName = "";
		IP = "";
	}
}
