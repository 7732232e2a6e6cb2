/*
 * Turns finger input on four views into mouse commands sent through the shared NetworkMgrService
 * instance. One pad moves the pointer by relative offsets, a strip sends wheel steps, and two
 * views act as the left and right buttons. onTouch routes each event by view id to a handler. The
 * two movement handlers keep the last touch position in fields, so each ACTION_MOVE sends only the
 * change since the previous event, and an ACTION_DOWN must come first to set that position.
 * Handlers return true for down, move and up so the view keeps receiving the gesture, and false
 * for any other action value.
 */
package com.rl.wbclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.rl.network.NetworkMgrService;

public class TouchPadActivity extends Activity implements View.OnTouchListener{
	/**
	 * Last pointer position on the touch pad, in view pixels truncated to int. It is reset on each
	 * ACTION_DOWN and advanced after each MouseMove is sent.
	 */
	private int PreviousX = 0;
	private int PreviousY = 0;
	
	private int PreviousScrollX = 0;
	/**
	 * Last Y on the scroll strip; only the vertical axis drives the wheel.
	 */
	private int PreviousScrollY = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// 应用语言更新
		WBClientApplication.updateLocalLanguage();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touchpad);
		
		View touchView = findViewById(R.id.touch_view);
		View scrollView = findViewById(R.id.scroll_view);
		Button leftButton = (Button)findViewById(R.id.left_btn);
		Button rightButton = (Button)findViewById(R.id.right_btn);
		
		// All four views share this listener, so onTouch must tell them apart by view id.
		touchView.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);
		leftButton.setOnTouchListener(this);
		rightButton.setOnTouchListener(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// An id that matches none of the cases leaves result false, so the event is not consumed.
		int id = v.getId();
		boolean result = false;
		switch(id)
		{
		case R.id.touch_view:
		{
			result = processTouchView(event);
			break;
		}
		case R.id.scroll_view:
		{
			result = processScrollView(event);
			break;
		}
		case R.id.left_btn:
		{
			result = processLeftBtn(event);
			break;
		}
		case R.id.right_btn:
		{
			result = processRightBtn(event);
			break;
		}
		}
		
        return result;
	}
	
	private boolean processTouchView(MotionEvent event)
	{
		int action = event.getAction();
		switch(action)
		{
	        case MotionEvent.ACTION_DOWN:
			{
	        	// Setting the start point here keeps the first move from jumping by the whole
	        	// distance since the previous gesture ended.
	        	PreviousX = (int)event.getX();
	        	PreviousY = (int)event.getY();
	            break;
			}
	        case MotionEvent.ACTION_MOVE:
			{
	        	int X = (int)event.getX();
	        	int Y = (int)event.getY();
	        	// Example: previous (100,200) and now (103,195) sends "3,-5" as the MouseMove
	        	// argument.
	        	String argument = String.format("%d,%d", X - PreviousX, Y - PreviousY);

	        	NetworkMgrService mNetworkMgr = NetworkMgrService.getNetworkMgrInstance();
	            
	            mNetworkMgr.SendCommand("MouseMove", argument);  
	            
	            PreviousX = X;
	            PreviousY = Y;
	            break;
			}
	        case MotionEvent.ACTION_UP:
			{
	            break;
			}
	        default:
			{
				return false;
			}
		}
		
		return true;
	}
	
	private boolean processScrollView(MotionEvent event)
	{
		int action = event.getAction();
		switch(action)
		{
			case MotionEvent.ACTION_DOWN:
			{
				PreviousScrollY = (int)event.getY();
	            break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				int Y = (int)event.getY();
				
				// The delta is old minus new, so dragging up gives a positive value, which is then
				// doubled. Example: moving from Y=300 to Y=290 sends MouseWheel "20".
				int delta = PreviousScrollY - Y; 
	        	String argument = String.format("%d", delta * 2);
	            
	        	NetworkMgrService mNetworkMgr = NetworkMgrService.getNetworkMgrInstance();
	        	mNetworkMgr.SendCommand("MouseWheel", argument);  
	            
	            PreviousScrollY = Y;
	            break;
			}
			case MotionEvent.ACTION_UP:
			{
				break;
			}
			default:
			{
				return false;
			}
		}
		
		return true;
	}
	
	private boolean processLeftBtn(MotionEvent event)
	{
		NetworkMgrService mNetworkMgr = NetworkMgrService.getNetworkMgrInstance();
		
		int action = event.getAction();
		switch(action)
		{
			// Press and release map one to one to server button events. Moves in between send
			// nothing but still return true, so the gesture stays with this view until the release
			// arrives.
			case MotionEvent.ACTION_DOWN:
			{
				mNetworkMgr.SendCommand("MouseLeftDown", "");  
	            break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				mNetworkMgr.SendCommand("MouseLeftUp", "");  
	            break;
			}
			default:
			{
				return false;
			}
		}
		
		return true;
	}
	
	private boolean processRightBtn(MotionEvent event)
	{
		NetworkMgrService mNetworkMgr = NetworkMgrService.getNetworkMgrInstance();
		
		int action = event.getAction();
		switch(action)
		{
			// Same press and release mapping as the left button, using the right-button commands.
			case MotionEvent.ACTION_DOWN:
			{
				mNetworkMgr.SendCommand("MouseRightDown", "");  
	            break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				mNetworkMgr.SendCommand("MouseRightUp", "");  
	            break;
			}
			default:
			{
				return false;
			}
		}
		
		return true;
	}
}
