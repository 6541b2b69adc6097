/*
 * In onCreate the activity stores itself for GetInstance, builds the preference and purchase
 * helpers, starts TOFService and stops the soft keyboard from opening for the game view. It also
 * wires the on-screen keyboard and the cafe button. Purchase results reach IapHelper through
 * onActivityResult before the superclass sees them. Methods that touch views or dialogs post their
 * work with runOnUiThread, so callers on other threads can use them. Login and quit results go
 * back to the engine through Natives.
 */
package com.sybeza.projectg;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.evtato.tagcp.CpManager;
import com.evtato.tagcp.common.DeviceAppInfo;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sybeza.iaphelper.IapHelper;
import com.telnodor.tagkakaolink.TAGManager;

import java.io.File;
import java.util.ArrayList;

/**
 * The game's main activity and the Java side that the engine calls through Natives. The engine's game
 * view is a stand-in (see activity_app.xml); TOFKeyboardView types into it.
 */
public class AppActivity extends Activity {

	private static final String TAG = "AppActivity";
	private static final int PERMISSION_REQUEST_CODE = 15100;

	/**
	 * Set in onCreate and not cleared in onDestroy. GetInstance therefore returns null before the
	 * first onCreate, and afterwards the most recently created activity.
	 */
	private static AppActivity instance_ = null;

	PreferenceManagers prefManager_ = null;
	private IapHelper iapHelper_ = null;
	private ProgressDialog progressDialog_ = null;
	private Button cafeButton_ = null;

	public static AppActivity GetInstance() {
		return instance_;
	}

	public IapHelper GetIapHelper() {
		return iapHelper_;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance_ = this;
		setContentView(R.layout.activity_app);

		prefManager_ = new PreferenceManagers(this);

		iapHelper_ = new IapHelper(this, this);
		iapHelper_.onCreate(savedInstanceState);

		// 체크타임 알림 서비스
		startService(new Intent(this, TOFService.class));

		((EditText) findViewById(R.id.game_view)).setShowSoftInputOnFocus(false);

		// The keyboard follows the device language.
		TOFKeyboardView keyboard = (TOFKeyboardView) findViewById(R.id.keyboard);
		// The locale's language code is compared, so any Korean locale, e.g. ko_KR giving "ko",
		// gets the Korean keyboard and every other locale gets the default one.
		if (GetDeviceLanguage().equals("ko")) {
			keyboard.setKoreanActionListenerActivity(this);
		} else {
			keyboard.setActionListenerActivity(this);
		}

		cafeButton_ = (Button) findViewById(R.id.cafe_button);
		cafeButton_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowCafe();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// IapHelper returns true when it handled the result; only results it did not take go on to
		// the superclass.
		if (!iapHelper_.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		iapHelper_.onDestroy();
		super.onDestroy();
	}

	/* 결제 */
	public void CallBuy(String gkey, String productid) {
		iapHelper_.Buy(gkey, productid);
	}

	public void CompletedPurchase(int checker) {
		iapHelper_.Consume(checker);
	}

	/* 다이얼로그 */
	private void showDialog(final TOFUtils.TOFDialogMessage message, final DialogInterface.OnClickListener okListener) {
		runOnUiThread(new Runnable() {
			public void run() {
				// setCancelable(false) means the back key and outside touches do not close the
				// dialog, so one of its buttons must be pressed. An empty button text falls back
				// to the string resource.
				AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.this)
						.setTitle(message.titile)
						.setMessage(message.message)
						.setCancelable(false)
						.setPositiveButton(TextUtils.isEmpty(message.yesnoti) ? getString(R.string.dialog_ok) : message.yesnoti, okListener);
				// istwobutton 0 gives a single button. Any other value adds a negative button
				// whose null listener only dismisses the dialog.
				if (message.istwobutton != 0) {
					builder.setNegativeButton(TextUtils.isEmpty(message.nonoti) ? getString(R.string.dialog_cancel) : message.nonoti, null);
				}
				builder.show();
			}
		});
	}

	public void SendDialogMessage(String title, String msg, String okMsg, String cancelMsg, int type) {
		showDialog(new TOFUtils.TOFDialogMessage(title, msg, okMsg, cancelMsg, type), null);
	}

	public void ShowNetworkDialog() {
		// Empty button texts and type 0 give one button labeled R.string.dialog_ok that only
		// closes the dialog.
		showDialog(new TOFUtils.TOFDialogMessage(getString(R.string.network_title), getString(R.string.network_message), "", "", 0), null);
	}

	public void ShowVersionCheckDialog() {
		showDialog(new TOFUtils.TOFDialogMessage(getString(R.string.version_title), getString(R.string.version_message), "", "", 0),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
					}
				});
	}

	public void ShowGoogleReadyDialog() {
		showDialog(new TOFUtils.TOFDialogMessage(getString(R.string.google_ready_title), getString(R.string.google_ready_message), "", "", 0), null);
	}

	public void ShowProgressDialog(final int show) {
		runOnUiThread(new Runnable() {
			public void run() {
				// A non-zero show creates the dialog only when none is up, and 0 dismisses and
				// clears it only when one exists. Repeated shows or hides are therefore ignored,
				// and calls need not pair exactly. The dialog is indeterminate and cannot be
				// cancelled by the user.
				if (show != 0 && progressDialog_ == null) {
					progressDialog_ = ProgressDialog.show(AppActivity.this, null, getString(R.string.progress_message), true, false);
				} else if (show == 0 && progressDialog_ != null) {
					progressDialog_.dismiss();
					progressDialog_ = null;
				}
			}
		});
	}

	/* 종료: 종료 팝업의 확인을 엔진에 알린 뒤 끝낸다 */
	public void Quit() {
		runOnUiThread(new Runnable() {
			public void run() {
				CpManager.getInstance().showExitPopup(AppActivity.this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The engine is told first, then finish closes the activity. Cancel in the
						// popup does neither.
						Natives.CallQuit();
						finish();
					}
				});
			}
		});
	}

	/* 권한: manifest 의 위험 권한 중 허용되지 않은 것을 요청한다 */
	public void checkPermissionState() {
		// Runtime permissions start at API 23 (M). Below that, permissions are granted at install,
		// so nothing is requested.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		ArrayList<String> requests = new ArrayList<String>();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
			for (String permission : info.requestedPermissions) {
				try {
					PermissionInfo permissionInfo = getPackageManager().getPermissionInfo(permission, 0);
					// PROTECTION_MASK_BASE strips flag bits and leaves the base level. A
					// not-yet-granted CAMERA is collected, while INTERNET, a normal permission,
					// never is.
					if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
							&& checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
						requests.add(permission);
					}
				} catch (PackageManager.NameNotFoundException e) {
					Log.d(TAG, "unknown permission " + permission);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "checkPermissionState", e);
		}
		if (!requests.isEmpty()) {
			// All missing permissions go in one request, and the answer returns under
			// PERMISSION_REQUEST_CODE.
			requestPermissions(requests.toArray(new String[requests.size()]), PERMISSION_REQUEST_CODE);
		}
	}

	/* 기기 정보 */
	public String getDeviceNumber() {
		try {
			String number = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number();
			// Both a null number and a SecurityException raised when the phone permission is
			// missing give "".
			return number == null ? "" : number;
		} catch (SecurityException e) {
			Log.e(TAG, "getDeviceNumber", e);
			return "";
		}
	}

	public String GetOBBVersion() {
		try {
			// The installed version code as text, e.g. 12 gives "12"; "0" if the package lookup
			// fails.
			return String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	/** The main expansion file: <obb dir>/main.<version code>.<package>.obb */
	public String GetOBBFileName() {
		// For example, version code 12 and package com.sybeza.projectg give <obb
		// dir>/main.12.com.sybeza.projectg.obb.
		return getObbDir().getAbsolutePath() + File.separator + "main." + GetOBBVersion() + "." + getPackageName() + ".obb";
	}

	public String GetDeviceLanguage() {
		return getResources().getConfiguration().locale.getLanguage();
	}

	public String getGoogleAdId() {
		try {
			// Any exception from the advertising ID lookup yields "".
			return AdvertisingIdClient.getAdvertisingIdInfo(this).getId();
		} catch (Exception e) {
			Log.e(TAG, "getGoogleAdId", e);
			return "";
		}
	}

	/* 구글 로그인: 기기의 구글 계정 */
	public void GoogleLogin() {
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		// Only accounts of type com.google count. With none, the not-ready dialog is shown and the
		// engine is not called.
		if (accounts.length == 0) {
			ShowGoogleReadyDialog();
			return;
		}
		// The first account's name is sent with the ordinal of the Google login type, so the
		// declaration order of kLoginType is part of what the engine receives.
		Natives.CompletedLoginFunc(accounts[0].name, TOFUtils.kLoginType.kLoginType_Google.ordinal());
	}

	/* TAG 크로스 프로모션: the engine gives the user key and the nickname, the rest are the SDK's defaults */
	public void ShowTAGCrossPopup(String token, String nickname) {
		// An empty token makes showPromotion start nothing.
		CpManager.getInstance().showPromotion(this, token, "0", nickname, "0", "0");
	}

	public void DoKakaoShare(String serverName) {
		TAGManager.getInstance().createKakaoLink(this, DeviceAppInfo.getAndroidId(this), getGoogleAdId(), serverName);
	}

	/* 카페 */
	public void ShowCafe() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.cafe_url))));
	}

	public void ToggleCafe(final boolean show) {
		runOnUiThread(new Runnable() {
			public void run() {
				// GONE, unlike INVISIBLE, also frees the button's layout space while hidden.
				cafeButton_.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	/* 스크린샷: 저장된 그림을 미디어 스캐너에 넘긴다 */
	public void screenshotWrite(String filePath) {
		// Scanning adds the file to the media store so gallery apps can list it. With a null MIME
		// type the scanner works the type out itself, and a null callback means no completion
		// report.
		MediaScannerConnection.scanFile(this, new String[] { filePath }, null, null);
	}

	/* 디스플레이의 최고 주사율을 요청한다 */
	public void DoHighSpecFrame() {
		runOnUiThread(new Runnable() {
			public void run() {
				float highest = 0;
				// For supported rates of 60 and 120, 120 becomes the window's preferred rate. An
				// empty list leaves it at 0, which means no preference.
				for (float rate : getWindowManager().getDefaultDisplay().getSupportedRefreshRates()) {
					highest = Math.max(highest, rate);
				}
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.preferredRefreshRate = highest;
				getWindow().setAttributes(params);
			}
		});
	}
}
