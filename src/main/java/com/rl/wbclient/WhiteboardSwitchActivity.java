/*
 * Screen that switches the server's display mode. Each of three buttons sends a RunUp command
 * carrying "desktop", "transparent" or "normal" through the shared network service, and the back
 * button closes the screen. On creation it applies the font, shows the connected server name and
 * registers a WbClientReceiver for "com.rl.networkmgr_network" broadcasts; that receiver returns
 * the user to MainActivity. The receiver is kept in a field so onResume reuses it and onDestroy
 * can unregister it.
 */
package com.rl.wbclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rl.fontmanager.FontManager;
import com.rl.network.NetworkMgrService;
import com.rl.uitools.SystemSetting;
import com.rl.uitools.ViewUtil;
import com.rl.wblient.receiver.WbClientReceiver;

public class WhiteboardSwitchActivity extends Activity
{
	// 声明用于接收Service网络事件的广播接收器
	WbClientReceiver myReceiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 应用语言更新
		WBClientApplication.updateLocalLanguage();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whiteboardswitch);
		
		// 修改画面字体
		ViewGroup mainView = (ViewGroup)ViewUtil.getRootView(this, R.id.total_layout);
		FontManager.changeFonts(mainView, this, FontManager.m_FZZYTypeFace);
		
		Button btn = (Button)findViewById(R.id.title_back_btn);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// 退回到前一个画面
				WhiteboardSwitchActivity.this.finish();
			}});
		
		Button btnDesktop = (Button)findViewById(R.id.btn_desktop);
		btnDesktop.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v)
			{
				// 发送服务端显示模式命令
				NetworkMgrService.getNetworkMgrInstance().SendCommand("RunUp", "desktop");
			}});
		
		Button btnTransparent = (Button)findViewById(R.id.btn_transparent);
		btnTransparent.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v)
			{
				NetworkMgrService.getNetworkMgrInstance().SendCommand("RunUp", "transparent");
			}});
		
		Button btnNormal = (Button)findViewById(R.id.btn_normal);
		btnNormal.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v)
			{
				NetworkMgrService.getNetworkMgrInstance().SendCommand("RunUp", "normal");
			}});
		
		// Shows the name stored in SystemSetting.ConnectedServerName through ViewUtil.
		ViewUtil.UpdateConnectedServerText(this, SystemSetting.ConnectedServerName);
		
		// 注册接收服务端事件广播消息的广播接收器
		myReceiver = WbClientReceiver.RegisterReceiver(this, myReceiver, "com.rl.networkmgr_network");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// RegisterReceiver creates and registers a receiver only when the field is null. onCreate
		// has already set the field, so this call returns the same instance without registering it
		// again.
		myReceiver = WbClientReceiver.RegisterReceiver(this, myReceiver, "com.rl.networkmgr_network");
	}

	@Override
	protected void onDestroy() {
		// Releases the receiver registered in onCreate, which relies on myReceiver having been set
		// there.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}	
}
