package com.evtato.tagcp.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Process-wide holder for locale, installed-app and device identifier lookups.
 */
public class DeviceAppInfo {
	
	private static final DeviceAppInfo mInstance = new DeviceAppInfo();
	
	public static DeviceAppInfo getBaseInstance() 
	{
		return mInstance;
	}
	
	private DeviceAppInfo() {}
	
	/**
	 * 한국어이면 true, 아니면 false
	 */
	public boolean isKorean(Context context)
	{
		Locale systemLocale = context.getResources().getConfiguration().locale;
		// Matches any language starting with "ko", so region variants such as ko_KR also count as
		// Korean.
		return systemLocale.getLanguage().startsWith("ko");
	}
	
	/**
	 * 언어가 비어 있으면 ko_KR, 영어이면 en_US, 그 외에는 언어 코드
	 */
	public String getLocaleString(Context context)
	{
		Locale systemLocale = context.getResources().getConfiguration().locale;
		String strLanguage = systemLocale.getLanguage();
		if (TextUtils.isEmpty(strLanguage)) {
			strLanguage = "ko_KR";
		}
		else if (strLanguage.startsWith("en")) {
			strLanguage = "en_US";
		}
		
		return strLanguage;
	}
	
	/**
	 * Returns true only when the package has a launchable activity; an installed package with no
	 * launcher entry gives false.
	 */
	public static boolean isAppExist(Context context, String packageName)
	{
		boolean ret = false;
		try {
			if (!TextUtils.isEmpty(packageName)) 
			{
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
				if (intent != null)
				{
					ret = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static boolean isIntentFilterExist(Context context, String intentName)
	{
		boolean ret = false;
		// Queried with meta-data; an empty result list gives false.
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(new Intent(intentName), PackageManager.GET_META_DATA);
		// Only the first match is logged; any match at all makes the result true.
		for (ResolveInfo info : list)
		{
			ret = true;
			LOG.debug("intent filter name:" + intentName);
			LOG.debug("package name:" + info.activityInfo.packageName + ", " + info.activityInfo.name);
			break;
		}
		
		return ret;
	}
	
	/**
	 * 	Returns a new UUID instance. 
	 * This generator will account for the reserved bits in the version field of the UUID. 
	 * The UUID is Type 4 (pseudo randomly generated) UUID. 
	 * 	
	 * @return A randomly generated UUID.
	 */
	public static String getUUID(){
		return UUID.randomUUID().toString();
	}
	
	public static String getAndroidId(Context ctx){
		// May be null on devices that report no ANDROID_ID.
		return Settings.Secure.getString(ctx.getContentResolver(),Settings.Secure.ANDROID_ID); 
	}
	
}
