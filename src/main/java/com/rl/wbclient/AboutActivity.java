/*
 * Shows the about screen. It applies the app fonts, sizes two images from the screen width while
 * keeping each image's aspect ratio, pins them in a RelativeLayout, and closes on the title back
 * button.
 */
package com.rl.wbclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rl.fontmanager.FontManager;
import com.rl.uitools.ViewUtil;
import com.rl.uitools.mutichooser.util.ThumbnailTool;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, so whatever language it sets is in place
		// before the layout is inflated.
		WBClientApplication.updateLocalLanguage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ViewGroup rootView = (ViewGroup)ViewUtil.getRootView(this, R.id.total_layout);
		FontManager.changeFonts(rootView, this, FontManager.m_FZZYTypeFace);
		TextView appversionView = (TextView) findViewById(R.id.app_version);
		TextView releasedateView = (TextView) findViewById(R.id.release_date);
		TextView teamView = (TextView) findViewById(R.id.team);
		FontManager.changeFonts(appversionView,FontManager.m_ArialTypeFace);
		FontManager.changeFonts(releasedateView,FontManager.m_ArialTypeFace);
		FontManager.changeFonts(teamView, FontManager.m_ArialTypeFace);
		

		// The screen width in pixels sets the size of both images below.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		FontManager.InitFonts(this);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		ThumbnailTool.GetImageSizeOption(this, R.drawable.welcome_whileboard, opts);
		
		BitmapFactory.Options opts2 = new BitmapFactory.Options();
		ThumbnailTool.GetImageSizeOption(this, R.drawable.welcome_whileboard_bottom, opts2);

		// The logo takes 80% and the bottom image 60% of the screen width. Each height keeps the
		// source ratio, using the outWidth and outHeight held in the options after the
		// ThumbnailTool calls. Example: a 1080-pixel screen gives a logo width of 864, and a 500
		// by 250 image gives a height of 250 * 864 / 500 = 432.
		double width = dm.widthPixels * 0.8;
		double width2 = dm.widthPixels * 0.6;
		double height = opts.outHeight * width/opts.outWidth;
		double height2 = opts2.outHeight * width2/opts2.outWidth;

		ImageView welcomeView = (ImageView) findViewById(R.id.welcome_logo);
		ImageView welcomeViewBottom = (ImageView) findViewById(R.id.welcome_bottom);
		
		// The double sizes are cut to whole pixels. The logo sits above centerText_view and is
		// centred horizontally.
		RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams((int)width, (int)height);
		ps.addRule(RelativeLayout.ABOVE, R.id.centerText_view);
		ps.addRule(RelativeLayout.CENTER_HORIZONTAL);
		welcomeView.setLayoutParams(ps);

		RelativeLayout.LayoutParams ps2 = new RelativeLayout.LayoutParams((int)width2, (int)height2);
		ps2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ps2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Margins in LayoutParams are raw pixels, so this 10-pixel gap does not scale with screen
		// density.
		ps2.bottomMargin = 10;
		welcomeViewBottom.setLayoutParams(ps2);
		

		Button btn = (Button)findViewById(R.id.title_back_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				finish();
			}
		});
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
