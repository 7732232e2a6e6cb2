/*
 * Queries the external media store for audio, shows each title with its size in a list, and
 * returns the tapped file's path to the caller. The cursor is read once in onCreate into two
 * parallel lists: the adapter rows and m_pathList. A list position therefore indexes both, and
 * onItemClick relies on that.
 */
package com.rl.uitools.music;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.rl.fontmanager.FontManager;
import com.rl.uitools.ViewUtil;
import com.rl.wbclient.R;
import com.rl.wbclient.WBClientApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the media store's music. A tapped row ends the screen with RESULT_OK and its file path as
 * the only entry of "dataList".
 */
public class MusicActivity extends Activity {

	/** File paths in row order. */
	ArrayList<String> m_pathList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, so the inflated layout takes its strings
		// from the current locale.
		WBClientApplication.updateLocalLanguage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musicactivity);
		ViewGroup rootView = (ViewGroup) ViewUtil.getRootView(this, R.id.total_layout);
		FontManager.changeFonts(rootView, this, FontManager.m_FZZYTypeFace);

		Button btn = (Button) findViewById(R.id.title_back_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// The projection order fixes the column indexes read below: 0 is the title, 1 the size in
		// bytes, 2 the file path.
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA },
				null, null, null);
		while (cursor.moveToNext()) {
			Map<String, Object> row = new HashMap<String, Object>();
			// Example of the size text below: 5242880 bytes / 1048576.0 = 5.0, shown as "5.00MB".
			row.put("name", cursor.getString(0));
			// size in MB with two decimals
			row.put("size", String.format("%.2fMB", cursor.getLong(1) / 1048576.0));
			data.add(row);
			// One path is added for each row added to data, in the same order, so row n's path is
			// m_pathList.get(n).
			m_pathList.add(cursor.getString(2));
		}
		cursor.close();

		ListView list = (ListView) findViewById(R.id.listv_music);
		list.setAdapter(new SimpleAdapter(this, data, R.layout.item_musiclist,
				new String[] { "name", "size" }, new int[] { R.id.txt_musicname, R.id.txt_musicsize }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> dataList = new ArrayList<String>();
				dataList.add(m_pathList.get(position));
				Intent intent = new Intent();
				// The ArrayList is stored as a Serializable extra under "dataList", the same key
				// and shape that FileExplorerActivity returns.
				intent.putExtra("dataList", dataList);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
