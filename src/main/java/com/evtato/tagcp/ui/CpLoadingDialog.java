/*
 * Full-screen transparent dialog built entirely in code: a centered spinning ProgressBar, a small
 * "X" button at the top right and a white message line near the bottom. The constructor lays out
 * the views once, and setMessage and setOnClickListener fill in the text and the button action
 * afterwards. CpDialogManager creates it, configures it with these two methods and then shows it.
 */
package com.evtato.tagcp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtato.tagcp.common.LOG;

public class CpLoadingDialog extends Dialog {

	private TextView _textView = null;
	private Button _rButton = null;
	
	public CpLoadingDialog(Context context) {
		super(context);
		
		// Must run before setContentView in initView, since Android requires window features to be
		// requested before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LOG.debug(">> CpLoadingDialog");

		// A transparent window background leaves only the child views visible over the screen
		// behind.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// View 초기화
		initView(context);
	}

	/**
	 * View 초기화
	 */
	private void initView(Context context) {
		LOG.debug(">> initView");

		// The root is sized in raw pixels to the whole display, for example 1080 by 1920 on such a
		// screen, so the dialog covers it.
		int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
		int displayHeight = context.getResources().getDisplayMetrics().heightPixels;

		// Root 생성
		RelativeLayout rootLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(displayWidth, displayHeight);
		rootLayout.setLayoutParams(rParams);
		
		this.setContentView(rootLayout, rParams);
		
		{
			// 회전하는 로딩 애니매이션 생성
			ProgressBar progressBar = new ProgressBar(context);
			RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Centering the spinner in the full-display root puts it in the middle of the screen.
			pParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			progressBar.setLayoutParams(pParams);
			rootLayout.addView(progressBar);
		}
		
		{
			// 취소 버튼
			_rButton = new Button(context, null, android.R.attr.buttonStyleSmall);
			RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			cParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			// Margins are pixels in left, top, right, bottom order, with ALIGN_PARENT_RIGHT
			// putting the button 20 px from the right edge and 36 px below the top.
			cParams.setMargins(0, 36, 20, 2);
			_rButton.setLayoutParams(cParams);
			_rButton.setBackgroundColor(Color.TRANSPARENT); // 배경 투명
			_rButton.setTextSize(30);
			_rButton.setText("X");
			rootLayout.addView(_rButton);
			
			// States are checked in order, so pressed shows pink and the empty set matches
			// everything else as white; reversing the two would make white always win.
			ColorStateList colorState = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
	                new int[]{Color.rgb(255, 128, 192), Color.WHITE});
			
			_rButton.setTextColor(colorState);
		}
		

		{
			// 로딩 정보 텍스트
			_textView = new TextView(context);
			RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			tParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			// Keeps the message 80 px above the bottom of the screen, below the centered spinner.
			tParams.setMargins(0, 0, 0, 80);
			_textView.setLayoutParams(tParams);
			rootLayout.addView(_textView);

			_textView.setTextSize(16);
			_textView.setTextColor(Color.WHITE);
		}
	}
	
	/**
	 * 메시지 설정
	 * @param message 메시지
	 */
	public void setMessage(String message) {
		// _textView is always created in the constructor, so this can be called any time after
		// construction.
		_textView.setText(message);
	}
	
	/**
	 * Besides wiring the X button, this hides and dismisses the dialog, so a caller who wants it
	 * visible must call show() afterwards, as CpDialogManager does.
	 */
	public void setOnClickListener(View.OnClickListener clickListener) {
		this.hide();
		this.dismiss();
		_rButton.setOnClickListener(clickListener);
	}
}
