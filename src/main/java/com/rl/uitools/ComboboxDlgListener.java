/*
 * Callback with the same arguments as a list item click, used to report the item chosen in a
 * ComboboxEx dialog.
 */
package com.rl.uitools;

import android.view.View;
import android.widget.AdapterView;

public interface ComboboxDlgListener {
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id);
}
