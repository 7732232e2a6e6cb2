/*
 * Settings screen with a back button and an About button. It shows the connected server's name and
 * registers WbClientReceiver for the "com.rl.networkmgr_network" action.
 */
package com.rl.wbclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rl.fontmanager.FontManager;
import com.rl.uitools.SystemSetting;
import com.rl.uitools.ViewUtil;
import com.rl.wblient.receiver.WbClientReceiver;

public class SettingActivity extends Activity {
	/**
	 * Holds whatever RegisterReceiver returns; each call passes the current value in and stores
	 * the result.
	 */
	WbClientReceiver myReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WBClientApplication.updateLocalLanguage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ViewGroup rootView = (ViewGroup)ViewUtil.getRootView(this, R.id.total_layout);
		FontManager.changeFonts(rootView, this, FontManager.m_FZZYTypeFace);
		Button btn = (Button)findViewById(R.id.title_back_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnAbout = (Button)findViewById(R.id.btn_about);
		btnAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
		// SystemSetting.ConnectedServerName is read once here, so a later change shows only when
		// the screen is created again.
		ViewUtil.UpdateConnectedServerText(this, SystemSetting.ConnectedServerName);
		myReceiver = WbClientReceiver.RegisterReceiver(this, myReceiver, "com.rl.networkmgr_network");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate on first start, so RegisterReceiver is called
		// twice at launch, the second time with the receiver from the first call.
		myReceiver = WbClientReceiver.RegisterReceiver(this, myReceiver, "com.rl.networkmgr_network");
	}
}
