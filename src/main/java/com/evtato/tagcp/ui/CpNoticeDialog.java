/*
 * Builds a full-screen notice in code. A RelativeLayout sized to the display's pixel width and
 * height holds a WebView that fills it. An X button pinned to the top right is added last, so it
 * is drawn over the page. The page path comes from the notice ID that CpPromotionManager's
 * singleton holds at construction time.
 */
package com.evtato.tagcp.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evtato.tagcp.common.LOG;
import com.evtato.tagcp.data.CpPromotionManager;

import java.io.File;

/**
 * Full-screen notice: the saved page <filesDir>/<noticeID>.html in a WebView, with an X in the corner
 * that closes it. The caller checks that the notice and its file exist.
 */
public class CpNoticeDialog extends Dialog {

	public CpNoticeDialog(Context context) {
		super(context);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LOG.debug(">> CpNoticeDialog");

		// ColorDrawable(0) is fully transparent, so only the layout's own content shows and not
		// the dialog's default frame background.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		// View 초기화
		initView(context);
	}

	/**
	 * View 초기화
	 */
	private void initView(Context context) {
		LOG.debug(">> initView");

		int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
		int displayHeight = context.getResources().getDisplayMetrics().heightPixels;

		RelativeLayout rootLayout = new RelativeLayout(context);
		// The display size in pixels, e.g. 1080 x 1920, is given both to the layout and to
		// setContentView, so the content asks for the whole screen rather than wrapping its
		// children.
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(displayWidth, displayHeight);
		rootLayout.setLayoutParams(rParams);
		this.setContentView(rootLayout, rParams);

		{
			// 공지사항 페이지
			WebView webView = new WebView(context);
			webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			rootLayout.addView(webView);

			String noticeID = CpPromotionManager.getInstance().getNoticeID();
			String url = "file://" + context.getFilesDir() + File.separator + noticeID + ".html";
			LOG.debug("++ url : " + url);
			webView.loadUrl(url);
		}

		{
			// 닫기 버튼
			Button closeButton = new Button(context, null, android.R.attr.buttonStyleSmall);
			RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// With right alignment and no vertical rule, the button sits in the top-right corner.
			cParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			closeButton.setLayoutParams(cParams);
			closeButton.setBackgroundColor(Color.TRANSPARENT);
			closeButton.setTextColor(Color.BLACK);
			closeButton.setTextSize(30);
			closeButton.setText("X");
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			rootLayout.addView(closeButton);
		}
	}
}
