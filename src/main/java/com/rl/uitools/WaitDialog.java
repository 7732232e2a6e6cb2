/*
 * Runs a subclass's process method on a background thread while a progress dialog with the given
 * message is shown. AsyncTask calls onPreExecute on the UI thread to show the dialog, then
 * doInBackground on a worker thread, then onPostExecute or onCancelled on the UI thread; both of
 * those dismiss the dialog. Because process runs off the UI thread, it must not touch views
 * directly.
 */
package com.rl.uitools;

import android.content.Context;
import android.os.AsyncTask;

public abstract class WaitDialog extends AsyncTask<Integer, String, Integer>{
	Context m_context;
	String m_msg;
	
	private CustomProgressDialog progressDialog = null;
	
	public WaitDialog( Context context, String msg )
	{
		super();
		m_context = context;
		m_msg = msg;
	}
	
    private void startProgressDialog(){
        if (progressDialog == null){
            progressDialog = CustomProgressDialog.createDialog(m_context);
            progressDialog.setMessage( m_msg );
        }
        
        progressDialog.show();
    }
    
    /**
     * Clearing the field lets a later start create a new dialog.
     */
    private void stopProgressDialog(){
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    @Override  
    public void onCancelled() {
    	stopProgressDialog();
        super.onCancelled();
    }
    
    @Override
	public Integer doInBackground(Integer... params) {
		try {
			// Waits 200 ms before process. An interrupt during the wait skips process, and the
			// result is null either way.
			Thread.sleep(200);
			process();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
    public void onPreExecute() {
		startProgressDialog();
    }
    
    @Override
    protected void onPostExecute(Integer result) {
    	stopProgressDialog();
    }
	
    public abstract void process();
	
}
