/*
 * Uploads one file chosen by an earlier screen, shows its progress, and decides where to go when
 * the upload ends. onCreate reads the path from the "send_file_path" extra, fills the path and
 * size labels and preselects an action type. The start button passes the path, the bare file name,
 * the Wi-Fi MAC address and that action type to NetworkMgrService.UploadFile. Progress, success
 * and failure arrive as messages on the handler returned by GetMessageHandle, which updates the
 * bar and labels, reopens the action choice on failure, or opens the pen or remote screen on
 * success. m_bSending is shared by the button, the back key and the failure path, and decides
 * whether leaving must first cancel the upload.
 */
package com.rl.wbclient;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rl.fontmanager.FontManager;
import com.rl.network.NetworkMgrService;
import com.rl.uitools.FileSizeUtil;
import com.rl.uitools.MessageDialog;
import com.rl.uitools.MessageDialogListener;
import com.rl.uitools.SystemSetting;
import com.rl.uitools.ViewUtil;
import com.rl.wblient.receiver.WbClientReceiver;

import java.text.DecimalFormat;

public class SendFileProcessActivity extends Activity
{
	/**
	 * Extensions are compared without case against the text after the last dot; a match after a
	 * successful Import or Open opens the pen screen.
	 */
	final String[] officeType = {"doc","docx","ppt","pptx","xls","xlsx","rlf"};
    /**
     * Media extensions checked after an Import; a match opens the remote-control screen.
     */
    final String[] mediaType = {"swf","flv","mp3","wav","mid","asf","avi","mpg","wmv","mp4"};
	/**
	 * Larger media list used after an Open; it holds every Import entry and adds wma, rm, rmvb,
	 * mov, mkv and mpeg.
	 */
	final String[] mediaTypeAll = {"swf","flv","mp3","wav","mid","asf","avi","mpg","wmv","wma","rm","rmvb","mpg","mp4","mov","mkv","mpeg"};
	/**
	 * True from a start click whose UploadFile call returned true until the next toggle or a
	 * failure; it selects cancel-with-confirmation over a plain close.
	 */
	boolean m_bSending = false;
	String m_sendFilepath = "";
	/**
	 * File size in MB as shown next to the path; progress multiplies it by the reported fraction
	 * to get the MB sent.
	 */
	double m_sendFileSize = 0.00;
	/**
	 * m_preMillis and m_preUploadSize hold the time and MB of the last progress message, so speed
	 * is measured between consecutive messages.
	 */
	long m_preMillis=0;
	double m_preUploadSize = 0.00;
	/**
	 * Time of the last label refresh, used to limit the sent and speed labels to one update per
	 * 700 ms.
	 */
	long m_preUpdateUIMillis=0;
	
	/**
	 * Values of msg.what handled by myHandler.
	 */
	static public final int UPLOAD_SUCCESS = 222;
	static public final int UPLOAD_FAIL = 333;
	static public final int UPLOAD_PROCESS = 444;
	
	WbClientReceiver myReceiver = null;
	WbClientReceiver myReceiver2 = null;
	/**
	 * One of "Open", "Import", "Folder" or "None", set from the radio group; sent with the upload
	 * and read on success to choose the next screen.
	 */
	String m_ActionType = "None";

	public Handler GetMessageHandle() {
		return myHandler;
	}

	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				// On success the screen closes in every case; Import or Open may first start a
				// follow-up screen chosen by extension.
				case UPLOAD_SUCCESS:
				{
					if(m_ActionType == "Import" || m_ActionType == "Open")
					{
						if(m_sendFilepath.length()>0)
						{
							String dot = getFileDot(m_sendFilepath);
							boolean bEnter = false;
							{
								for(int i=0;i<officeType.length;i++)
								{//如果是课件，则进入画笔
									if(dot.compareToIgnoreCase(officeType[i])==0)
									{
										Intent intent = new Intent();
										intent.setClass(SendFileProcessActivity.this, PenActivity.class);
										startActivity(intent);
										finish();
										bEnter = true;
										break;
									}
								}
							}
							
							// Reached only when no office extension matched; the media list used
							// depends on whether the action was Open or Import.
							if(!bEnter)
							{
								if(m_ActionType == "Open")
								{
									for(int i=0;i<mediaTypeAll.length;i++)
									{//如果是媒体文件，则进入遥控界面
										if(dot.compareToIgnoreCase(mediaTypeAll[i])==0)
										{
											Intent intent = new Intent();
											intent.setClass(SendFileProcessActivity.this, RemoterActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);	
											finish();
											break;
										}
									}
								}else
								{
									for(int i=0;i<mediaType.length;i++)
									{//如果是媒体文件，则进入遥控界面
										if(dot.compareToIgnoreCase(mediaType[i])==0)
										{
											Intent intent = new Intent();
											intent.setClass(SendFileProcessActivity.this, RemoterActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);	
											finish();
											break;
										}
									}	
								}
								
							}							
						}
					}	
					
					// Also runs after a branch above has already called finish, so a success with
					// no matching extension, or with Folder or None, just closes.
					finish();
				}
					break;
				case UPLOAD_FAIL:
					// Lets the user pick the action again before retrying; the button starts a new
					// upload.
					EnableRadioButton(true);
					m_bSending = false;
					((Button) findViewById(R.id.btn_cancelsend)).setText(getResources().getString(R.string.start_send));
					MessageDialog dlg = new MessageDialog(getResources().getString(R.string.message_dialog_tips),getResources().getString(R.string.send_interrupt),MessageDialog.ID_OK);
					dlg.setListener(new MessageDialogListener(){
						@Override
						public void onItemClick(int nIndex) {
							// Only OK closes the screen; any other choice leaves it open.
							if(nIndex == MessageDialog.ID_OK)
								finish();
						}
						
					});
					dlg.show(getFragmentManager(), "warning");
					break;
				// arg1 and arg2 are the current and total amounts; only their ratio is used.
				case UPLOAD_PROCESS:
					long curMillis = System.currentTimeMillis();
					long upload_s = (curMillis - m_preMillis);
					int currentSize = msg.arg1;
					int totalSize = msg.arg2;
					// Example: a 10 MB file with arg1 50 and arg2 100 gives 0.5, so 5.00 MB and
					// 50.0% are shown; if the previous message was at 4.5 MB 500 ms earlier, (5.0
					// - 4.5) * 1024 = 512 KB and 1000 * 512 / 500 = 1024 KB/s.
					double percent = (double) currentSize / (double) totalSize;
					double currentSizeMB = m_sendFileSize * percent;	// MB
					percent *= 100;
					double upload_size = (currentSizeMB - m_preUploadSize) * 1024;//KB
					double speed = 1000 * upload_size / upload_s;
					
					DecimalFormat df = new DecimalFormat("##0.00");
					DecimalFormat df2 = new DecimalFormat("##0.0");
					// refresh the text at most once every 0.7s
					if (curMillis - m_preUpdateUIMillis > 700) {
						
						TextView textSended = (TextView) findViewById(R.id.sended_value);
						TextView textSendSpeed = (TextView) findViewById(R.id.sendspeed_value);
						textSended.setText(df.format(currentSizeMB) + "MB/" + df2.format(percent)+"%");
						textSendSpeed.setText(df.format(speed) + "KB/s");
						m_preUpdateUIMillis = curMillis;
					}
					// The bar is updated on every message, unlike the throttled labels, with the
					// percent truncated to an int.
					ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar); 
					progressBar.setProgress((int)percent);
					
					// Stored on every message, even when the labels were not refreshed, so the
					// shown speed covers only the last interval.
					m_preMillis = curMillis;
					m_preUploadSize = currentSizeMB;
					break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * While sending, ask before leaving. Confirming (Yes) cancels the upload and closes; when
	 * idle, just close.
	 */
	void Cancel_Send() {
		if (m_bSending) {
			MessageDialog dlg = new MessageDialog(
					getResources().getString(R.string.message_dialog_tips),
					getResources().getString(R.string.tip_cancel_sending), MessageDialog.ID_YES | MessageDialog.ID_NO);
			dlg.setListener(new MessageDialogListener(){
				@Override
				public void onItemClick(int nIndex) {
					if(nIndex == MessageDialog.ID_YES)
					{
						// Same tag as the start button's UploadFile call, naming which upload to
						// stop.
						NetworkMgrService.getNetworkMgrInstance().CancelUpload(
								"WbClientReceiver_upload_file");
						finish();
					}
				}
				
			});
			dlg.show(getFragmentManager(), "warning");
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Runs before setContentView, so any locale it sets is in place when the layout's strings
		// load.
		WBClientApplication.updateLocalLanguage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendfileprocess);

		ViewGroup rootView = (ViewGroup) ViewUtil.getRootView(this,R.id.total_layout);
		FontManager.changeFonts(rootView, this,FontManager.m_FZZYTypeFace);
		ViewGroup relative_sendinfo_layout = (ViewGroup) ViewUtil.getRootView(this,R.id.relative_sendinfo_layout);
		// The send-info block gets Arial after the whole tree received the other typeface, so its
		// values are shown in Arial.
		FontManager.changeFonts(relative_sendinfo_layout, this,FontManager.m_ArialTypeFace);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		TextView textPath = (TextView)findViewById(R.id.filepath_value);
		TextView textSize = (TextView)findViewById(R.id.filesize_value);
		TextView textSended = (TextView)findViewById(R.id.sended_value);
		TextView textSendSpeed = (TextView)findViewById(R.id.sendspeed_value);		
		// Without extras the path stays empty and the size stays 0.
		if(bundle != null)
		{
			m_sendFilepath = bundle.getString("send_file_path");
			textPath.setText(m_sendFilepath);
			m_sendFileSize = FileSizeUtil.getFileOrFilesSize(m_sendFilepath, 3);
			textSize.setText(String.valueOf(m_sendFileSize) + "MB");
		}

		Button btn = (Button) findViewById(R.id.title_back_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Cancel_Send();
			}
		});
		
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar); 
		progressBar.setProgress(0);
		
		RadioGroup group = (RadioGroup)this.findViewById(R.id.radioGroup);
		// Default action is Import when WBClientApplication.m_bWBOpen is set, otherwise Open; it
		// is checked before the listener is attached, so the listener does not run for this
		// default.
		if(WBClientApplication.m_bWBOpen)
		{
			group.check(R.id.radioButton2);
			m_ActionType = "Import";
		}
		else
		{
			group.check(R.id.radioButton1);
			m_ActionType = "Open";
		}
		
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) 
				{
						//获取变更后的选中项的ID  
						int radioButtonId = group.getCheckedRadioButtonId();
						if(radioButtonId == R.id.radioButton1)
						{
							m_ActionType = "Open";
						}else if(radioButtonId == R.id.radioButton2)
						{
							m_ActionType = "Import";
						}else if(radioButtonId == R.id.radioButton3)
						{
							m_ActionType = "Folder";
						}else if(radioButtonId == R.id.radioButton4)
						{
							m_ActionType = "None";
						}
				}  
		});	
		
		final Button btnCancel = (Button) findViewById(R.id.btn_cancelsend);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				NetworkMgrService mNetworkMgr = NetworkMgrService.getNetworkMgrInstance();		
				WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				// The Wi-Fi MAC address is sent as the user name.
				String userName = info.getMacAddress();
				String fileName = ReconstructFileName(m_sendFilepath);
			
				boolean bSuccess = mNetworkMgr.UploadFile("WbClientReceiver_upload_file", 
											m_sendFilepath, fileName, userName, m_ActionType,false);
				// The button text, the radio lock and m_bSending change only when UploadFile
				// returns true; on false the screen stays as it was.
				if(bSuccess)
				{
					if (!m_bSending) {
						// send
						EnableRadioButton(false);
						// Seeds the timing baseline so the first progress message measures speed
						// from this click.
						long curMillis = System.currentTimeMillis();
						m_preMillis = curMillis;
						
						btnCancel.setText(getResources().getString(R.string.cancel_send));
					} else {
						// cancel sending file;
						EnableRadioButton(true);
						btnCancel.setText(getResources().getString(R.string.start_send));
						mNetworkMgr.CancelUpload("WbClientReceiver_upload_file");
						finish();
					}
					m_bSending = m_bSending ==false? true:false;
				}

			}
		});
			
		ViewUtil.UpdateConnectedServerText(this,SystemSetting.ConnectedServerName);
	    
		// Receivers for the upload and network broadcast actions; onResume registers again passing
		// the current references, and onDestroy unregisters both.
		myReceiver = WbClientReceiver.RegisterReceiver(this, myReceiver,"com.rl.networkmgr_upload" );
		myReceiver2 = WbClientReceiver.RegisterReceiver(this, myReceiver2,"com.rl.networkmgr_network" );
	}
	
	/**
	 * Locks the action choice while sending so the type sent with the upload cannot change under
	 * it; a failure unlocks it.
	 */
	void EnableRadioButton(boolean bEnable)
	{
		RadioButton btn1 = (RadioButton)findViewById(R.id.radioButton1);
		RadioButton btn2 = (RadioButton)findViewById(R.id.radioButton2);
		RadioButton btn3 = (RadioButton)findViewById(R.id.radioButton3);
		RadioButton btn4 = (RadioButton)findViewById(R.id.radioButton4);
		
		btn1.setEnabled(bEnable);
		btn2.setEnabled(bEnable);
		btn3.setEnabled(bEnable);
		btn4.setEnabled(bEnable);
	}
	@Override
	protected void onResume() {
		super.onResume();
		myReceiver = WbClientReceiver.RegisterReceiver(this, myReceiver,"com.rl.networkmgr_upload" );
		myReceiver2 = WbClientReceiver.RegisterReceiver(this, myReceiver2,"com.rl.networkmgr_network" );
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		unregisterReceiver(myReceiver2);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Keeps the text after the last '/'; with no slash lastIndexOf gives -1 and the whole path is
	 * returned. Example: "/sdcard/a/b.mp4" gives "b.mp4".
	 */
	String ReconstructFileName(String filePath)
	{
		int index = filePath.lastIndexOf("/");
		return filePath.substring(index+1, filePath.length());
	}
	
	/**
	 * Keeps the text after the last '.', so "clip.MP4" gives "MP4", which the case-insensitive
	 * compare matches to "mp4"; with no dot the whole path is returned.
	 */
	String getFileDot(String filePath)
	{
		int dot_index = filePath.lastIndexOf(".");
		return filePath.substring(dot_index+1, filePath.length());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back goes through Cancel_Send, which closes at once when idle and otherwise only after
		// Yes.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			Cancel_Send();
		}		

		return false;
	}
}
