/*
 * Lets the user pick one file and hands its path to SendFileProcessActivity. The path kept in
 * m_strMediaFilePath comes from the launching intent's "dataList" extra, with "type" 0 for image
 * and 1 for video. It can also come from results with request code 7777 (MusicActivity) or 6666
 * (FileExplorerActivity). Each selection switches from the unselect layout to the select layout
 * and shows a 500x500 thumbnail or the unsupported-file view. UpdateFilePathAndSizeView then fills
 * in the path and size. The send button reads the stored path, so any selection route must set it
 * first.
 */
package com.rl.wbclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.RoundedImageView;
import com.rl.fontmanager.FontManager;
import com.rl.uitools.FileSizeUtil;
import com.rl.uitools.MediaFile;
import com.rl.uitools.SystemSetting;
import com.rl.uitools.ViewUtil;
import com.rl.uitools.fileexplorer.FileExplorerActivity;
import com.rl.uitools.music.MusicActivity;
import com.rl.uitools.mutichooser.multiimagechooser.ImageList;
import com.rl.uitools.mutichooser.util.ThumbnailTool;
import com.rl.wblient.receiver.WbClientReceiver;

import java.io.File;
import java.util.ArrayList;

public class SendFileActivity extends Activity {
	/**
	 * Bounds passed to ThumbnailTool for both image and video thumbnails.
	 */
	private static final int	THUMBNAIL_WIDTH = 500;
	private static final int	THUMBNAIL_HEIGHT = 500;
	
	WbClientReceiver	myReceiver = null;
	/**
	 * Path of the chosen file, where "" means nothing is chosen. From any list, only the first
	 * entry is kept.
	 */
	String				m_strMediaFilePath;
	
	/**
	 * Does nothing when the path is empty, so earlier path and size text stays on screen.
	 * Otherwise it writes the label plus the size in MB, for example the filesize string followed
	 * by "2.5MB". Either TextView may be absent and is then skipped.
	 */
	void UpdateFilePathAndSizeView()
	{
		if( m_strMediaFilePath.length() > 0 )
		{
			// size type 3 gives the size in MB
			double fileSize = FileSizeUtil.getFileOrFilesSize(
					m_strMediaFilePath, 
	    		    3);
		    
		    TextView FileSizeView = (TextView) findViewById( R.id.filesize );	
		    if(FileSizeView!=null){
		    	FileSizeView.setText( getResources().getString(R.string.filesize) + String.valueOf(fileSize) + "MB" );
		    }
		    
			TextView FilePathView = (TextView) findViewById( R.id.file_path );	
		    if(FilePathView!=null){
		    	FilePathView.setText( m_strMediaFilePath );
		    }
		}
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	WBClientApplication.updateLocalLanguage();		    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendfile);
		ViewGroup allLayout = (ViewGroup) ViewUtil.getRootView(this, R.id.total_layout);		    		
		FontManager.changeFonts(allLayout, this, FontManager.m_FZZYTypeFace);                
		TextView FileSizeView = (TextView) findViewById( R.id.filesize );
		TextView FilePathView = (TextView) findViewById( R.id.file_path );				
    	// The size and path text use Arial instead of the FZZY face applied to the rest of the
    	// layout.
    	FontManager.changeFonts(FileSizeView, FontManager.m_ArialTypeFace);
    	FontManager.changeFonts(FilePathView, FontManager.m_ArialTypeFace);
		View unselectFileLayout = findViewById(R.id.unselect_file_layout);
		View selectFileLayout = findViewById(R.id.select_file_layout);    	

		// Starts empty, so the send button shows a toast unless the extras below supply a path.
		m_strMediaFilePath = "";
		
		Intent intent = getIntent();
        // get bundle from intent
        Bundle bundle = intent.getExtras();
        // With no extras, the unselect layout is shown. When there are extras but no "dataList",
        // neither layout's visibility is changed here.
        if (bundle != null) {
            // get path list from bundle
        	@SuppressWarnings("unchecked")
			ArrayList<String> tDataList = (ArrayList<String>) bundle.getSerializable("dataList");
            // get type from bundle. 0 means image, 1 means video.
            int type = bundle.getInt("type");
            if (tDataList != null) {		                    	                
        		unselectFileLayout.setVisibility(View.GONE);
        		selectFileLayout.setVisibility(View.VISIBLE);
        		
            	// An empty list still switches to the select layout but leaves the path empty.
            	if ((tDataList.size() > 0)) {
                    m_strMediaFilePath = tDataList.get(0);
                    // A type other than 0 or 1 sets no thumbnail, but the path and size text are
                    // still updated.
                    if (type == 0) {
                    	Bitmap img = ThumbnailTool.getImageThumbnail(m_strMediaFilePath, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
        		        RoundedImageView imageView = (RoundedImageView) findViewById(R.id.imageView);	
        		        if(imageView!=null){
        		        	imageView.setImageBitmap(img);
        		        }
                    } else if (type == 1) {
                        	Bitmap img = ThumbnailTool.getVideoThumbnail(m_strMediaFilePath, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, MediaStore.Video.Thumbnails.MINI_KIND);
                        RoundedImageView imageView = (RoundedImageView) findViewById(R.id.imageView);	
        		        if(imageView!=null){
        		        	imageView.setImageBitmap(img);
        		        }
            		}		                		
                    UpdateFilePathAndSizeView();
                }
            }
        }
        else
        {
    		unselectFileLayout.setVisibility(View.VISIBLE);
    		selectFileLayout.setVisibility(View.GONE);        	
        }
    	
		Button btn = (Button)findViewById(R.id.title_back_btn);
		btn.setOnClickListener( new OnClickListener() 
		{
			public void onClick(View v) 
			{
				finish();
			} 
		} );
	
		Button btnPhoto = (Button)findViewById(R.id.btn_photo);
		btnPhoto.setOnClickListener( new OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(SendFileActivity.this, ImageList.class);
				// FLAG_ACTIVITY_SINGLE_TOP is set on the picker intent, and "type" 0 asks it for
				// images.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// put type into bundle.
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				intent.putExtras(bundle);
				// Request code 0 has no case in onActivityResult, so a result returned under it
				// falls to the default branch.
				startActivityForResult(intent, 0);
			} 
		} );
	
		Button btnVideo = (Button)findViewById(R.id.btn_video);
		btnVideo.setOnClickListener( new OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(SendFileActivity.this, ImageList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// put type into bundle.
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			} 
		} );
	
		Button btnMusic = (Button)findViewById(R.id.btn_music);
		btnMusic.setOnClickListener( new OnClickListener() 
		{
			public void onClick(View v) 
			{			
				Intent intent = new Intent(SendFileActivity.this, MusicActivity.class);
				// 7777 is matched by the music case in onActivityResult.
				startActivityForResult(intent, 7777);			
			} 
		} );
	
		Button btnFile = (Button)findViewById(R.id.btn_file);
		btnFile.setOnClickListener( new OnClickListener() 
		{
			public void onClick(View v) 
			{			
				final Intent intent = new Intent();
				intent.putExtra("explorer_title", getString(R.string.fileexplorer_title));     
				// The cache directory is created if needed and given to the explorer as its start
				// location, with a wildcard MIME type.
				String path = SystemSetting.getDataCachePath();
				File destDir = new File(path);
				if(!destDir.exists()) 
				{
					destDir.mkdirs();
				}     
				intent.setDataAndType(Uri.fromFile(new File(path)), "*/*");     
				intent.setClass(SendFileActivity.this, com.rl.uitools.fileexplorer.FileExplorerActivity.class);     
				// 6666 is matched by the file-explorer case in onActivityResult.
				startActivityForResult(intent, 6666);
			} 
		} );
	
		Button btnSend = (Button)findViewById(R.id.btn_send);
		btnSend.setOnClickListener( new OnClickListener() 
		{
			public void onClick(View v) 
			{			
				// Sending needs a non-empty path, which goes to SendFileProcessActivity under the
				// key "send_file_path".
				if( m_strMediaFilePath.length() > 0 )
				{
					Intent intent = new Intent();
					intent.setClass( SendFileActivity.this, SendFileProcessActivity.class );
					Bundle bundle = new Bundle();
					bundle.putString( "send_file_path", m_strMediaFilePath );
					intent.putExtras(bundle);
					startActivity( intent );
				}
				else
				{
					// Passes 200 as the toast duration argument.
					Toast.makeText( SendFileActivity.this, getResources().getString(R.string.no_choose_file), 200 ).show();
				}
			  		    
			} 
		} );	
		
		ViewUtil.UpdateConnectedServerText( this, SystemSetting.ConnectedServerName );
		myReceiver = WbClientReceiver.RegisterReceiver( this, myReceiver, "com.rl.networkmgr_network" );		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Unlike onCreate's first call, this refreshes the server name each time the screen
		// returns to the foreground.
		ViewUtil.UpdateConnectedServerText( this, SystemSetting.ConnectedServerName );
		myReceiver = WbClientReceiver.RegisterReceiver( this, myReceiver, "com.rl.networkmgr_network" );
	}  
	
	@Override
	protected void onDestroy() {
		unregisterReceiver( myReceiver );
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK leave the stored path unchanged, and the base class is
		// called only inside this branch.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 6666:
					// Clears the path before reading the result. An empty or missing list
					// therefore leaves nothing to send, while the layouts keep their previous
					// state.
					m_strMediaFilePath = "";
					@SuppressWarnings("unchecked")
					ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");   
					
                    if (tDataList != null && tDataList.size() > 0) {
                    	m_strMediaFilePath = tDataList.get(0);
                    	
            			View unselectFileLayout = findViewById(R.id.unselect_file_layout);
            			View selectFileLayout = findViewById(R.id.select_file_layout);    
                		
                		unselectFileLayout.setVisibility(View.GONE);
                		selectFileLayout.setVisibility(View.VISIBLE);  
                		
                		// Chooses a thumbnail from MediaFile's classification of the path: an
                		// image thumbnail, a mini-kind video thumbnail, or the unsupported
                		// placeholder.
                		if( MediaFile.isImageFileType(m_strMediaFilePath) )
                		{
                    		findViewById( R.id.unsupport_file ).setVisibility(View.GONE);    
                    		RoundedImageView imageView = (RoundedImageView) findViewById(R.id.imageView);
                    		imageView.setVisibility(View.VISIBLE);
                    		Bitmap img = ThumbnailTool.getImageThumbnail(m_strMediaFilePath, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
        			        if(imageView != null){
        			        	imageView.setImageBitmap(img);
        			        }
                		}
                		else if( MediaFile.isVideoFileType(m_strMediaFilePath) )
                		{
                    		findViewById( R.id.unsupport_file ).setVisibility(View.GONE);   
                    		RoundedImageView imageView = (RoundedImageView) findViewById(R.id.imageView);
                    		imageView.setVisibility(View.VISIBLE);
                        	Bitmap img = ThumbnailTool.getVideoThumbnail(m_strMediaFilePath, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, MediaStore.Video.Thumbnails.MINI_KIND);
        			        if(imageView != null){
        			        	imageView.setImageBitmap(img);
        			        }                  			        
                		}
                		else
                		{
                    		// Any other file type shows the unsupported placeholder and hides the
                    		// image view.
                    		findViewById( R.id.unsupport_file ).setVisibility(View.VISIBLE);    
                    		findViewById( R.id.imageView ).setVisibility(View.GONE);   
                		}
                		
                		UpdateFilePathAndSizeView();
                    }		
					break;        
				// Music never gets a thumbnail; the select layout always shows the unsupported
				// placeholder in place of an image.
				case 7777:
					m_strMediaFilePath = "";
					@SuppressWarnings("unchecked")
					ArrayList<String> musicList = (ArrayList<String>) data.getExtras().getSerializable("dataList");      
                    if (musicList != null) {
                    	if(musicList.size() > 0)
                    	{
	                    	m_strMediaFilePath = musicList.get(0);
	                    	
	            			View unselectFileLayout = findViewById(R.id.unselect_file_layout);
	            			View selectFileLayout = findViewById(R.id.select_file_layout);    
	                		
	                		unselectFileLayout.setVisibility(View.GONE);
	                		selectFileLayout.setVisibility(View.VISIBLE);  
	                		
	                		findViewById( R.id.unsupport_file ).setVisibility(View.VISIBLE);    
                    		findViewById( R.id.imageView ).setVisibility(View.GONE);   
                    	}
                    	
                		// Runs even for an empty list, where it does nothing because the path is
                		// "".
                		UpdateFilePathAndSizeView();
                    }		
					
					break;        
				default:          
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}	
}
