/*
 * Builds a three-by-three home grid and opens a feature screen for each tapped cell. Each onResume
 * parses a fixed JSON description into jiugongLayout (row and column weights) and listJiugongItem
 * (one entry per cell, row by row). SetupUI then applies the weights, colours, titles and icons.
 * Taps map a cell view to its index, and OnClickProcess picks an activity from that entry's
 * Operation code, so clicks depend on ParseJson having filled the list. The back key and the title
 * back button both ask for confirmation before the shared network connection is dropped and the
 * screen closes.
 */
package com.rl.wbclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rl.fontmanager.FontManager;
import com.rl.network.NetworkMgrService;
import com.rl.uitools.MessageDialog;
import com.rl.uitools.MessageDialogListener;
import com.rl.uitools.SystemSetting;
import com.rl.uitools.ViewUtil;
import com.rl.wblient.receiver.WbClientReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiugongActivity extends Activity {

	/**
	 * Filled by ParseJson; SetupUI reads it. The three column weights are shared by all three
	 * rows.
	 */
	JiugongLayoutData jiugongLayout;
	/**
	 * Holds the cells in row-major order: index 0 is the top-left cell and index 8 the
	 * bottom-right. ModifyItem and OnClickProcess both index into it.
	 */
	List<JiugongItemData> listJiugongItem;

	private static final int SCANNING_REQUEST_CODE = 1;
	public final static String SCAN_RESULT_PARAM = "scanResult";
	/**
	 * Holds the receiver returned by each RegisterReceiver call, and onDestroy unregisters
	 * whatever it holds then.
	 */
	WbClientReceiver myReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WBClientApplication.updateLocalLanguage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiugong);
		ViewGroup rootView = (ViewGroup) ViewUtil.getRootView(this, R.id.jiugong_layout);
		FontManager.changeFonts(rootView, this, FontManager.m_FZZYTypeFace);

		Button btn = (Button) findViewById(R.id.title_back_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowShutDownDlg();
			}
		});

		Button btnSetting = (Button) findViewById(R.id.title_setting);
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(JiugongActivity.this, SettingActivity.class);
				JiugongActivity.this.startActivity(intent);
			}
		});

		ViewUtil.UpdateConnectedServerText(this, SystemSetting.ConnectedServerName);
		// Registers for the network manager broadcast action. onResume repeats this call and
		// stores the result again.
		myReceiver = WbClientReceiver.RegisterReceiver(this, myReceiver, "com.rl.networkmgr_network");
	}

	@Override
	protected void onResume() {
		super.onResume();
		myReceiver = WbClientReceiver.RegisterReceiver(this, myReceiver, "com.rl.networkmgr_network");
		// Each value is a quoted string and is parsed to a number later. Column 3 has weight 0,
		// and cells 2, 5 and 8 have Show 0, so only a two-column grid shows. In these entries,
		// Operation and Desc equal the cell index plus one.
		String json =
				"{\"row1_height\": \"1\", \"row2_height\": \"1\", \"row3_height\": \"1\", \"col1_width\": \"1\", \"col2_width\": \"1\", \"col3_width\": \"0\", \"content\": [{\"Show\": \"1\", \"Operation\": \"1\", \"Color\": \"#003C86CE\",\"Title\": \"maintitle_sendfile\", \"TitleSize\": \"20\", \"Desc\": \"1\"} ,{\"Show\": \"1\", \"Operation\": \"2\", \"Color\": \"#008078C5\",\"Title\": \"maintitle_takephoto\", \"TitleSize\": \"20\", \"Desc\": \"2\"} ,{\"Show\": \"0\", \"Operation\": \"3\", \"Color\": \"#00209FB5\",\"Title\": \"\", \"TitleSize\": \"20\", \"Desc\": \"3\"} ,{\"Show\": \"1\", \"Operation\": \"4\", \"Color\": \"#0045C3A0\",\"Title\": \"maintitle_pen\", \"TitleSize\": \"20\", \"Desc\": \"4\"} ,{\"Show\": \"1\", \"Operation\": \"5\", \"Color\": \"#0092CF2C\",\"Title\": \"maintitle_remoter\", \"TitleSize\": \"20\", \"Desc\": \"5\"} ,{\"Show\": \"0\", \"Operation\": \"6\", \"Color\": \"#00A75AD3\",\"Title\": \"\", \"TitleSize\": \"20\", \"Desc\": \"6\"} ,{\"Show\": \"1\", \"Operation\": \"7\", \"Color\": \"#00F8A323\",\"Title\": \"maintitle_whileboardswitch\", \"TitleSize\": \"20\", \"Desc\": \"7\"} ,{\"Show\": \"1\", \"Operation\": \"8\", \"Color\": \"#00FF9143\",\"Title\": \"maintitle_more_function\", \"TitleSize\": \"20\", \"Desc\": \"8\"} ,{\"Show\": \"0\", \"Operation\": \"9\", \"Color\": \"#00FF8A6A\",\"Title\": \"\", \"TitleSize\": \"20\", \"Desc\": \"9\"} ]}";
		ParseJson(json);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	/**
	 * The public (View) signature matches what an android:onClick layout attribute calls. Cell IDs
	 * map row-major to index (row - 1) * 3 + (column - 1). For example, jiugongItem23 gives 1 * 3
	 * + 2 = 5. Any other view leaves -1 and is ignored.
	 */
	public void onItemClick(View v) {
		int nIndex = -1;
		if (v == findViewById(R.id.jiugongItem11)) {
			nIndex = 0;
		} else if (v == findViewById(R.id.jiugongItem12)) {
			nIndex = 1;
		} else if (v == findViewById(R.id.jiugongItem13)) {
			nIndex = 2;
		} else if (v == findViewById(R.id.jiugongItem21)) {
			nIndex = 3;
		} else if (v == findViewById(R.id.jiugongItem22)) {
			nIndex = 4;
		} else if (v == findViewById(R.id.jiugongItem23)) {
			nIndex = 5;
		} else if (v == findViewById(R.id.jiugongItem31)) {
			nIndex = 6;
		} else if (v == findViewById(R.id.jiugongItem32)) {
			nIndex = 7;
		} else if (v == findViewById(R.id.jiugongItem33)) {
			nIndex = 8;
		}

		if (nIndex >= 0) {
			OnClickProcess(nIndex);
		}
	}

	/**
	 * One grid cell as parsed from a content entry. m_bShow is true only when Show is exactly 1.
	 * m_nDesc selects the icon through GetImageByID, and m_strTitle is a key that ModifyItem maps
	 * to a string resource.
	 */
	public class JiugongItemData {
		boolean m_bShow;
		int m_nOperation;
		int m_nColor;
		String m_strTitle;
		int m_nTitleSize;
		int m_nDesc;
	}

	/**
	 * LinearLayout weights: rows split the grid height, and columns split each row's width.
	 */
	public class JiugongLayoutData {
		int m_nRow1;
		int m_nRow2;
		int m_nRow3;

		int m_nCol1;
		int m_nCol2;
		int m_nCol3;
	}

	private void doUpdateCheck() {
	}

	class UpdateTask extends AsyncTask<String, Integer, Integer> {
		private Context context;

		UpdateTask(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:
				break;
			case 16:
				break;
			case 17:
				break;
			}
		}
	}

	/**
	 * A null or empty string returns early and keeps the previous layout and list. Every value
	 * must be a numeric string or a colour that Color.parseColor accepts, because only
	 * JSONException is caught here.
	 */
	protected void ParseJson(String result) {
		JSONObject jsonObject;
		if (null == result || "".equals(result)) {
			return;
		}
		try {
			jsonObject = new JSONObject(result);
			jiugongLayout = new JiugongLayoutData();
			jiugongLayout.m_nRow1 = Integer.parseInt(jsonObject.getString("row1_height"));
			jiugongLayout.m_nRow2 = Integer.parseInt(jsonObject.getString("row2_height"));
			jiugongLayout.m_nRow3 = Integer.parseInt(jsonObject.getString("row3_height"));

			jiugongLayout.m_nCol1 = Integer.parseInt(jsonObject.getString("col1_width"));
			jiugongLayout.m_nCol2 = Integer.parseInt(jsonObject.getString("col2_width"));
			jiugongLayout.m_nCol3 = Integer.parseInt(jsonObject.getString("col3_width"));

			JSONArray jsonArray = jsonObject.getJSONArray("content");
			// The list is replaced before the loop. If a JSONException stops the loop partway, the
			// list keeps only the cells parsed so far, and SetupUI is skipped.
			listJiugongItem = new ArrayList<JiugongItemData>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JiugongItemData ItemData = new JiugongItemData();
				ItemData.m_bShow = 1 == Integer.parseInt(jsonArray.getJSONObject(i).getString("Show"));
				ItemData.m_nOperation = Integer.parseInt(jsonArray.getJSONObject(i).getString("Operation"));
				ItemData.m_nColor = Color.parseColor(jsonArray.getJSONObject(i).getString("Color"));
				ItemData.m_strTitle = jsonArray.getJSONObject(i).getString("Title");
				ItemData.m_nTitleSize = Integer.valueOf(jsonArray.getJSONObject(i).getString("TitleSize"));
				ItemData.m_nDesc = Integer.parseInt(jsonArray.getJSONObject(i).getString("Desc"));
				listJiugongItem.add(ItemData);
			}
			// Runs only after every field and cell has parsed, so the views are never updated from
			// half-read data.
			SetupUI();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each row has height 0 plus a weight, so rows share the height in proportion. The weights 1,
	 * 1, 1 give three equal thirds. Cell n uses column weight m_nCol((n mod 3) + 1).
	 */
	protected void SetupUI() {
		LinearLayout row = (LinearLayout) findViewById(R.id.jiugongRow1);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, jiugongLayout.m_nRow1);
		row.setLayoutParams(lp);

		LinearLayout row1 = (LinearLayout) findViewById(R.id.jiugongRow2);
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, jiugongLayout.m_nRow2);
		row1.setLayoutParams(lp);

		LinearLayout row2 = (LinearLayout) findViewById(R.id.jiugongRow3);
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, jiugongLayout.m_nRow3);
		row2.setLayoutParams(lp);

		ModifyItem(0, R.id.jiugongCol11, R.id.jiugongItem11, jiugongLayout.m_nCol1, R.id.jiugong11_title);
		ModifyItem(1, R.id.jiugongCol12, R.id.jiugongItem12, jiugongLayout.m_nCol2, R.id.jiugong12_title);
		ModifyItem(2, R.id.jiugongCol13, R.id.jiugongItem13, jiugongLayout.m_nCol3, R.id.jiugong13_title);

		ModifyItem(3, R.id.jiugongCol21, R.id.jiugongItem21, jiugongLayout.m_nCol1, R.id.jiugong21_title);
		ModifyItem(4, R.id.jiugongCol22, R.id.jiugongItem22, jiugongLayout.m_nCol2, R.id.jiugong22_title);
		ModifyItem(5, R.id.jiugongCol23, R.id.jiugongItem23, jiugongLayout.m_nCol3, R.id.jiugong23_title);

		ModifyItem(6, R.id.jiugongCol31, R.id.jiugongItem31, jiugongLayout.m_nCol1, R.id.jiugong31_title);
		ModifyItem(7, R.id.jiugongCol32, R.id.jiugongItem32, jiugongLayout.m_nCol2, R.id.jiugong32_title);
		ModifyItem(8, R.id.jiugongCol33, R.id.jiugongItem33, jiugongLayout.m_nCol3, R.id.jiugong33_title);
	}

	/**
	 * Cells with index at or past the list size keep their layout as inflated. Both branches set
	 * the column weight with width 0. With weights 1, 1, 0, the first two columns each get half
	 * the row, and the third gets none.
	 */
	void ModifyItem(int nIndex, int nID, int nItemID, int nSize, int nTitleID) {
		if (nIndex < listJiugongItem.size()) {
			LinearLayout curLayout = (LinearLayout) findViewById(nID);
			RelativeLayout itemLayout = (RelativeLayout) findViewById(nItemID);
			if (listJiugongItem.get(nIndex).m_bShow) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, nSize);
				lp.gravity = Gravity.BOTTOM;
				curLayout.setLayoutParams(lp);
				// The cell background is a plain rectangle filled with the parsed colour.
				ShapeDrawable tmpDraw = new ShapeDrawable(new RectShape());
				tmpDraw.getPaint().setColor(listJiugongItem.get(nIndex).m_nColor);
				itemLayout.setBackgroundDrawable(tmpDraw);
				TextView text = (TextView) findViewById(nTitleID);
				String strId = listJiugongItem.get(nIndex).m_strTitle;
				// A title key that matches none of these branches leaves the text view's text as
				// it was.
				if (strId.equals("maintitle_takephoto"))
					text.setText(R.string.maintitle_takephoto);
				else if (strId.equals("maintitle_sendfile"))
					text.setText(R.string.maintitle_sendfile);
				else if (strId.equals("maintitle_remoter"))
					text.setText(R.string.maintitle_remoter);
				else if (strId.equals("maintitle_pen"))
					text.setText(R.string.maintitle_pen);
				else if (strId.equals("maintitle_about"))
					text.setText(R.string.maintitle_about);
				else if (strId.equals("maintitle_setting"))
					text.setText(R.string.maintitle_setting);
				else if (strId.equals("maintitle_whileboardswitch"))
					text.setText(R.string.maintitle_whileboardswitch);
				else if (strId.equals("maintitle_more_function"))
					text.setText(R.string.maintitle_more_function);

				// The integer goes to setTextSize(float), which treats the size as scaled pixels
				// (sp).
				text.setTextSize(listJiugongItem.get(nIndex).m_nTitleSize);
				text.setGravity(Gravity.CENTER_HORIZONTAL);
				// Desc values outside 1 to 9 give 0, and no icon is drawn. Otherwise the icon goes
				// above the title text.
				int nDescResID = GetImageByID(listJiugongItem.get(nIndex).m_nDesc);
				if (nDescResID > 0) {
					text.setCompoundDrawablesWithIntrinsicBounds(0, nDescResID, 0, 0);
				}
				itemLayout.setVisibility(View.VISIBLE);
			} else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, nSize);
				lp.gravity = Gravity.BOTTOM;
				curLayout.setLayoutParams(lp);
				// GONE hides the cell content, but the column still keeps its weight share of the
				// row.
				itemLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The action comes from the entry's Operation code, not from its position. With the built-in
	 * JSON, tapping jiugongItem22 gives index 4, whose Operation is 5, which opens
	 * RemoterActivity. Codes without a branch do nothing.
	 */
	void OnClickProcess(int nIndex) {
		if (nIndex < listJiugongItem.size()) {
			int Operation = listJiugongItem.get(nIndex).m_nOperation;
			if (Operation == 1) {
				Intent intent = new Intent();
				intent.setClass(this, SendFileActivity.class);
				startActivity(intent);
			} else if (Operation == 2) {
				Intent intent = new Intent();
				intent.setClass(this, TakephotoActivity.class);
				startActivity(intent);
			} else if (Operation == 3) {

			} else if (Operation == 4) {
				Intent intent = new Intent();
				intent.setClass(this, PenActivity.class);
				startActivity(intent);
			} else if (Operation == 5) {
				Intent intent = new Intent();
				intent.setClass(this, RemoterActivity.class);
				startActivity(intent);
			} else if (Operation == 6) {

			} else if (Operation == 7) {
				Intent intent = new Intent();
				intent.setClass(this, WhiteboardSwitchActivity.class);
				startActivity(intent);
			} else if (Operation == 8) {
				Toast.makeText(this, getResources().getString(R.string.no_more_fuction), 200).show();
			} else if (Operation == 9) {

			}
		}
	}

	/**
	 * Returns 0 for any ID outside 1 to 9. ModifyItem treats only results above 0 as an icon.
	 */
	int GetImageByID(int nID) {
		int nDesc = 0;
		switch (nID) {
		case 1:
			nDesc = R.drawable.button_jiugongitem1;
			break;
		case 2:
			nDesc = R.drawable.button_jiugongitem2;
			break;
		case 3:
			nDesc = R.drawable.jiugong_item_img_3;
			break;
		case 4:
			nDesc = R.drawable.button_jiugongitem4;
			break;
		case 5:
			nDesc = R.drawable.button_jiugongitem5;
			break;
		case 6:
			nDesc = R.drawable.jiugong_item_img_6;
			break;
		case 7:
			nDesc = R.drawable.button_jiugongitem7;
			break;
		case 8:
			nDesc = R.drawable.button_jiugongitem8;
			break;
		case 9:
			nDesc = R.drawable.jiugong_item_img_9;
			break;
		}
		return nDesc;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the shutdown dialog and does not call the default key handling, so
		// the screen stays open until Yes is chosen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ShowShutDownDlg();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	/**
	 * Only Yes disconnects and then finishes. Any other choice keeps the connection and
	 * the screen.
	 */
	private void ShowShutDownDlg() {
		// The last argument combines the Yes and No button flags with bitwise OR.
		MessageDialog dlg = new MessageDialog(getResources().getString(R.string.message_dialog_tips),
				getResources().getString(R.string.shutdown_connect), MessageDialog.ID_YES | MessageDialog.ID_NO);
		dlg.setListener(new MessageDialogListener() {
			@Override
			public void onItemClick(int nIndex) {
				if (nIndex == MessageDialog.ID_YES) {
					NetworkMgrService mNetworkMgr = NetworkMgrService.getNetworkMgrInstance();
					mNetworkMgr.DisConnect();
					JiugongActivity.this.finish();
				}
			}
		});
		dlg.show(getFragmentManager(), "warning");
	}
}
