/*
 * Loads two typefaces from the app's assets into shared static fields and applies a typeface
 * either to one TextView or to every TextView in a view tree. InitFonts has to run before the
 * fields are read, or callers pass null faces. Both tree overloads ignore their Activity or Dialog
 * argument and hand the root to setFonts, which walks the tree recursively.
 */
package com.rl.fontmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontManager {
	
	/**
	 * Both stay null until InitFonts; a null face leaves the views' default font.
	 */
	public static Typeface m_FZZYTypeFace = null;
	public static Typeface m_ArialTypeFace = null;
	
	public static void InitFonts( Context context )
	{
		m_FZZYTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/FZZY.ttf");
		m_ArialTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Arial.ttf");
	}
	
	public static void changeFonts( ViewGroup root, Activity act, Typeface face )
	{
		setFonts( root, face );
	}
	
	public static void changeFonts( ViewGroup root, Dialog dlg, Typeface face )
	{
		setFonts( root, face );
	}
	
	public static void changeFonts( TextView view, Typeface face )
	{
		view.setTypeface( face );
	}
	
	// Sets the face on every TextView (Button and EditText included) under root.
	private static void setFonts( ViewGroup root, Typeface face )
	{
		// A child that is a TextView is not searched further. Only non-TextView groups are
		// descended into, so depth is bounded by the layout's nesting.
		for( int i = 0; i < root.getChildCount(); i++ )
		{
			View v = root.getChildAt(i);
			// Button and EditText extend TextView, so they take the face here; other leaf views
			// such as ImageView are skipped.
			if( v instanceof TextView )
				((TextView)v).setTypeface( face );
			else if( v instanceof ViewGroup )
				setFonts( (ViewGroup)v, face );
		}
	}
}
