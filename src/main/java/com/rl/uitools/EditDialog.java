/*
 * Shows a text-entry dialog placed near the bottom of the screen with the soft keyboard open, and
 * hands the typed text to a listener when the finish button is pressed. The constructor stores the
 * margins and sets the layout, then RefreshPosition sizes and places the window from them. Fonts
 * are applied to the whole dialog and then to the edit box. The finish button hides the dialog
 * before calling onFinish.
 */
package com.rl.uitools;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rl.fontmanager.FontManager;
import com.rl.wbclient.R;

public class EditDialog extends Dialog {
	
	/**
	 * Values accepted by setType; any other value leaves the current line mode unchanged.
	 */
	public static int Single_Line = 1;
	public static int Multi_Line = 2;
	
	EditText m_textEdit = null;
	EditDialogListener m_listener = null;
	Context m_context;
	int m_margin_left;
	int m_margin_right;
	int m_bottom;
	
	public EditDialog( Context context, int margin_left, int margin_right, int bottom )
	{
		super( context, R.style.customdialog_style );
		m_context = context;
		m_margin_left = margin_left;
		m_margin_right = margin_right;
		m_bottom = bottom;
		setContentView(R.layout.edit_dialog);
		// Must come after setContentView, because it reads the height of the inflated layout.
		RefreshPosition();
		
		// Pans the window instead of resizing it, and asks for the keyboard to be visible when the
		// dialog opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		ViewGroup rootView = (ViewGroup)ViewUtil.getRootView(this, R.id.rd_editDialog_layout);
		FontManager.changeFonts( rootView, this, FontManager.m_FZZYTypeFace);
		
		m_textEdit = (EditText)findViewById(R.id.rd_eidtText);
		// Gives the edit box its own typeface, separate from the rest of the dialog.
		FontManager.changeFonts( m_textEdit, FontManager.m_ArialTypeFace);
		
		Button btnFinish = (Button)findViewById(R.id.rd_editFinish);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is hidden before the listener runs, so the listener can show it again
				// or open another dialog.
				HideDlg();
				
				if( m_listener != null )
				{
					m_listener.onFinish( m_textEdit.getText().toString() );
				}
			}
		});
	}
	
	/**
	 * The window spans the screen width minus both margins (a 1080 px screen with margins 40 and
	 * 60 gives 980 px) and takes its height from the layout's declared height.
	 */
	void RefreshPosition()
	{
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.rd_editDialog_layout);
		int height = layout.getLayoutParams().height;
		
		Resources resources = m_context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		
		params.x = m_margin_left;
		params.y = m_bottom;
		params.width = dm.widthPixels - m_margin_left - m_margin_right;
		params.height = height;
		// With bottom-left gravity, x is measured from the left edge and y from the bottom, so
		// a bottom of 0 is flush with it.
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		window.setAttributes(params);
	}
	
	public void setType( int type )
	{
		if( type == EditDialog.Single_Line )
		{
			m_textEdit.setSingleLine(true);
		}
		else if( type == EditDialog.Multi_Line )
		{
			m_textEdit.setSingleLine(false);
		}
	}
	
	public void setText( String text )
	{
		m_textEdit.setText(text);
		Editable etext = m_textEdit.getText();
		// Setting the selection at the text length puts the cursor after the last character.
		int position = etext.length();
		Selection.setSelection(etext, position);
	}
	
	public void SetListener( EditDialogListener listener )
	{
		m_listener = listener;
	}
	
	void HideDlg() {
		hide();
	}
	
	@Override
	public void show()
	{
		super.show();
	}
}
