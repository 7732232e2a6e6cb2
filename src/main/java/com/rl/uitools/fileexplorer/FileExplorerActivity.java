package com.rl.uitools.fileexplorer;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rl.fontmanager.FontManager;
import com.rl.uitools.ViewUtil;
import com.rl.wbclient.R;
import com.rl.wbclient.WBClientApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Browses folders from the intent's data path. A tapped file ends the screen with RESULT_OK and
 * its absolute path as the only entry of "dataList".
 */
public class FileExplorerActivity extends ListActivity {

	/**
	 * One map per row: "img" the icon, "info" the name, "path" the file it stands for.
	 */
	List<Map<String, Object>> m_data = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WBClientApplication.updateLocalLanguage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fileexplorer);
		ViewGroup rootView = (ViewGroup) ViewUtil.getRootView(this, R.id.total_layout);
		FontManager.changeFonts(rootView, this, FontManager.m_FZZYTypeFace);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("explorer_title"));
		Button btn = (Button) findViewById(R.id.title_back_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setListAdapter(new SimpleAdapter(this, m_data, R.layout.fileexplorerlist_item,
				new String[] { "img", "info" }, new int[] { R.id.img, R.id.info }));
		ShowFolder(new File(getIntent().getData().getPath()));
	}

	void AddRow(int img, String info, File path) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("img", img);
		row.put("info", info);
		row.put("path", path);
		m_data.add(row);
	}

	/**
	 * Lists the folder: first the up entry (none at the root), then its entries sorted by name.
	 */
	void ShowFolder(File dir) {
		m_data.clear();
		if (dir.getParentFile() != null) {
			AddRow(R.drawable.ex_folder, getString(R.string.fileexplorer_back), dir.getParentFile());
		}
		// listFiles gives null for a folder that cannot be read, which then shows only the up entry.
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				AddRow(f.isDirectory() ? R.drawable.ex_folder : R.drawable.ex_doc, f.getName(), f);
			}
		}
		((SimpleAdapter) getListAdapter()).notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = (File) m_data.get(position).get("path");
		if (f.isDirectory()) {
			ShowFolder(f);
		} else {
			ArrayList<String> dataList = new ArrayList<String>();
			dataList.add(f.getAbsolutePath());
			Intent data = new Intent();
			// ArrayList goes in as Serializable; the caller reads getSerializable("dataList").
			data.putExtra("dataList", dataList);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
