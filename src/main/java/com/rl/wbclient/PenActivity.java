/*
 * Remote-control screen that sends presentation commands through the shared NetworkMgrService
 * instance. Two toggle buttons start and stop a show or blank the screen, and two buttons page
 * back and forward. The toggle state lives only in this activity's two boolean fields and flips
 * after each send, whatever the other side does. A network broadcast receiver is registered in
 * onCreate and onResume and unregistered in onDestroy.
 */
package com.rl.wbclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rl.fontmanager.FontManager;
import com.rl.network.NetworkMgrService;
import com.rl.uitools.SystemSetting;
import com.rl.uitools.ViewUtil;
import com.rl.wblient.receiver.WbClientReceiver;

public class PenActivity extends Activity {

    /**
     * Both flags start false, so the first tap of each toggle sends its "on" command.
     */
    boolean m_bPlayShow = false;
    boolean m_bBlackScreen = false;
    WbClientReceiver myReceiver = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	WBClientApplication.updateLocalLanguage();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pen);
		ViewGroup rootView = (ViewGroup)ViewUtil.getRootView(this, R.id.total_layout);
		FontManager.changeFonts(rootView, this, FontManager.m_FZZYTypeFace);        
        Button btn = (Button)findViewById(R.id.title_back_btn);
        btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
        // Alternates commands: the first tap sends StartShow and sets the flag true, and the next
        // tap sends StopShow and sets it false again.
        Button btnStart = (Button)findViewById(R.id.btn_start);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkMgrService mNetworkMgr = NetworkMgrService.getNetworkMgrInstance();
                if(!m_bPlayShow) {
                    mNetworkMgr.SendCommand("StartShow", "");
                }
                else {
                    mNetworkMgr.SendCommand("StopShow", "");
                }
                m_bPlayShow = !m_bPlayShow;
            }
        });
        // Sends BlackDown with "true" on the first tap and "false" on the next. It flips the flag
        // the same way as the start button.
        Button btnScreen = (Button)findViewById(R.id.btn_blackscreen);
        btnScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkMgrService mNetworkMgr = NetworkMgrService.getNetworkMgrInstance();
                if(!m_bBlackScreen) {
                    mNetworkMgr.SendCommand("BlackDown", "true");
                }
                else {
                    mNetworkMgr.SendCommand("BlackDown", "false");
                }
                m_bBlackScreen = !m_bBlackScreen;

            }

        });

        // The page buttons carry no state and send an empty argument each time.
        Button btnPre= (Button)findViewById(R.id.pre_page);
        btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               NetworkMgrService.getNetworkMgrInstance().SendCommand("PrevPage", "");
            }
        });

        Button btnNext= (Button)findViewById(R.id.next_page);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NetworkMgrService.getNetworkMgrInstance().SendCommand("NextPage", "");
            }
        });
        ViewUtil.UpdateConnectedServerText(this, SystemSetting.ConnectedServerName);
        myReceiver =WbClientReceiver.RegisterReceiver(this, myReceiver, "com.rl.networkmgr_network");
    }
    @Override
	protected void onResume() {
		super.onResume();
		// The receiver returned here replaces the field, and onDestroy unregisters that instance.
		myReceiver =WbClientReceiver.RegisterReceiver(this, myReceiver, "com.rl.networkmgr_network");
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
