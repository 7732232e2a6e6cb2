/*
 * Supplies rows of plain text to a list, one TextView per string, with an optional fixed height
 * and centered text. Init must run before the adapter is used, because getView reads the context
 * and getCount reads the list set there. Row views are reused through a ViewHolder stored as the
 * view's tag. The height and centering settings are read on each getView call, so a change affects
 * rows drawn after it.
 */
package com.rl.uitools;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rl.wbclient.R;

import java.util.ArrayList;

public class ComboboxAdapterEx extends BaseAdapter{
	
	Context m_context;
	/**
	 * Init replaces this with the caller's list object itself, so later changes to that list show
	 * up here.
	 */
	ArrayList<String> m_list = new ArrayList<String>();
	
	/**
	 * 0 keeps the layout's own row height.
	 */
	int m_height = 0;
	boolean m_bTextCenter = false;
	
	static class ViewHolder {
		TextView content;
	}
	
	public void SetItemHeight( int height )
	{
		m_height = height;
	}
	
	public void SetTextCenter( boolean bCenter )
	{
		m_bTextCenter = bCenter;
	}
	
	@Override
	public Object getItem(int position) {
		return m_list.get(position);
	}
	
	public void Init(Context context, ArrayList<String> objects) {
		m_context = context;
		m_list = objects;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Only a new row is inflated and looked up; a recycled row gets its TextView back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) m_context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.combobox_ex_item, null);
			holder.content = (TextView) convertView
					.findViewById(R.id.rd_combbox_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if( m_bTextCenter )
			holder.content.setGravity(Gravity.CENTER);
		if( m_height > 0 )
			holder.content.setHeight(m_height);
		holder.content.setText((String) getItem(position));
		// Clears any compound drawables, so the row shows text only.
		holder.content.setCompoundDrawables(null, null, null, null);
		
		return convertView;
	}

	@Override
	public int getCount() {
		return m_list.size();
	}
}
