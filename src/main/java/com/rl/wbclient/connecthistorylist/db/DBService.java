/*
 * Reads and writes connection history rows in the connectHistoryInfo table through DBHelper, using
 * the server IP as the lookup key. Each method fetches its own database handle from the helper and
 * runs one statement. The db field only holds the most recent handle. Values are passed as bind
 * arguments, not joined into the SQL text.
 */
package com.rl.wbclient.connecthistorylist.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBService {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	public DBService(Context context){
		helper = new DBHelper(context);
	}
	
    /** 
     * 往数据库添加连接历史 
     *  
     */  
    public void insertHistoryInfo(ConnectHistoryInfo Info) {   
        db = helper.getWritableDatabase();  
        // serverIp has no unique constraint, so inserting an IP that is already stored adds a
        // second row.
        db.execSQL("INSERT INTO connectHistoryInfo(serverName, serverIp) VALUEs(?,?)" ,  
                new Object[]{Info.getServerName(), Info.getServerIp()});  
        db.close();    
    }
    
    /** 
     * 获取指定IP的连接历史 
     * 
     */  
    public ConnectHistoryInfo queryHistoryInfo(String serverIp) {  
    	ConnectHistoryInfo Info = null;
        db = helper.getReadableDatabase();  
        Cursor cursor = db.rawQuery( "SELECT _id, serverName, serverIp  FROM connectHistoryInfo WHERE serverIp=?",  
                new String[]{serverIp});  
        // Only the first matching row is read, and null is returned when no row matches. If an IP
        // repeats, the order is left to SQLite because the query has no ORDER BY.
        if (cursor.moveToNext()){  
        	Info = new ConnectHistoryInfo();  
        	Info.set_id(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));  
        	Info.setServerName(cursor.getString(cursor.getColumnIndexOrThrow("serverName")));  
        	Info.setServerIp(cursor.getString(cursor.getColumnIndexOrThrow("serverIp")));  
        }    
        cursor.close();  
        db.close();  
        return Info;  
    }
    
    /** 
     * 获取所有连接历史 
     * 
     */  
    public List<ConnectHistoryInfo> queryHistoryInfo() {  
        db = helper.getReadableDatabase();  
        // The query has no ORDER BY, so the list follows SQLite's returned order. An empty table
        // yields an empty list, never null.
        Cursor cursor = db.rawQuery( "SELECT _id, serverName, serverIp FROM connectHistoryInfo ", null);  
        List<ConnectHistoryInfo> Infos = new ArrayList<ConnectHistoryInfo>();  
        while (cursor.moveToNext()){  
        	ConnectHistoryInfo Info = new ConnectHistoryInfo();  
        	Info.set_id(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));  
        	Info.setServerName(cursor.getString(cursor.getColumnIndexOrThrow("serverName")));  
        	Info.setServerIp(cursor.getString(cursor.getColumnIndexOrThrow("serverIp")));  
            Infos.add(Info);    
        }    
        cursor.close();  
        db.close();  
        return Infos;
    }
    
    /** 
     * 根据IP更新连接历史的服务器名 
     */  
    public void updateHistoryInfo(String serverIp, String serverName) {           
        db = helper.getWritableDatabase();  
        // Renames every row with this IP. An unknown IP changes nothing and raises no error.
        db.execSQL("UPDATE connectHistoryInfo SET serverName=? " +  
        		   "WHERE serverIp=? " ,  
                new Object[]{serverName, serverIp});  
        db.close();   

    }    
    
    /** 
     * 删除连接历史 
     * 
     */   
    public void deleteHistoryInfo(String serverIp) {  
        db = helper.getWritableDatabase();  
        // Removes every row with this IP; an unknown IP removes nothing.
        db.execSQL("DELETE FROM connectHistoryInfo where serverIp=?", new Object[]{serverIp});  
        db.close();
    }
    
    /**
     * 删除所有连接历史
     * 
     */
    public void deleteAllHistoryInfo() {
    	db = helper.getWritableDatabase();  
        // Clearing is done by dropping and recreating the table through onUpgrade, which ignores
        // the version numbers passed to it.
        helper.onUpgrade(db, 0, 0); 
    }
    
    /** 
     * 获取连接历史数据数量 
     * 
     */   
    public long getHistoryInfoCount() {  
        db = helper.getWritableDatabase();  
        // count(*) always returns exactly one row, so moveToFirst succeeds even on an empty table,
        // where the count is 0.
        Cursor cursor = db.rawQuery( "SELECT count(*) as num  FROM connectHistoryInfo", null);  
        cursor.moveToFirst();  
        long lCount = cursor.getInt(0);  
        cursor.close();  
        return lCount;  
    }
}
