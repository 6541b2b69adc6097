/*
 * Entry point that starts the KakaoTalk link flow from a caller's activity. getInstance returns
 * one lazily created manager. createKakaoLink logs the library build info, rejects a null or empty
 * user or server id, and starts LinkActivity with the ids as extras; the lookup and the sending
 * happen in LinkActivity. JsonTask is a GET helper against this class's own url field.
 */
package com.telnodor.tagkakaolink;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telnodor.common.BUILDS;
import com.evtato.tagcp.common.LOG;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class TAGManager {

    private String url = "https://cp.example/tagmkp/kakaolink/geturl.json?";

	private static TAGManager m_instance = null;

    private TAGManager() { }

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static TAGManager getInstance() {
        if (m_instance == null) {
            m_instance = new TAGManager();
        }
        return m_instance;
    }
	/**
	 * Create KakaoTalk Link API Call
	 * 
	 * @param uid User ID
	 * @param serverId Server ID
	 */
	public void createKakaoLink( final Activity activity, final String uid, final String adid, final String serverId )
	{	
		LOG.debug(">> createKakaoLink");
		LOG.debug("++ TACCP Library VERSION         : " +  BUILDS.VERSION);
		LOG.debug("++ TACCP Library BUILD_DATE         : " +  BUILDS.BUILD_DATE);
		// TextUtils.isEmpty is true for null and for an empty string, so either one ends the call
		// with only a log line.
		if( TextUtils.isEmpty(uid) )
		{
			LOG.debug("++ User ID error. null or blank");
			return;
		}
		if( TextUtils.isEmpty(serverId) )
		{
			LOG.debug("++ Server ID error. null or blank");
			return;
		}

		// The extra keys uid, adid and serverid must match the keys LinkActivity reads in
		// onCreate. adid is passed even when it is null or empty.
		Intent intent = new Intent(activity, LinkActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("adid", adid);
		intent.putExtra("serverid", serverId);
		activity.startActivity(intent);
	}

	//serverAPI Get 방식 프로세스
	private class JsonTask extends AsyncTask<String, Void, String>{

		/**
		 * Performs the same GET and read as LinkActivity's JsonTask, but against this class's url.
		 * It returns an empty string on a malformed URL or any I/O failure, and each line read is
		 * followed by a carriage return.
		 */
		@Override
		protected String doInBackground(String... params) {

			HttpURLConnection urlConnection = null;
			String jsonString = "";

			try {
				String allUrl = url + "CID=" + params[0];
				URL strUrl = new URL(allUrl);  
				urlConnection = (HttpURLConnection)strUrl.openConnection(); 
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(false);
				urlConnection.setConnectTimeout(2 * 1000); 
				urlConnection.setReadTimeout(2 * 1000); 
				urlConnection.connect(); 
				urlConnection.getResponseCode();
				InputStream is = urlConnection.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuffer response = new StringBuffer();

				while(true){
					String line = br.readLine();
					if (line == null) break;
					response.append(line);
					response.append('\r');
				}
				br.close();
				jsonString = response.toString();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}
			return jsonString;
		}
	}
}
