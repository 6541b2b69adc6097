package com.evtato.tagcp.network;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.evtato.tagcp.common.CpPreferenceManager;
import com.evtato.tagcp.common.FEATURES;
import com.evtato.tagcp.common.LOG;
import com.evtato.tagcp.data.CpPromotionProduct;
import com.evtato.tagcp.network.CpNetworkInterface.CpNetworkStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Builds promotion request URLs and runs each request on its own AsyncTask. The result reaches the
 * listener from onPostExecute or onCancelled, which AsyncTask runs on the main thread.
 */
public class CpNetworkManager {
	final static String DEVELOP_SERVER		= "https://promo-dev.example/market";
	final static String COMMERCE_SERVER		= "https://promo.example";
	// A setting (system property) that points every promotion request at another server.
	final static String SERVER_SETTING		= "tagcp.server";
	
	final static String PROMOTION_EVENT 	= "/html/jsonFile/";
	final static String PROMOTION_LIST		= "/promotion/v1/list.json";
	final static String PROMOTION_PROMOTION	= "/promotion/p/list.json";
	final static String PROMOTION_JOIN		= "/promotion/join.json";
	final static String PROMOTION_JOIN_DELETE	= "/promotion/delete/";
	final static String PROMOTION_GET		= "/promotion/get/";
	final static String PROMOTION_REWARD	= "/promotion/give.json";
	
	
	private static CpNetworkManager m_instance = null;

	//---------------------------------------------------------------------------------//
	
	public static CpNetworkManager getInstance()
	{
		// The instance is created on first use. All callers share it, together with the ids set by
		// init.
		if(m_instance == null) {
			m_instance = new CpNetworkManager();
		}
		
		return m_instance;
	}
	
	//---------------------------------------------------------------------------------//
	
	private String _contentId			= "";
	private String _userId				= "";

	public void init(String contentId, String userId)
	{
		// Both ids are encoded once here and later pasted into query strings as they are. Until
		// init runs they are empty, so requests go out with empty cid and uid values.
		_contentId		= Uri.encode(contentId);
		_userId			= Uri.encode(userId);
	}

	//---------------------------------------------------------------------------------//
	
	private CpNetworkManager() { }
	
	private static void checkFileInDir(File dir, String fileName) throws IOException
	{
		String base = dir.getCanonicalPath() + File.separator;
		// The separator is appended so that a sibling directory with the same prefix does not
		// pass. For example, with dir /data/x/files, the name "../a.html" resolves to
		// /data/x/a.html and is rejected. A name landing in /data/x/files2 is also rejected.
		if(!new File(dir, fileName).getCanonicalPath().startsWith(base)) {
			throw new IOException("invalid file name : " + fileName);
		}
	}
	
	//---------------------------------------------------------------------------------//
	
	public void protocolEvent(CpNetworkInterface listener, String jsonName)
	{
		LOG.debug(">> protocolEvent");

		// setup URL (perform request)
		String url = COMMERCE_SERVER;
                       
		if(FEATURES.SUPPORT_DEVLOPMODE) {
			url = DEVELOP_SERVER;
		}
		// Order matters here. Development mode picks the base first, and then the system property
		// replaces whichever base was chosen. If the property is set, it wins in both modes.
		url = System.getProperty(SERVER_SETTING, url);
        url = url + PROMOTION_EVENT + jsonName;

		// async task for asyncConnector
		NetworkAsyncTask task = new NetworkAsyncTask(CpNetworkStatus.CPNetworkStatusEvent, url, listener);
		task.execute();
	}

	/**
	 * serverID, charId, charLv and vipLv are URL-encoded here. cid and uid come already encoded
	 * from init.
	 */
	public void protocolPromotion(CpNetworkInterface listener, String serverID, String charId, String charLv, String vipLv, String language)
	{
		LOG.debug(">> protocolPromotion");
                
		// setup url (perform request)
		String url = COMMERCE_SERVER;
		if(FEATURES.SUPPORT_DEVLOPMODE) {
			url = DEVELOP_SERVER;
		}
		url = System.getProperty(SERVER_SETTING, url);

		try {
			serverID = URLEncoder.encode(serverID, "UTF-8"); 
			charId = URLEncoder.encode(charId, "UTF-8"); 
			charLv = URLEncoder.encode(charLv, "UTF-8"); 
			vipLv = URLEncoder.encode(vipLv, "UTF-8"); 
	
			url = url + PROMOTION_PROMOTION
								+ "?cid=" + _contentId
								+ "&uid=" + _userId
								+ "&serverID=" + serverID
								+ "&charID=" + charId
								+ "&charLv=" + charLv
								+ "&vipLv=" + vipLv
								+ "&language=" + language;
			
			// async task for asyncConnector
			NetworkAsyncTask task = new NetworkAsyncTask(CpNetworkStatus.CPNetworkStatusPromotion, url, listener);
			task.execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void promotionJoin(CpNetworkInterface listener, String prid, String serverID, String charId)
	{
		LOG.debug(">> promotionJoin");
                
		// setup url (perform request)
		String url = COMMERCE_SERVER;
		if(FEATURES.SUPPORT_DEVLOPMODE) {
			url = DEVELOP_SERVER;
		}
		url = System.getProperty(SERVER_SETTING, url);

		try {
			// serverID and charId are encoded before being joined into the join URL.
			serverID = URLEncoder.encode(serverID, "UTF-8"); 
			charId = URLEncoder.encode(charId, "UTF-8"); 
	
			url = url + PROMOTION_JOIN
								+ "?prid=" + prid
								+ "&uid=" + _userId
								+ "&serverID=" + serverID
								+ "&charID=" + charId;

			// async task for asyncConnector
			NetworkAsyncTask task = new NetworkAsyncTask(CpNetworkStatus.CPNetworkStatusJoin, url, listener);
			task.execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void promotionReward(CpNetworkInterface listener, String prid)
	{
		LOG.debug(">> promotionReward");
                
		// setup url (perform request)
		String url = COMMERCE_SERVER;
		if(FEATURES.SUPPORT_DEVLOPMODE) {
			url = DEVELOP_SERVER;
		}
		url = System.getProperty(SERVER_SETTING, url);

		url = url + PROMOTION_REWARD
							+ "?prid=" + prid
							+ "&uid=" + _userId;

		// async task for asyncConnector
		NetworkAsyncTask task = new NetworkAsyncTask(CpNetworkStatus.CPNetworkStatusReward, url, listener);
		task.execute();
	}

	// Internal AsyncTask class
	private class NetworkAsyncTask extends AsyncTask<Void, Void, String> 
	{
		private String _fileURL;
		private CpNetworkStatus _status;
		private CpNetworkInterface _listener;
		
		
		//---------------------------------------------------------------------------------//
		
		NetworkAsyncTask(CpNetworkStatus status, String fileURL, CpNetworkInterface listener) {
			_status = status;
			_fileURL = fileURL;
			_listener = listener;
		}
		
		//---------------------------------------------------------------------------------//
		@Override
		protected void onPreExecute()
		{
			return ; 
		}

		@Override
		protected String doInBackground(Void ... any)
		{
			LOG.debug(">> doInBackground");
			
			try 
			{			
	            // perform http request with net.HttpURLConnection
				if(FEATURES.SUPPORT_DEVLOPMODE) {
					LOG.debug("++ _fileURL : " + _fileURL);
				}
	            URL url_obj = new URL(_fileURL);
	            
	            HttpURLConnection urlConnection = (HttpURLConnection)url_obj.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(false); // 외부에 접속해 데이터를 받아오기위해서는 false.. 기본설정은 false..
				
				// The connect and read limits are 2000 ms each, so one slow step fails the request
				// rather than waiting.
				urlConnection.setConnectTimeout(2000); 
				urlConnection.setReadTimeout(2000); 

				int responseCode = urlConnection.getResponseCode();
				LOG.debug("++ responseCode : [%d]", responseCode);
				
				if(responseCode == HttpURLConnection.HTTP_OK) {
						
					InputStream inputStream = urlConnection.getInputStream();
					return ConvertStreamToString(inputStream);
				} else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND && _status == CpNetworkStatus.CPNetworkStatusEvent) {
					return "HTTP_NOT_FOUND";
				}
			}
			catch( MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			LOG.debug("-- return null");
			return null;
		}

		@Override
		protected void onPostExecute(String str)
		{
			if(_listener != null) {
				if(str!=null) {
					_listener.completeNetwork(_status, str);
				} else {
					_listener.failNetwork();
				}
				// Clearing the listener means it is called at most once and is not held after
				// completion.
				_listener = null;
			}
		}
	}
	
	/**
	 * Reads the whole stream as text using the platform default charset. A "\n" is appended after
	 * every line, including the last, so "a\nb" comes back as "a\nb\n". Returns null if a read
	 * fails. The stream is closed in every case.
	 */
	static public String ConvertStreamToString(InputStream is)  
	{  
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));  
	    StringBuilder sb = new StringBuilder();  
	    String line = null;  
	    try {  
	        while ((line = reader.readLine()) != null) {  
	            sb.append(line + "\n");  
	        }  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	        return null;
	    } finally {  
	        try {  
	            is.close();  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	    }  
	    return sb.toString();  
	}  
	
    ////////////////////////////////////////////////////////////////////////////
    // html download
    ////////////////////////////////////////////////////////////////////////////

	public void downloadHtml(Context context, ArrayList<CpPromotionProduct> eventList, ArrayList<CpPromotionProduct> promotionList, CpNetworkInterface listener)
	{
		LOG.debug(">> downloadHtml");

		// The product lists are passed by reference, and the task updates their download flags in
		// place from the background thread.
		DownloadAsyncTask task = new DownloadAsyncTask(context, CpNetworkStatus.CPNetworkStatusHtmlDownload, eventList, promotionList, listener);
		task.execute();
		
		return ; 
	}	
	
	private class DownloadAsyncTask extends AsyncTask<Void, Void, String> 
	{
		ArrayList<CpPromotionProduct> _eventList;
		ArrayList<CpPromotionProduct> _promotionList;
		CpNetworkInterface _listener;
		private CpNetworkStatus _status;
		
		Context _context;
		
		DownloadAsyncTask(Context context, CpNetworkStatus status, ArrayList<CpPromotionProduct> eventList, ArrayList<CpPromotionProduct> promotionList, CpNetworkInterface listener)
		{
			_context = context;
			_status = status;
			_eventList = eventList;
			_promotionList = promotionList;
			_listener = listener;
		}
	
		@Override
		protected void onPreExecute()
		{
			return ; 
		}

		@Override
		protected String doInBackground(Void ... any)
		{
			LOG.debug(">> doInBackground");
			
			for(int i=0 ; i<_eventList.size() ; i++) {
				CpPromotionProduct product = _eventList.get(i);
				LOG.debug("++ product.getDownloadHtml() : " + product.getDownloadHtml());
				// Only products whose flag is exactly the string "false" are fetched. Products
				// already marked "true" are skipped, so running this again downloads only what is
				// still missing.
				if(product.getDownloadHtml().equals("false")) {
					String fileURL = product.getMarkettingUrl();
					// The file is named after the promotion id inside the app's files directory. A
					// product downloaded again overwrites its earlier file.
					String fileName = product.getPromotionId() + ".html";
					try {
						checkFileInDir(_context.getFilesDir(), fileName);
			            // perform http request with net.HttpURLConnection
			            URL url_obj = new URL(fileURL);
			            
			            HttpURLConnection urlConnection = (HttpURLConnection)url_obj.openConnection();
						urlConnection.setRequestMethod("GET");
						urlConnection.setDoOutput(false); // 외부에 접속해 데이터를 받아오기위해서는 false.. 기본설정은 false..

						urlConnection.connect();

						int responseCode = urlConnection.getResponseCode();
						LOG.debug("++ responseCode : [%d]", responseCode);
						
						if(responseCode == HttpURLConnection.HTTP_OK) {
		                    File fileDir = _context.getFilesDir();
		                    File file = new File(fileDir, fileName);
		                    FileOutputStream fileOutput = new FileOutputStream(file);
		                    InputStream inputStream = urlConnection.getInputStream();

		                    byte[] buffer = new byte[1024];
		                    int bufferLength = 0;

		                    // read returns -1 at end of stream, which ends the loop. A zero-length
		                    // read would also end it.
		                    while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
		                            fileOutput.write(buffer, 0, bufferLength);
		                    }
		                    fileOutput.close();
		                    
		                    // The flag is set only after the whole body has been written. A
		                    // product that failed partway stays "false" and is tried again on the
		                    // next call.
		                    product.setDownloadHtml("true");
						} else {
							// the first failure cancels the task; onCancelled tells the listener
							this.cancel(true);
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
						this.cancel(true);
					} catch (IOException e) {
						e.printStackTrace();
						this.cancel(true);
					}
				}
			}

			// Promotions are handled after events, with the same rules: only "false" entries are
			// fetched, files are named id + ".html", and any failure cancels the task.
			for(int i=0 ; i<_promotionList.size() ; i++) {
				CpPromotionProduct product = _promotionList.get(i);
				if(product.getDownloadHtml().equals("false")) {
					String fileURL = product.getMarkettingUrl();
					String fileName = product.getPromotionId() + ".html";
					try {
						checkFileInDir(_context.getFilesDir(), fileName);
			            // perform http request with net.HttpURLConnection
			            URL url_obj = new URL(fileURL);
			            
			            HttpURLConnection urlConnection = (HttpURLConnection)url_obj.openConnection();
						urlConnection.setRequestMethod("GET");
						urlConnection.setDoOutput(false); // 외부에 접속해 데이터를 받아오기위해서는 false.. 기본설정은 false..

						urlConnection.connect();

						int responseCode = urlConnection.getResponseCode();
						LOG.debug("++ responseCode : [%d]", responseCode);
						
						if(responseCode == HttpURLConnection.HTTP_OK) {
		                    File fileDir = _context.getFilesDir();
		                    File file = new File(fileDir, fileName);
		                    FileOutputStream fileOutput = new FileOutputStream(file);
		                    InputStream inputStream = urlConnection.getInputStream();

		                    byte[] buffer = new byte[1024];
		                    int bufferLength = 0;

		                    while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
		                            fileOutput.write(buffer, 0, bufferLength);
		                    }
		                    fileOutput.close();
		                    
		                    product.setDownloadHtml("true");
						} else {
							this.cancel(true);
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
						this.cancel(true);
					} catch (IOException e) {
						e.printStackTrace();
						this.cancel(true);
					}
				}
			}	
			
			LOG.debug("-- return null");
			return null;
		}

		@Override
		protected void onPostExecute(String str)
		{
			if(_listener != null) {
				// Download tasks carry no body; the listener learns only that every attempted file
				// succeeded.
				_listener.completeNetwork(_status, null);
				_listener = null;
			}
		}

		@Override
		protected void onCancelled(String str)
		{
			if(_listener != null) {
				_listener.failNetwork();
				_listener = null;
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////
    // ending
    ////////////////////////////////////////////////////////////////////////////

	public void downloadEnding(Context context, CpNetworkInterface listener)
	{
		LOG.debug(">> downloadEnding");

		EndingAsyncTask task = new EndingAsyncTask(context, CpNetworkStatus.CPNetworkStatusEndingDownload, listener);
		task.execute();
		
		return ; 
	}	
	
	private class EndingAsyncTask extends AsyncTask<Void, Void, String> 
	{
		CpNetworkInterface _listener;
		private CpNetworkStatus _status;
		
		Context _context;
		
		EndingAsyncTask(Context context, CpNetworkStatus status, CpNetworkInterface listener)
		{
			_context = context;
			_status = status;
			_listener = listener;
		}
	
		@Override
		protected void onPreExecute()
		{
			return ; 
		}

		@Override
		protected String doInBackground(Void ... any)
		{
			LOG.debug(">> doInBackground");
			
			CpPreferenceManager pm = new CpPreferenceManager(_context);
			// The URL comes from stored preferences. If it cannot be parsed, the
			// MalformedURLException path cancels the task and the listener gets failNetwork.
			String fileURL = pm.getEndingImageUrl();
			try {
				// There is a single fixed file name, so each successful download replaces the
				// previous ending image.
				String fileName = "ending.jpg";
	            // perform http request with net.HttpURLConnection
	            URL url_obj = new URL(fileURL);
	            
	            HttpURLConnection urlConnection = (HttpURLConnection)url_obj.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(false); // 외부에 접속해 데이터를 받아오기위해서는 false.. 기본설정은 false..

				urlConnection.connect();

				int responseCode = urlConnection.getResponseCode();
				LOG.debug("++ responseCode : [%d]", responseCode);
				
				if(responseCode == HttpURLConnection.HTTP_OK) {
                    File fileDir = _context.getFilesDir();
                    File file = new File(fileDir, fileName);
                    FileOutputStream fileOutput = new FileOutputStream(file);
                    InputStream inputStream = urlConnection.getInputStream();

                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;

                    while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
                            fileOutput.write(buffer, 0, bufferLength);
                    }
                    fileOutput.close();
                    
				} else {
					// A non-200 answer leaves any earlier ending.jpg in place and reports failure
					// through onCancelled.
					this.cancel(true);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				this.cancel(true);
			} catch (IOException e) {
				e.printStackTrace();
				this.cancel(true);
			}
			
			LOG.debug("-- return null");
			return null;
		}

		@Override
		protected void onPostExecute(String str)
		{
			if(_listener != null) {
				_listener.completeNetwork(_status, null);
				_listener = null;
			}
		}

		@Override
		protected void onCancelled(String str)
		{
			if(_listener != null) {
				_listener.failNetwork();
				_listener = null;
			}
		}
	}
}
