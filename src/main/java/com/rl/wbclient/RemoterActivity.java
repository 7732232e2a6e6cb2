/*
 * Shows a remote-control screen where each button sends one fixed media or volume command string,
 * with an empty argument, through the shared NetworkMgrService instance. onCreate applies the
 * local language before inflating the layout and sets fonts. It then wires the buttons, shows the
 * connected server name and registers a WbClientReceiver for the "com.rl.networkmgr_network"
 * action. onResume passes the current receiver back to RegisterReceiver, and onDestroy unregisters
 * it.
 */
package com.rl.wbclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.rl.fontmanager.FontManager;
import com.rl.network.NetworkMgrService;
import com.rl.uitools.SystemSetting;
import com.rl.uitools.ViewUtil;
import com.rl.wblient.receiver.WbClientReceiver;

public class RemoterActivity extends Activity {
	/**
	 * Holds whatever RegisterReceiver returns. It is passed back in on each call so the helper
	 * sees the current instance, and it is the object onDestroy unregisters.
	 */
	WbClientReceiver	myReceiver = null;	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Runs before setContentView, so the layout is inflated only after the language has been
    	// updated.
    	WBClientApplication.updateLocalLanguage();	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remoter);
		ViewGroup allLayout = (ViewGroup) ViewUtil.getRootView(this, R.id.total_layout);		
		// Applies the FZZY typeface to every view under total_layout in one call.
		FontManager.changeFonts(allLayout, this, FontManager.m_FZZYTypeFace);			
    	
		Button btn = (Button)findViewById(R.id.title_back_btn);
		btn.setOnClickListener( new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Closes the screen without setting a result.
				finish();
			} 
		} );
		Button btnPlay = (Button)findViewById(R.id.play_pause);
		btnPlay.setOnClickListener( new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Every command here goes out with an empty second argument, and no reply is
				// handled in this activity.
				NetworkMgrService.getNetworkMgrInstance().SendCommand("PlayMedia", "");
			} 
		} );
		Button btnStop = (Button)findViewById(R.id.stop);
		btnStop.setOnClickListener( new OnClickListener() 
		{
			public void onClick(View v) 
			{
				NetworkMgrService.getNetworkMgrInstance().SendCommand("StopMedia", "");
			} 
		} );
		Button btnPre = (Button)findViewById(R.id.pre_step);
		btnPre.setOnClickListener( new OnClickListener() 
		{
			public void onClick(View v) 
			{
				NetworkMgrService.getNetworkMgrInstance().SendCommand("PrevMedia", "");
			} 
		} );
		Button btnNext = (Button)findViewById(R.id.next_step);
		btnNext.setOnClickListener( new OnClickListener() 
		{
			public void onClick(View v) 
			{
				NetworkMgrService.getNetworkMgrInstance().SendCommand("NextMedia", "");
			} 
		} );	
		Button btnVolumeUp = (Button)findViewById(R.id.volume_up);
		btnVolumeUp.setOnClickListener( new OnClickListener() 
		{
			public void onClick(View v) 
			{
				NetworkMgrService.getNetworkMgrInstance().SendCommand("VolumeUp", "");
			} 
		} );	
		Button btnVolumeDown = (Button)findViewById(R.id.volume_down);
		btnVolumeDown.setOnClickListener( new OnClickListener() 
		{
			public void onClick(View v) 
			{
				NetworkMgrService.getNetworkMgrInstance().SendCommand("VolumeDown", "");
			} 
		} );	
		Button btnVolumeMute = (Button)findViewById(R.id.volume_mute);
		btnVolumeMute.setOnClickListener( new OnClickListener() 
		{
			public void onClick(View v) 
			{
				NetworkMgrService.getNetworkMgrInstance().SendCommand("VolumeMute", "");
			} 
		} );	
		
		// Shows which server the commands will reach, taken from the shared SystemSetting value.
		ViewUtil.UpdateConnectedServerText( this, SystemSetting.ConnectedServerName );		
		// On first creation myReceiver is still null when it is passed in.
		myReceiver = WbClientReceiver.RegisterReceiver( this, myReceiver, "com.rl.networkmgr_network" );
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		myReceiver = WbClientReceiver.RegisterReceiver( this, myReceiver, "com.rl.networkmgr_network" );
	}  
	
	@Override
	protected void onDestroy() {
		unregisterReceiver( myReceiver );
		super.onDestroy();
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only defers to the base class, because this screen starts no activities for a result.
    	super.onActivityResult(requestCode, resultCode, data);    	
    }	
}
