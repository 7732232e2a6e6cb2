/*
 * Tests the connection history on MainActivity. Rows stored through DBService appear in insert
 * order, a tap reconnects, and the long-press picker renames or deletes. The steps run in one test
 * and build on each other, so each expected string depends on the one before.
 * pickerRowsTakeTheHeightSet checks ComboboxEx on its own.
 */
package com.rl.wbclient;

import static com.rl.wbclient.ConnectTest.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.rl.stub.PcServer;
import com.rl.uitools.ComboboxEx;
import com.rl.uitools.SystemSetting;
import com.rl.wbclient.connecthistorylist.HistorylistListData;
import com.rl.wbclient.connecthistorylist.db.ConnectHistoryInfo;
import com.rl.wbclient.connecthistorylist.db.DBService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Connection history. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * Long-presses a row, takes the picker dialog that opens, and taps a choice by index. In the
	 * test, 0 renames, 1 deletes that row and 2 deletes all.
	 */
	static void manage(ListView list, int row, int choice) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		ComboboxEx combo = (ComboboxEx) ShadowDialog.getLatestDialog();
		// The choice list is the first child of the combobox list layout.
		ListView choices = (ListView) ((ViewGroup) combo.findViewById(R.id.rd_layout_comboboxlist)).getChildAt(0);
		choices.performItemClick(null, choice, choice);
	}

	static String names(ListView list) {
		String names = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			HistorylistListData row = (HistorylistListData) list.getAdapter().getItem(i);
			names += row.PCName + "=" + row.IP + ";";
		}
		return names;
	}

	@Test
	public void tapReconnectsRenameDeleteOneDeleteAll() throws Exception {
		DBService db = new DBService(RuntimeEnvironment.getApplication());
		for (String[] pc : new String[][] { { "Office", "127.0.0.1" }, { "Lab", "10.0.0.2" } }) {
			ConnectHistoryInfo info = new ConnectHistoryInfo();
			info.setServerName(pc[0]);
			info.setServerIp(pc[1]);
			db.insertHistoryInfo(info);
		}
		PcServer server = server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.historyListView);
		// This header is gone while rows exist and visible once the list is empty (checked here
		// and at the end).
		View empty = main.findViewById(R.id.headview);
		assertEquals("Office=127.0.0.1;Lab=10.0.0.2;", names(list));
		assertEquals(View.GONE, empty.getVisibility());

		// a tap connects under the stored name, adding no row
		list.performItemClick(null, 0, 0);
		assertEquals(JiugongActivity.class.getName(), started(main));
		assertEquals("Office", SystemSetting.ConnectedServerName);
		// Reconnecting from a stored row leaves the count at 2, so the row is reused, not
		// duplicated.
		assertEquals(2, db.getHistoryInfoCount());
		service().DisConnect();
		server.close();

		manage(list, 1, 0);
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText text = (EditText) rename.findViewById(R.id.rd_eidtText);
		// The rename dialog opens filled with the row's current name.
		assertEquals("Lab", text.getText().toString());
		text.setText("Lab PC");
		rename.findViewById(R.id.rd_editFinish).performClick();
		assertEquals("Office=127.0.0.1;Lab PC=10.0.0.2;", names(list));

		// Deleting row 0 removes Office, leaving only the renamed Lab row.
		manage(list, 0, 1);
		assertEquals("Lab PC=10.0.0.2;", names(list));
		manage(list, 0, 2);
		assertEquals("", names(list));
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void pickerRowsTakeTheHeightSet() {
		// A picker with an empty title and a single item.
		ComboboxEx combo = new ComboboxEx(RuntimeEnvironment.getApplication(), "", new ArrayList<String>(Arrays.asList("Rename")));
		combo.SetItemHeight(120);
		ListView choices = (ListView) ((ViewGroup) combo.findViewById(R.id.rd_layout_comboboxlist)).getChildAt(0);
		View row = choices.getAdapter().getView(0, null, choices);
		// Measuring with UNSPECIFIED puts no parent limit on the row, so the 120 can only come
		// from SetItemHeight.
		row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals(120, row.getMeasuredHeight());
	}
}
