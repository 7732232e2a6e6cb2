package com.rl.wbclient;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.rl.network.NetworkMgrService;

import java.util.Locale;

public class WBClientApplication extends Application {
	
	/**
	 * Read by SendFileProcessActivity to choose the default action; nothing sets it.
	 */
	public static boolean m_bWBOpen = false;
	
	private static WBClientApplication m_instance = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		m_instance = this;
		startService(new Intent(this, NetworkMgrService.class));
	}
	
	/**
	 * Applies the device's current locale to the app's resources; called before a screen inflates.
	 */
	public static void updateLocalLanguage()
	{
		Resources resources = m_instance.getResources();
		Configuration config = resources.getConfiguration();
		config.setLocale(Locale.getDefault());
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
