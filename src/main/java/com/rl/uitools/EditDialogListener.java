/*
 * Receives the edit box's text when the finish button of an EditDialog is pressed.
 */
package com.rl.uitools;

public interface EditDialogListener {
	public void onFinish( String content );
}
