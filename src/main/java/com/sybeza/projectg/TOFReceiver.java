/*
 * Declares a broadcast receiver whose onReceive ignores its context and intent, and whose
 * notification manager field stays null.
 */
package com.sybeza.projectg;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TOFReceiver extends BroadcastReceiver{

	private NotificationManager notiManager_;
	
	public TOFReceiver()
	{
		notiManager_ = null;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		
	}
	
}
