/*
 * Turns network service broadcasts into UI actions for the activity that registered the receiver.
 * Upload broadcasts ("com.rl.networkmgr_upload") become Handler messages for a
 * SendFileProcessActivity. "com.rl.networkmgr_network" broadcasts send the app back to
 * MainActivity with a connect_fail flag and finish the current activity. Both paths cast the
 * receiving context, so the receiver must be registered from an activity, and for uploads from a
 * SendFileProcessActivity. RegisterReceiver creates and registers an instance only when the caller
 * passes null, so activities can call it repeatedly with their stored field.
 */
package com.rl.wblient.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rl.wbclient.MainActivity;
import com.rl.wbclient.SendFileProcessActivity;

public class WbClientReceiver extends BroadcastReceiver {

	// 用于标记SendFileProcessActivity接受Receiver的键
	public static final String UPLOADFILE_KEY = "WbClientReceiver_upload_file";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// 得到intent的内容
		if(intent != null)
		{
			String ActionString = intent.getAction();
			
			// compareTo == 0 is an exact string match. An action other than the two handled here
			// is ignored.
			if(ActionString.compareTo("com.rl.networkmgr_upload") == 0)
			{
				SendFileProcessActivity act = (SendFileProcessActivity)context;
				Handler myHandler = act.GetMessageHandle();	
				 
				// 判断strKey
				String strKey = intent.getExtras().getString("network_task_key");
			
				// 看该消息是否有异常字段, 有的话，提示连接异常
				String result = intent.getExtras().getString("network_result");
				// "OK" posts UPLOAD_SUCCESS and "UserCancel" posts nothing. Any other result posts
				// UPLOAD_FAIL, and a missing result means a progress update.
				if(result != null && result.compareTo("OK") == 0)
				{
					// 文件传输完成
					Message message = new Message();
		        	message.what = SendFileProcessActivity.UPLOAD_SUCCESS;
		        	myHandler.sendMessage(message);
				}
				else if (result != null && result.compareTo("UserCancel") == 0)
				{
					// 用户主动退出，忽略掉这个消息
				}
				else if (result != null)
				{
					// 文件传输异常结束
					Message message = new Message();
		        	message.what = SendFileProcessActivity.UPLOAD_FAIL;
		        	myHandler.sendMessage(message);
				}
				else
				{
					// 判断字段内容
					String strTotalSize = intent.getExtras().getString("network_task_total_size");
					
					// 判断字段内容
					String strCurrentSize = intent.getExtras().getString("network_task_current_size");
					
					// Progress is posted only when key, total and current size are all present.
					// UPLOAD_PROCESS carries current in arg1 and total in arg2.
					if(strKey != null && strTotalSize != null && strCurrentSize != null)
					{
						// Sizes arrive as decimal strings, and Integer.valueOf throws
						// NumberFormatException on a non-numeric value. They must also fit in an
						// int because Message arguments are ints. Example: current "512" with
						// total "2048" posts 512 and 2048.
						int currentSize = Integer.valueOf(strCurrentSize);
						int totalSize = Integer.valueOf(strTotalSize);
						
						// 文件传输进度更新
						Message message = new Message();
			        	message.what = SendFileProcessActivity.UPLOAD_PROCESS;
			        	message.arg1 = currentSize; 
			        	message.arg2 = totalSize; 
			        	myHandler.sendMessage(message);
					}
				}
			}
			else if(ActionString.compareTo("com.rl.networkmgr_network") == 0)
			{
				//服务器发送有消息. 其他事件，比如网络连接不上，等等...
				// 关闭当前画面
				
				// 回到主画面，直到总的MainActivity
				Intent mainIntent = new Intent();
				mainIntent.setClass(context, MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing MainActivity in
				// the task, so the user returns to it rather than to a new copy stacked on top.
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putInt("connect_fail", 1);
				mainIntent.putExtras(bundle);
				context.startActivity(mainIntent); 
	    		Activity act = (Activity)context;
	    		act.finish();
			}
		}
	}
	
	public static WbClientReceiver RegisterReceiver(Context context, WbClientReceiver receiver, String filterString)
	{
		// A receiver that is not null is returned unchanged and is not registered again, so
		// passing the same field twice registers it only once.
		if (receiver == null) {
			receiver = new WbClientReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(filterString);
			context.registerReceiver(receiver, filter);
		}
		
		return receiver;
	}	
}
