/*
 * Captures a photo or video through the camera, previews it, and hands its path to
 * SendFileProcessActivity for upload. takephoto and takevideo build a timestamped path in the data
 * cache, store it in m_tempPath and start the capture; onActivityResult copies it to
 * m_strMediaFilePath only on RESULT_OK, shows a thumbnail and the size, and swaps the capture page
 * for the send page. m_bTakePhoto records the last kind so Retake repeats it, and m_tempPath is
 * kept in the saved instance state so a capture returning to a recreated screen still finds its
 * path.
 */
package com.rl.wbclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.RoundedImageView;
import com.rl.fontmanager.FontManager;
import com.rl.uitools.FileSizeUtil;
import com.rl.uitools.Multimedia;
import com.rl.uitools.SystemSetting;
import com.rl.uitools.ViewUtil;
import com.rl.uitools.mutichooser.util.ThumbnailTool;
import com.rl.wblient.receiver.WbClientReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TakephotoActivity extends Activity {

	/**
	 * True for photo, false for video; set by the two capture buttons and read by Retake.
	 */
	boolean m_bTakePhoto = true;
	/**
	 * Empty until a capture returns OK; the send button shows a toast instead of proceeding while
	 * it is empty.
	 */
	String m_strMediaFilePath;
	/**
	 * Path handed to the camera for the pending capture; it becomes the media path only if the
	 * result is OK.
	 */
	String m_tempPath;
	MediaScannerConnection m_msc;

	WbClientReceiver myReceiver = null;
	/**
	 * Width and height bound in pixels passed to both thumbnail helpers.
	 */
	private static final int THUMBNAIL_HEIGHT = 500;
	private static final int THUMBNAIL_WIDTH = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		WBClientApplication.updateLocalLanguage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takephoto);
		m_strMediaFilePath = "";
		m_tempPath = "";
		// A capture still open in the camera app returns to the recreated screen.
		if (savedInstanceState != null)
			m_tempPath = savedInstanceState.getString("temp_path", "");
		
		ViewGroup rootView = (ViewGroup) ViewUtil.getRootView(this,R.id.total_layout);
		FontManager.changeFonts(rootView, this,FontManager.m_FZZYTypeFace);
		TextView FileSizeView = (TextView) findViewById(R.id.file_size_value);
		FontManager.changeFonts(FileSizeView, FontManager.m_ArialTypeFace);

		// The send page stays hidden until a capture succeeds.
		View sendPhotoLayout = findViewById(R.id.page_sendphoto);
		if (sendPhotoLayout != null) {
			sendPhotoLayout.setVisibility(View.GONE);
		}
		
		Button btn = (Button) findViewById(R.id.title_back_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnTakePhoto = (Button) findViewById(R.id.takephotoandsend);
		btnTakePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_bTakePhoto = true;
				takephoto();
			}
		});

		Button btnTakeVideo = (Button) findViewById(R.id.takevideoandsend);
		btnTakeVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_bTakePhoto = false;
				takevideo();
			}
		});
		
		Button btnTakeAgain = (Button) findViewById(R.id.re_take);
		btnTakeAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retake repeats the last kind with a new timestamped path rather than reusing
				// the previous one.
				if (m_bTakePhoto) {
					takephoto();
				} else {
					takevideo();
				}
			}
		});

		Button btnSendFile = (Button) findViewById(R.id.sendfile);
		btnSendFile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the path goes to the upload screen, which reads the size itself.
				if (m_strMediaFilePath.length() > 0) {
					Intent intent = new Intent();
					intent.setClass(TakephotoActivity.this,
							SendFileProcessActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("send_file_path", m_strMediaFilePath);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(TakephotoActivity.this,
							getResources().getString(R.string.no_choose_file),
							200).show();
				}

			}
		});
		
		ViewUtil.UpdateConnectedServerText(this,SystemSetting.ConnectedServerName);
		myReceiver = WbClientReceiver.RegisterReceiver(this, myReceiver,"com.rl.networkmgr_network" );

	}

	@Override
	protected void onResume() {
		super.onResume();
		myReceiver = WbClientReceiver.RegisterReceiver(this, myReceiver,"com.rl.networkmgr_network" );
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("temp_path", m_tempPath);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as a cancelled capture, changes nothing, and m_tempPath keeps the
		// unused path.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 5354:// 拍照
			{
				// Photo branch: the file is passed to Multimedia.updateMediaData as image/jpeg
				// before its thumbnail is read.
				m_strMediaFilePath = m_tempPath;
				
				Multimedia media = new Multimedia();
				media.updateMediaData(this, m_strMediaFilePath, "image/jpeg");
				
				Bitmap img = ThumbnailTool
						.getImageThumbnail(m_strMediaFilePath, THUMBNAIL_WIDTH,
								THUMBNAIL_HEIGHT);
				RoundedImageView imageView = (RoundedImageView) findViewById(R.id.imageView);
				if (imageView != null)
					imageView.setImageBitmap(img);

			}
				break;
			case 5356:// 录像
			{
				m_strMediaFilePath = m_tempPath;
				
				Multimedia media = new Multimedia();
				media.updateMediaData(this, m_strMediaFilePath, "video/mp4");
				
				// Video branch takes a MINI_KIND thumbnail bounded by the same 500 px limits.
				Bitmap img = ThumbnailTool.getVideoThumbnail(m_strMediaFilePath, THUMBNAIL_WIDTH,
						THUMBNAIL_HEIGHT,MediaStore.Video.Thumbnails.MINI_KIND);
				RoundedImageView imageView = (RoundedImageView) findViewById(R.id.imageView);
				if (imageView != null)
					imageView.setImageBitmap(img);
				}
				break;
			default:
				break;
			}

			// Runs for any OK result, including request codes neither case matches, so the pages
			// swap and the size comes from whatever m_strMediaFilePath holds.
			View takePhotoLayout = findViewById(R.id.page_takephoto);
			if (takePhotoLayout != null) {
				takePhotoLayout.setVisibility(View.GONE);
			}
			View sendPhotoLayout = findViewById(R.id.page_sendphoto);
			if (sendPhotoLayout != null) {
				sendPhotoLayout.setVisibility(View.VISIBLE);
			}
			
			double fileSize = FileSizeUtil.getFileOrFilesSize(m_strMediaFilePath, 3);
			TextView FileSizeView = (TextView) findViewById(R.id.file_size_value);
			if(FileSizeView != null)
				FileSizeView.setText(String.valueOf(fileSize)+"MB");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	void takephoto() {
		// The file name is a timestamp to the second, so two captures within one second get the
		// same path.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeString = sdf.format(new Date());
		String path = SystemSetting.getDataCachePath() + timeString + ".jpg";
		m_tempPath = path;
		Multimedia.StartTakePhoto(this,path);
	}

	void takevideo() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeString = sdf.format(new Date());
		String path = SystemSetting.getDataCachePath() + timeString + ".mp4";
		m_tempPath = path;
		Multimedia.StartTakeVideo(this,path);
		
	}
}
