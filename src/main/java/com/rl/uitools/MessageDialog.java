/*
 * Shows an alert with a title, a message and up to two buttons chosen by bit flags, and reports
 * which flag's button was pressed. The constructor copies the values into the fragment arguments.
 * onCreateDialog reads them back from there, so a recreated fragment builds the same dialog. The
 * listener can only be set through setListener and is checked for null before each call.
 */
package com.rl.uitools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.rl.wbclient.R;

public class MessageDialog extends DialogFragment {
	
	/**
	 * The flags are single bits that can be combined with |; for example, ID_YES | ID_NO is 6 and
	 * shows Yes and No.
	 */
	public static final int ID_NONE = 0x0;
	public static final int ID_OK = 0x1;
	public static final int ID_YES = 0x2;
	public static final int ID_NO = 0x4;
	public static final int ID_CANCEL = 0x8;
	
	String m_strTitle;
	String m_strContent;
	int m_nButtonID = 0;
	MessageDialogListener m_listener;
	
	/**
	 * Used when the activity is recreated: title, content and buttons come back from the
	 * arguments; the listener is not restored.
	 */
	public MessageDialog()
	{
		super();
	}
	
	public MessageDialog( String title, String content, int nButtonID )
	{
		super();
		m_nButtonID = nButtonID;
		m_strTitle = title;
		m_strContent = content;
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("content", content);
		args.putInt("buttons", nButtonID);
		setArguments(args);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		m_strTitle = getArguments().getString("title");
		m_strContent = getArguments().getString("content");
		m_nButtonID = getArguments().getInt("buttons");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(m_strTitle);
		builder.setMessage(m_strContent);
		
		// A builder holds one positive and one negative button. If OK and YES are both set, the
		// later YES replaces OK, and CANCEL replaces NO in the same way; ID_NONE shows no buttons.
		if( ( m_nButtonID & ID_OK ) != 0 )
		{
			builder.setPositiveButton(R.string.message_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if( m_listener != null )
			        			m_listener.onItemClick( ID_OK );
						}
					});
		}
		
		if( ( m_nButtonID & ID_YES ) != 0 )
		{
			builder.setPositiveButton(R.string.message_dialog_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if( m_listener != null )
			        			m_listener.onItemClick( ID_YES );
						}
					});
		}
		
		if( ( m_nButtonID & ID_NO ) != 0 )
		{
			builder.setNegativeButton(R.string.message_dialog_no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if( m_listener != null )
			        			m_listener.onItemClick( ID_NO );
						}
					});
		}
		
		if( ( m_nButtonID & ID_CANCEL ) != 0 )
		{
			builder.setNegativeButton(R.string.message_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if( m_listener != null )
			        			m_listener.onItemClick( ID_CANCEL );
						}
					});
		}
		
		return builder.create();
	}
	
	public void setListener( MessageDialogListener listener)
	{
		this.m_listener = listener;
	}
}
