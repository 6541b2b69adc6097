/*
 * Shows an on-screen keyboard that switches between English and Korean layouts loaded from XML and
 * turns key taps into KeyEvents dispatched to a host activity. One of the two setter methods must
 * run before use to install a listener and a layout. korean_ records which setter ran, so the
 * listener can reinstall the same layout after a delete.
 */
package com.sybeza.projectg;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

public class TOFKeyboardView extends KeyboardView {

	Keyboard kb_eng = null;
	Keyboard kb_kor = null;
	TOFOnKeyboardActionListener keyListener_eng;
	TOFOnKeyboardActionListener keyListener_kor;

	boolean caps = false;
	boolean korean_ = false;
	
	Context context;
	public TOFKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		kb_eng = new Keyboard(context, R.xml.keyboard_eng);
		kb_kor = new Keyboard(context, R.xml.keyboard_kor);
		
	}
	

	public void setActionListenerActivity(Activity act) {
	
		korean_ = false;
		this.clearFocus();
		keyListener_eng = new TOFOnKeyboardActionListener(act);
		this.setOnKeyboardActionListener(keyListener_eng);
		this.setKeyboard(kb_eng);
	}

	public void setKoreanActionListenerActivity(Activity act) {

		korean_ = true;
		this.clearFocus();
		keyListener_kor = new TOFOnKeyboardActionListener(act);
		this.setOnKeyboardActionListener(keyListener_kor);
		this.setKeyboard(kb_kor);
	}


	@Override
	public boolean isInEditMode() {
		return true;
	}

	private class TOFOnKeyboardActionListener implements OnKeyboardActionListener {

		Activity owner;

		public TOFOnKeyboardActionListener(Activity activity) {
			this.owner = activity;
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			long eventTime = System.currentTimeMillis();
			
			if (primaryCode == Keyboard.KEYCODE_DELETE )
			{
				// A delete sends KEYCODE_DEL to the activity, then re-runs the matching setter,
				// which builds a fresh listener, clears focus and resets the layout.
				this.owner.dispatchKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
				if(!korean_){
					  setActionListenerActivity(this.owner);
				} 
				else if(korean_){
					  setKoreanActionListenerActivity(this.owner);
				} 
				
				
			}else{
				// Other taps pass the layout's code straight through as the Android key code, so
				// codes in the keyboard XML must be KeyEvent codes. Only ACTION_DOWN is sent, with
				// zero repeat count, meta state, device id and scan code.
				KeyEvent event = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
				Log.e("Cutom", "KEYCOD:" + primaryCode);		
				this.owner .dispatchKeyEvent(event);		
			}
		
		
	    
		}

		@Override
		public void onRelease(int primaryCode) {

		}

		@Override
		public void onText(CharSequence text) {

		}

		@Override
		public void swipeDown() {

		}

		@Override
		public void swipeLeft() {

		}

		@Override
		public void swipeRight() {

		}

		@Override
		public void swipeUp() {

		}

		@Override
		public void onPress(int primaryCode) {

		}

	}
}
