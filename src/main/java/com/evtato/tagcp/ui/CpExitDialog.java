/*
 * Builds the exit popup in code, with no layout resource. It is a white vertical column that holds
 * an optional image, a centered question and a row of two equal-width buttons, added in that
 * order. The image is read from the app's files directory when the popup is built. Its tap target
 * comes from CpPreferenceManager only when the image is tapped. The question and button texts come
 * from CpTextManager.
 */
package com.evtato.tagcp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtato.tagcp.common.CpPreferenceManager;
import com.evtato.tagcp.common.LOG;
import com.evtato.tagcp.resource.CpTextManager;

import java.io.File;

/**
 * Exit popup: the ending image saved by the promotion flow (when there is one), the exit question and
 * OK / Cancel. OK closes the popup and runs the caller's listener; Cancel only closes it.
 */
public class CpExitDialog extends Dialog {

	public CpExitDialog(Context context, View.OnClickListener oclExit) {
		super(context);

		// The title feature must be requested before setContentView, which initView calls; the
		// window rejects feature requests once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LOG.debug(">> CpExitDialog");

		// View 초기화
		initView(context, oclExit);
	}

	/**
	 * View 초기화
	 */
	private void initView(final Context context, final View.OnClickListener oclExit) {
		LOG.debug(">> initView");

		// 16 dp in pixels. At density 2.0 this is (int)(16 * 2.0) = 32 px, and at 1.5 it is 24 px;
		// the cast drops any fraction.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.WHITE);
		rootLayout.setPadding(padding, padding, padding, padding);
		this.setContentView(rootLayout);

		// 엔딩 이미지 (EndingDownload 가 저장한 파일)
		File endingFile = new File(context.getFilesDir().getAbsolutePath(), "ending.jpg");
		// Without the file no ImageView is added, and the popup shows only the question and the
		// buttons.
		if (endingFile.exists()) {
			ImageView imageView = new ImageView(context);
			imageView.setAdjustViewBounds(true);
			// decodeFile loads the whole image at full size. A file it cannot decode gives a null
			// bitmap, which leaves the view blank.
			imageView.setImageBitmap(BitmapFactory.decodeFile(endingFile.getAbsolutePath()));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The link is read at tap time, so a link saved after the popup opened is
					// still used. An empty link, the preference default, makes the tap do nothing.
					String link = new CpPreferenceManager(context).getEndingLink();
					LOG.debug("++ ending link : " + link);
					if (!TextUtils.isEmpty(link)) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
					}
				}
			});
			rootLayout.addView(imageView);
		}

		// 종료 문구
		TextView textView = new TextView(context);
		textView.setText(CpTextManager.getText(context, CpTextManager.TEXT_EXIT_GAME));
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(16);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(0, padding, 0, padding);
		rootLayout.addView(textView);

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.addView(buttonLayout);

		// 확인 버튼
		Button okButton = new Button(context);
		okButton.setText(CpTextManager.getText(context, CpTextManager.TEXT_OK));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss runs before the caller's listener, so the popup is already closing when,
				// for example, a listener that finishes the activity runs. The listener receives
				// the OK button as its view.
				dismiss();
				oclExit.onClick(v);
			}
		});
		// Width 0 with weight 1.0 on both buttons splits the row evenly between them.
		buttonLayout.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		// 취소 버튼
		Button cancelButton = new Button(context);
		cancelButton.setText(CpTextManager.getText(context, CpTextManager.TEXT_CANCEL));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		buttonLayout.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
	}
}
