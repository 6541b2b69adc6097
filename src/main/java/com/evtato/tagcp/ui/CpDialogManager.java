/*
 * Tracks at most one CpLoadingDialog, guarded by the mLoadingDialogSync lock. showLoadingDlg
 * dismisses any current dialog, then builds, configures and shows a new non-cancelable one;
 * hideLoadingDlg dismisses and forgets it. Both return false when an exception is caught, and hide
 * also returns false when nothing is tracked.
 */
package com.evtato.tagcp.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class CpDialogManager {

	/**
	 * Public, so outside code can also synchronize on the same lock as show and hide.
	 */
	public Object mLoadingDialogSync = new Object();
	private CpLoadingDialog mLoadingDialog = null;
	
	/**
	 * Progress Dlg 띄우기
	 * @param loadingMsg 대기 메시지
	 * @param dialogCancelListener Dialog 취소 리스너
	 * @param buttonClickListener 버튼 클릭 리스너
	 */
	public boolean showLoadingDlg(Context context, String loadingMsg, DialogInterface.OnCancelListener dialogCancelListener, View.OnClickListener buttonClickListener) {

		boolean isSuccess = false;
		
		synchronized (mLoadingDialogSync) {
			try {
				// Only one dialog is tracked, so an existing one is closed before its reference is
				// overwritten.
				if (mLoadingDialog != null) {
					mLoadingDialog.hide();
					mLoadingDialog.dismiss();
				}
	
				mLoadingDialog = new CpLoadingDialog(context);
	
				mLoadingDialog.setMessage(loadingMsg);
	
				if (dialogCancelListener != null)
					mLoadingDialog.setOnCancelListener(dialogCancelListener);
	
				// CpLoadingDialog.setOnClickListener also hides and dismisses the dialog; here
				// that happens before show() is called below.
				if (buttonClickListener != null)
					mLoadingDialog.setOnClickListener(buttonClickListener);
				
				// Neither outside touches nor the back key close it, so it goes away only through
				// code or the X button's listener.
				mLoadingDialog.setCanceledOnTouchOutside(false);
				mLoadingDialog.setCancelable(false);

				mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// 이전 Dialog의 해제가 새 Dialog 참조를 지우지 않도록 한다
						if (mLoadingDialog == dialog)
							mLoadingDialog = null;
					}
				});
	
				mLoadingDialog.show();
				
				// Reached only if show() did not throw.
				isSuccess = true;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return isSuccess;
	}

	/**
	 * Progress Dlg 해제
	 */
	public synchronized boolean hideLoadingDlg() {
		
		boolean isSuccess = false;
		
		// The method is also synchronized, so this holds the manager's monitor and then
		// mLoadingDialogSync.
		synchronized (mLoadingDialogSync) {
			if (mLoadingDialog != null) {
				try {
					mLoadingDialog.hide();
					mLoadingDialog.dismiss();
					
					// Cleared here directly, although the onDismiss listener set in showLoadingDlg
					// would clear the same reference.
					mLoadingDialog = null;
					isSuccess = true;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return isSuccess;
	}
}
