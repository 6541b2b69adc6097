/*
 * Shares a KakaoTalk link message built from a server lookup, once per launch of the activity.
 * onCreate reads the uid, adid and serverid extras. If KakaoTalk is missing, it offers the store
 * page instead. Otherwise it takes the application id from the manifest meta-data, fetches a JSON
 * list from the link server through JsonTask and blocks for the answer. Each entry's title,
 * description, image and url go into shared fields, with the user parameters appended to the url,
 * and InitKakaoLink then SendMessage read those fields to build the message, send it and finish.
 * SendMessage depends on InitKakaoLink having created the builder first.
 */
package com.telnodor.tagkakaolink;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.util.KakaoParameterException;
import com.evtato.tagcp.common.LOG;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkActivity extends Activity {

	private KakaoLink mKakaoLink = null;
	private KakaoTalkLinkMessageBuilder mKakaoTalkLinkMessageBuilder = null;
	private String url = "https://link.example/kakaolink/geturl.json?";
	private String cid = null;
	private String uid = null;
	private String adid = null;
	private String serverId = null;
	private AlertDialog alert = null;
	private AlertDialog.Builder dialog = null;
	private String title = null;
	private String desc = null;
	private String imagePath = null;
	private String urlLink = null;

    /**
     * Scans every installed package for an exact package-name match and skips null entries or null
     * names. It returns false when nothing matches, including when the list is empty.
     */
    public static boolean isInstalledApp(final Context context, final String packageName) {
        final List<PackageInfo> packageList = context.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
        for (PackageInfo info : packageList) {
            if (info == null || null == info.packageName) {
                continue;
            }

            if (info.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.debug(">> LinkActivity onCreate");
		/**
		 * getting data
		 */
		Intent intent = getIntent();
		// These extras come from TAGManager.createKakaoLink, which rejects an empty uid or
		// serverid but passes adid unchecked, so adid may be null.
		uid = intent.getExtras().getString("uid");
		adid = intent.getExtras().getString("adid");
		serverId = intent.getExtras().getString("serverid");

		// Without KakaoTalk the message cannot be sent, so the activity only shows a dialog, and
		// either button finishes it.
		if(!isInstalledApp(this, "com.kakao.talk")) {
			LOG.debug("++ kakaotalk is not installed");
			dialog = new AlertDialog.Builder(this);
			dialog.setMessage("카카오톡이 설치되어 있지 않습니다. \n스토어로 이동하시겠습니까?")
			.setPositiveButton("이동", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The market scheme opens KakaoTalk's store page, and the activity finishes
					// right after starting it.
					Intent kakaointent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));          
					startActivity(kakaointent);
					dialog.dismiss();
					finish();
				}
			})
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					dialog.dismiss();
					finish();
				}
			});
			alert = dialog.create();
			alert.setTitle("알림");
			alert.show();
		}else{
			//META데이터 추출
			try {
				ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				if(ai.metaData != null) {
					// If the manifest has no meta-data, cid stays null and the request is sent as
					// CID=null.
					cid = ai.metaData.getString("com.evtato.tagcp.sdk.ApplicationId");
					LOG.debug("++ cid : "+ cid);
				}
			} catch (PackageManager.NameNotFoundException e1) {
				// Without its own package info there is no cid, so the activity ends before any
				// request is made.
				LOG.debug("++ PackageManager.NameNotFoundException");
				finish();
				return;
			}
			//실행
			try {
				// get() blocks the UI thread until JsonTask returns, up to about 2 s connect plus
				// 2 s read. On any I/O failure data is "", so the JSONObject constructor throws
				// and the activity finishes.
				String data = new JsonTask().execute(cid).get();
				LOG.debug("++ data :" + data);
				try {
					JSONObject jobj = new JSONObject(data);

					// getString throws JSONException when resultMsg is missing; the catch below
					// then finishes the activity.
					if(jobj.getString("resultMsg").equals("OK"))
					{
						// A missing result array throws JSONException and finishes the activity.
						// An empty array runs no iteration and sends nothing.
						JSONArray jsonArr = jobj.getJSONArray("result");
						for(int i=0;i<jsonArr.length();i++)
						{
							JSONObject obj = jsonArr.getJSONObject(i);

							LOG.debug("++ title: : " + obj.getString("title"));
							LOG.debug("++ desc: : " + obj.getString("description"));
							LOG.debug("++ imagePath: : " + obj.getString("image_URL"));
							LOG.debug("++ link: : " + obj.getString("url"));

							// Each entry overwrites these shared fields and triggers its own send,
							// so the fields always hold the entry being sent.
							title = obj.getString("title");
							desc = obj.getString("description");
							imagePath = obj.getString("image_URL");
							urlLink = obj.getString("url");

							// For example, a url of page with uid u1, adid a1 and serverid s1
							// becomes page?userid=u1&adid=a1&serverid=s1, and a null adid is
							// appended as the text null.
							urlLink += "?userid="+ uid + "&adid=" + adid + "&serverid=" + serverId;
							LOG.debug("++ result url : " + urlLink);

							//카카오톡 전송
							InitKakaoLink();
						}
					}
				} catch (JSONException e) {
					finish();
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} catch (ExecutionException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Fills the builder from the shared fields: the title as text, the image at 100 by 100, and a
	 * web button labelled with the description that opens urlLink. The activity finishes only when
	 * sendMessage returns without a KakaoParameterException.
	 */
	private void SendMessage() //모든 값은 스트링으로 요청
	{
		LOG.debug(">> LinkActivity sendmessage");

		try {
			mKakaoTalkLinkMessageBuilder.addText(title);
			mKakaoTalkLinkMessageBuilder.addImage(imagePath, 100, 100);
			mKakaoTalkLinkMessageBuilder.addWebButton(desc, urlLink);
			mKakaoLink.sendMessage(mKakaoTalkLinkMessageBuilder, this);
			finish();	//메시지 보낸 후 종료
		} catch (KakaoParameterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the KakaoLink for this activity and creates the builder that SendMessage fills. Both
	 * must exist before SendMessage runs, which is why SendMessage is called only from here.
	 */
	private void InitKakaoLink() {
		LOG.debug(">> linkactivity initkakaolink");
		try {
			mKakaoLink = KakaoLink.getKakaoLink(this);
			mKakaoTalkLinkMessageBuilder = mKakaoLink.createKakaoTalkLinkMessageBuilder();
			SendMessage();
		} catch (KakaoParameterException e) {
			e.printStackTrace();
		}
	}

	//serverAPI Get 방식 프로세스
	private class JsonTask extends AsyncTask<String, Void, String>{

		/**
		 * Runs the GET off the UI thread and returns the body, or an empty string when the URL is
		 * malformed or any I/O step fails.
		 */
		@Override
		protected String doInBackground(String... params) {

			LOG.debug(">> doInBackground");
			HttpURLConnection urlConnection = null;
			String jsonString = "";

			try {
				// The CID value is concatenated without URL encoding.
				// A setting (system property) may point the request at another link server.
				String allUrl = System.getProperty("tagkakaolink.url", url) + "CID=" + params[0];
				URL strUrl = new URL(allUrl);  
				urlConnection = (HttpURLConnection)strUrl.openConnection(); 
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(false);
				urlConnection.setConnectTimeout(2 * 1000); 
				urlConnection.setReadTimeout(2 * 1000); 
				urlConnection.connect(); 
				// The status code is read but its value is not used. For an error status,
				// HttpURLConnection's getInputStream throws IOException, which yields the empty
				// result.
				urlConnection.getResponseCode();
				InputStream is = urlConnection.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuffer response = new StringBuffer();

				while(true){
					String line = br.readLine();
					if (line == null) break;
					response.append(line);
					// Line breaks become carriage returns: a body of two lines a and b turns into
					// a\rb\r, which JSONObject treats as whitespace.
					response.append('\r');
				}
				br.close();
				jsonString = response.toString();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
			} finally {
				// The connection is released whether the read succeeded or threw.
				if(urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return jsonString;
		}
	}

	//Adid 가져오는 부분
	private class ADIDTask extends AsyncTask<Void, Void, String>{

		/**
		 * Stays null when Play services is unavailable or the lookup throws, and that null is what
		 * doInBackground returns.
		 */
		String Adid;
		@Override
		protected String doInBackground(Void... params) {

			try {
				if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS)
				{
					Adid = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
					LOG.debug("++ adid in task is available");
				}else{
					LOG.debug("++ googleplayservices is not available");
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			}
			return Adid;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Appends only userid and adid to urlLink, so page becomes page?userid=u1&adid=a1,
			// then sends through InitKakaoLink.
			urlLink += "?userid="+ uid + "&adid=" + result;
			InitKakaoLink();
		}
	}
}
