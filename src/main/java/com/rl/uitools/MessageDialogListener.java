/*
 * Receives the ID_ flag of the button pressed in a MessageDialog.
 */
package com.rl.uitools;

public interface MessageDialogListener {
	public void onItemClick( int nID );
}
