/*
 * Lists media-store file paths for images or videos, chosen by the "type" extra, as a grid of
 * thumbnails. The paths are read once into m_pathList. The adapter builds each cell's thumbnail
 * when the cell is bound, and the click handler uses the same list to forward the tapped path. The
 * type decides the title, the content URI and the thumbnail method in the same way: 0 means
 * images, and any other value means videos.
 */
package com.rl.uitools.mutichooser.multiimagechooser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rl.fontmanager.FontManager;
import com.rl.uitools.ViewUtil;
import com.rl.uitools.mutichooser.util.ThumbnailTool;
import com.rl.wbclient.R;
import com.rl.wbclient.SendFileActivity;
import com.rl.wbclient.WBClientApplication;

import java.util.ArrayList;

/**
 * Shows the media store's images (extra "type" 0) or videos (1) as thumbnails. A tap opens
 * SendFileActivity afresh with "dataList" (the tapped path) and "type", and this screen ends.
 */
public class ImageList extends Activity {
	/**
	 * Thumbnails are cropped to 200 x 200 pixels for both images and videos.
	 */
	private static final int	THUMBNAIL_SIZE = 200;

	int					m_type;
	/**
	 * Filled in cursor order; it is both the adapter's data and the source of the path sent on a
	 * tap.
	 */
	ArrayList<String>	m_pathList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WBClientApplication.updateLocalLanguage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagelist_layout);
		ViewGroup rootView = (ViewGroup) ViewUtil.getRootView(this, R.id.total_layout);
		FontManager.changeFonts(rootView, this, FontManager.m_FZZYTypeFace);

		// Bundle.getInt gives 0 for a missing key, so an intent without "type" lists images.
		m_type = getIntent().getExtras().getInt("type");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(m_type == 0 ? R.string.mutichooser_imageTitle : R.string.mutichooser_videoTitle);
		Button btn = (Button) findViewById(R.id.title_back_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Only the DATA column is read, so column index 0 below is the file path.
		Uri uri = m_type == 0 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		while (cursor.moveToNext()) {
			m_pathList.add(cursor.getString(0));
		}
		cursor.close();

		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(new ArrayAdapter<String>(this, R.layout.imagelist_item, m_pathList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates only when no recycled cell is given. The thumbnail is still decoded
				// again from the file on every bind.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.imagelist_item, parent, false);
				}
				String path = getItem(position);
				((ImageView) convertView.findViewById(R.id.img)).setImageBitmap(m_type == 0
						? ThumbnailTool.getImageThumbnail(path, THUMBNAIL_SIZE, THUMBNAIL_SIZE)
						: ThumbnailTool.getVideoThumbnail(path, THUMBNAIL_SIZE, THUMBNAIL_SIZE, MediaStore.Video.Thumbnails.MINI_KIND));
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> dataList = new ArrayList<String>();
				// Only the tapped path is sent; the list holds one entry even though the key
				// expects a list.
				dataList.add(m_pathList.get(position));
				// SendFileActivity reads both extras in onCreate; CLEAR_TOP replaces the one that
				// started this screen.
				Intent intent = new Intent(ImageList.this, SendFileActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putSerializable("dataList", dataList);
				bundle.putInt("type", m_type);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
	}
}
