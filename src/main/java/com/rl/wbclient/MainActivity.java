/*
 * Connect screen. A typed address checked against IP_PATTERN, a QR scan result from
 * onActivityResult and a tap on a history row all go to ConnectServer. ConnectServer runs the
 * network connect inside a WaitDialog and, on success, calls OnConnected. OnConnected sets
 * SystemSetting.ConnectedServerName, records a new address in the database and opens
 * JiugongActivity. m_historyList mirrors the database rows and is rebuilt by RefreshHistoryList
 * after each database change. A "connect_fail" extra of 1 on the launching or a new intent shows
 * the interrupted message.
 */
package com.rl.wbclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtevik.scan.QrCodeActivity;
import com.rl.fontmanager.FontManager;
import com.rl.network.NetworkMgrService;
import com.rl.uitools.ComboboxDlgListener;
import com.rl.uitools.ComboboxEx;
import com.rl.uitools.EditDialog;
import com.rl.uitools.EditDialogListener;
import com.rl.uitools.MessageDialog;
import com.rl.uitools.SystemSetting;
import com.rl.uitools.ViewUtil;
import com.rl.uitools.WaitDialog;
import com.rl.wbclient.connecthistorylist.HistorylistListData;
import com.rl.wbclient.connecthistorylist.db.ConnectHistoryInfo;
import com.rl.wbclient.connecthistorylist.db.DBService;

import java.util.ArrayList;
import java.util.List;

/**
 * Connect screen: by typed address, by QR code, or from the connection history.
 */
public class MainActivity extends Activity {

	/**
	 * Sent with the QR scan request and matched in onActivityResult to recognise its result.
	 */
	private static final int SCANNING_REQUEST_CODE = 1;
	// Four numbers 0..255 separated by dots.
	private static final String IP_PATTERN = "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

	/**
	 * Created in onCreate before RefreshHistoryList, which reads it, is first called.
	 */
	DBService m_dbService;
	/**
	 * Rows in the database's query order; click positions from the list view index this list
	 * directly.
	 */
	List<HistorylistListData> m_historyList = new ArrayList<HistorylistListData>();
	HistoryAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WBClientApplication.updateLocalLanguage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewGroup rootView = (ViewGroup)ViewUtil.getRootView(this, R.id.total_layout);
		FontManager.changeFonts(rootView, this, FontManager.m_FZZYTypeFace);
		m_dbService = new DBService(this);

		findViewById(R.id.manual_connect_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowManualConnectDlg();
			}
		});

		findViewById(R.id.qrcode_click_connect_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, QrCodeActivity.class);
				startActivityForResult(intent, SCANNING_REQUEST_CODE);
			}
		});

		ListView listView = (ListView)findViewById(R.id.historyListView);
		// The adapter must exist before RefreshHistoryList, which calls notifyDataSetChanged on
		// it.
		m_adapter = new HistoryAdapter();
		listView.setAdapter(m_adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ConnectServer(m_historyList.get(position).IP);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ShowHistoryManagerDlg(m_historyList.get(position));
				return true;
			}
		});
		RefreshHistoryList();
		// getIntExtra defaults to 0, so an ordinary launch shows no message.
		CheckConnectFail(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// WbClientReceiver brings an existing MainActivity back with CLEAR_TOP.
		super.onNewIntent(intent);
		// onNewIntent does not replace getIntent(), so the new intent itself is checked.
		CheckConnectFail(intent);
	}

	void CheckConnectFail(Intent intent) {
		if (intent.getIntExtra("connect_fail", 0) == 1) {
			ShowMessage(R.string.connect_interrupt);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan reads data; a cancelled scan does nothing here.
		if (requestCode == SCANNING_REQUEST_CODE && resultCode == RESULT_OK) {
			ConnectServer(data.getStringExtra(QrCodeActivity.SCAN_RESULT_PARAM));
		}
	}

	void ShowMessage(int nStrID) {
		MessageDialog dlg = new MessageDialog(getString(R.string.message_dialog_tips), getString(nStrID), MessageDialog.ID_OK);
		dlg.show(getFragmentManager(), "tips");
	}

	void ShowManualConnectDlg() {
		EditDialog dlg = new EditDialog(this, 0, 0, 0);
		dlg.setType(EditDialog.Single_Line);
		dlg.SetListener(new EditDialogListener() {
			@Override
			public void onFinish(String content) {
				if (content.matches(IP_PATTERN)) {
					ConnectServer(content);
				} else {
					ShowMessage(R.string.ip_format_error);
				}
			}
		});
		dlg.show();
	}

	/**
	 * Connects off the UI thread; on success the address goes into the history and the home grid
	 * opens.
	 */
	void ConnectServer(final String strIp) {
		new WaitDialog(this, getString(R.string.connecting_now)) {
			// Carries the outcome of process() to onPostExecute; it stays false unless Connect
			// returns true.
			boolean m_bConnected = false;

			@Override
			public void process() {
				// Uses SystemSetting.ServerPort, which is 8899 unless other code changes it.
				m_bConnected = NetworkMgrService.getNetworkMgrInstance().Connect(strIp, SystemSetting.ServerPort);
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (m_bConnected) {
					OnConnected(strIp);
				} else {
					ShowMessage(R.string.ip_connect_fail);
				}
			}
		}.execute();
	}

	void OnConnected(String strIp) {
		ConnectHistoryInfo info = m_dbService.queryHistoryInfo(strIp);
		if (info != null) {
			SystemSetting.ConnectedServerName = info.getServerName();
		} else {
			SystemSetting.ConnectedServerName = strIp;
			info = new ConnectHistoryInfo();
			info.setServerName(strIp);
			info.setServerIp(strIp);
			m_dbService.insertHistoryInfo(info);
			RefreshHistoryList();
		}
		Intent intent = new Intent();
		intent.setClass(this, JiugongActivity.class);
		startActivity(intent);
	}

	void RefreshHistoryList() {
		m_historyList.clear();
		for (ConnectHistoryInfo info : m_dbService.queryHistoryInfo()) {
			HistorylistListData data = new HistorylistListData();
			data.PCName = info.getServerName();
			data.IP = info.getServerIp();
			m_historyList.add(data);
		}
		m_adapter.notifyDataSetChanged();
		// The header view shows only when the table is empty; the count comes from the database,
		// not from m_historyList.
		findViewById(R.id.headview).setVisibility(m_dbService.getHistoryInfoCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Rows: rename, delete this one, delete all, cancel.
	 */
	void ShowHistoryManagerDlg(final HistorylistListData data) {
		// Insertion order gives positions 0 to 3 in the listener below. Position 3 (cancel)
		// matches no branch, so nothing happens.
		ArrayList<String> list = new ArrayList<String>();
		list.add(getString(R.string.rename_server));
		list.add(getString(R.string.delete_select_history));
		list.add(getString(R.string.delete_all_history));
		list.add(getString(R.string.cancel_history));
		ComboboxEx dlg = new ComboboxEx(this, getString(R.string.history_manager), list);
		dlg.setListener(new ComboboxDlgListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					ShowRenameDlg(data);
				} else if (position == 1) {
					// Rows are deleted by address, so any row with that address goes.
					m_dbService.deleteHistoryInfo(data.IP);
					RefreshHistoryList();
				} else if (position == 2) {
					m_dbService.deleteAllHistoryInfo();
					RefreshHistoryList();
				}
			}
		});
		dlg.show();
	}

	void ShowRenameDlg(final HistorylistListData data) {
		EditDialog dlg = new EditDialog(this, 0, 0, 0);
		dlg.setType(EditDialog.Single_Line);
		dlg.setText(data.PCName);
		dlg.SetListener(new EditDialogListener() {
			@Override
			public void onFinish(String content) {
				// The typed name is stored as given, keyed by the row's address, and the list is
				// then rebuilt from the database.
				m_dbService.updateHistoryInfo(data.IP, content);
				RefreshHistoryList();
			}
		});
		dlg.show();
	}

	/**
	 * Reads m_historyList directly, so any change to that list must be followed by
	 * notifyDataSetChanged, as RefreshHistoryList does.
	 */
	class HistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_historyList.size();
		}

		@Override
		public Object getItem(int position) {
			return m_historyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.historylist_item, parent, false);
			}
			((TextView)convertView.findViewById(R.id.title)).setText(m_historyList.get(position).PCName);
			((TextView)convertView.findViewById(R.id.info)).setText(m_historyList.get(position).IP);
			return convertView;
		}
	}
}
