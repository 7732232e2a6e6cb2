/*
 * Shows a startup screen that scales in, sizes its two images to the screen width, and after two
 * seconds opens MainActivity and closes itself. The delayed start is posted on m_handler, and
 * onDestroy clears that handler so a screen closed early starts nothing.
 */
package com.rl.wbclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rl.fontmanager.FontManager;
import com.rl.uitools.mutichooser.util.ThumbnailTool;

public class SplashActivity extends Activity {


	/**
	 * Duration of wait *
	 */
	private static final long SPLASH_DELAY_MILLIS = 2000;
	private Handler m_handler = new Handler();

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WBClientApplication.updateLocalLanguage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup_splash);
		// Grows the root view from 10% to full size about its own center over 500 ms.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, 
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
        scaleAnimation.setDuration(500); 

		View layout = findViewById(R.id.rl_splash_root);
		layout.startAnimation(scaleAnimation);
				
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		FontManager.InitFonts(this);
		
		BitmapFactory.Options opts = new BitmapFactory.Options();  
		// The outWidth and outHeight read below come from these two options objects.
		ThumbnailTool.GetImageSizeOption(this,R.drawable.welcome_whileboard, opts);
		BitmapFactory.Options optsbottom = new BitmapFactory.Options();  
		ThumbnailTool.GetImageSizeOption(this,R.drawable.welcome_whileboard_bottom, optsbottom);  
		

		
		// The logo spans 80% and the bottom image 60% of the screen width, with heights scaled to
		// keep each image's aspect ratio. Example: a 1080 px screen and a 400x200 logo give 864 px
		// wide and 200 * 864 / 400 = 432 px high.
		double newwidth = dm.widthPixels*0.8;
		double newwidthbottom = dm.widthPixels*0.6;
		double newheight = (opts.outHeight*newwidth)/opts.outWidth;
		double newheightbottom = (optsbottom.outHeight*newwidthbottom)/optsbottom.outWidth;
		
		ImageView imageView = (ImageView)findViewById(R.id.welcome_logo);
		ImageView imageViewBottom = (ImageView)findViewById(R.id.welcome_bottom);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)newwidth, (int)newheight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(lp);  
        
        RelativeLayout.LayoutParams lpbottom = new RelativeLayout.LayoutParams((int)newwidthbottom, (int)newheightbottom);  
        // The bottom image is centered horizontally and sits 10 px above the bottom edge.
        lpbottom.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpbottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  
        lpbottom.bottomMargin = 10;
        imageViewBottom.setLayoutParams(lpbottom);  
		
		// Runs goHome on this thread's looper after 2000 ms, unless the screen is destroyed first.
		m_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// This method will be executed once the timer is over
				// Start your app main activity

				goHome();				
			}
		}, SPLASH_DELAY_MILLIS);

	}
	
	@Override
	protected void onDestroy() {
		// Passing null removes every pending callback and message on this handler, including the
		// delayed goHome.
		m_handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * finish after startActivity takes the splash off the back stack, so Back from the main screen
	 * does not return here.
	 */
	private void goHome() {
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);

		finish();
	}



}
