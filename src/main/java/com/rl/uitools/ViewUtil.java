/*
 * Static helpers that find the root view of an activity or dialog from one of its views, and show
 * a server name in an activity's bottom_title text view using the Arial typeface.
 */
package com.rl.uitools;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.rl.fontmanager.FontManager;
import com.rl.wbclient.R;

public class ViewUtil {
	
	/**
	 * The id must exist in the window; otherwise findViewById returns null and the getRootView
	 * call fails.
	 */
	public static View getRootView(Activity context, final int nViewID) {
		// return the root of this view
		return context.findViewById(nViewID).getRootView();
	}
	
	public static View getRootView(Dialog context, final int nViewID) {
		// return the root of this view
		return context.findViewById(nViewID).getRootView();
	}
	
	public static void UpdateConnectedServerText( Activity context, String serverName )
	{
		TextView text = (TextView)context.findViewById( R.id.bottom_title );
		// Activities without that view are left unchanged.
		if( text != null )
		{
			FontManager.changeFonts( text, FontManager.m_ArialTypeFace );
			text.setText( serverName );
		}
	}
}
