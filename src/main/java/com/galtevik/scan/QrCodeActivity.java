package com.galtevik.scan;

import android.app.Activity;
import android.os.Bundle;

import com.rl.wbclient.WBClientApplication;

public class QrCodeActivity extends Activity{
	public final static String SCAN_RESULT_PARAM = "scanResult";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so whatever it changes is already in place when the activity
		// is set up.
		WBClientApplication.updateLocalLanguage();
		super.onCreate(savedInstanceState);
	}
}
