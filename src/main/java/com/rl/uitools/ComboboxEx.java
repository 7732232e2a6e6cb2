/*
 * Shows a titled dialog holding a scrolling list of strings and reports the tapped item. The
 * constructor sets the layout, Init adds a ListView to the list container, and then SetData
 * attaches a new ComboboxAdapterEx; this order is required because SetData needs the list view. A
 * tap hides the dialog first, then passes the click on to the listener if one is set.
 */
package com.rl.uitools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rl.wbclient.R;

import java.util.ArrayList;

public class ComboboxEx extends Dialog {
	
	ListView m_ListView;
	ComboboxAdapterEx m_adapter = null;
	Context m_context;
	ComboboxDlgListener m_listener = null;
	
	public ComboboxEx(Context context, String strTitle, ArrayList<String> list)
	{
		super( context, R.style.customdialog_style);
		setContentView(R.layout.combbox_ex);
		m_context = context;
		
		TextView title = (TextView)findViewById(R.id.rd_combobox_title);
		title.setText( strTitle );
		
		Init();
		SetData( list );
	}
	
	private void Init()
	{
		LinearLayout listlayout = (LinearLayout)findViewById(R.id.rd_layout_comboboxlist);
		m_ListView = new ListView( m_context );
		m_ListView.setVerticalScrollBarEnabled( false );
		listlayout.addView(m_ListView);
		
		m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				HideDlg();
				
				if( m_listener != null )
					m_listener.onItemClick(parent, view, position, id);
			}
		});
	}
	
	/**
	 * Each call makes a new adapter, so any SetItemHeight or SetCenter settings on the old one
	 * must be applied again afterwards.
	 */
	public void SetData( ArrayList<String> list )
	{
		m_adapter = new ComboboxAdapterEx();
		m_adapter.Init( m_context, list);
		m_ListView.setAdapter(m_adapter);
	}
	
	/**
	 * hide keeps the dialog object, so the same dialog can be shown again.
	 */
	public void HideDlg() {
		hide();
	}
	
	public void setListener( ComboboxDlgListener listener)
	{
		m_listener = listener;
	}
	
	public void SetItemHeight( int height )
	{
		if( m_adapter != null )
			m_adapter.SetItemHeight(height);
	}
	
	public void SetCenter( boolean bCenter )
	{
		m_adapter.SetTextCenter(bCenter);
	}
}
