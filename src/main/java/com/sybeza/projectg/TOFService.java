/*
 * Runs a started, non-bindable service that posts the daily check-time notifications.
 * onStartCommand builds the preference manager and a handler, then starts a TOFServiceThread that
 * polls the clock and sends the handler a message carrying the slot index. The handler turns that
 * message into a notification unless the user has turned the alarm off.
 */
package com.sybeza.projectg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class TOFService extends Service {
	
	NotificationManager notiManager_;
	TOFServiceThread serviceThread_; 
	Notification noti_;
	
	PreferenceManagers prefManager_;
	
	public TOFService() {
		
		notiManager_ = null;
		serviceThread_ = null;		
		noti_ = null;
		
		prefManager_ = null;		
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding always fails, so clients can only start the service.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {		
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		notiManager_ = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		prefManager_ = new PreferenceManagers(getApplicationContext());
		
		// The handler is created on the thread running onStartCommand, which is the main thread
		// for a service, so messages from the worker thread are handled there.
		CheckTimeServiceHandler handler = new CheckTimeServiceHandler();		
		serviceThread_ = new TOFServiceThread(handler ,prefManager_);
		serviceThread_.start();
   
		// 서비스가 죽었을때 자동으로 다시 실행시킴
		return START_STICKY;
	}
	@Override
	public void onDestroy() {

		serviceThread_.Stop();
		serviceThread_ = null;
		
	}
	
	/* 체크타임 */
	class CheckTimeServiceHandler extends Handler {

		@Override
		public void handleMessage(Message msg)
		{
			// A missing preference counts as enabled.
			boolean use_alarm = prefManager_.GetBoolField(prefManager_.context_.getResources().getString(R.string.tof_used_checktime_alarm), true);
			if(use_alarm){
				Intent selectIntent = new Intent(TOFService.this, AppActivity.class);
				PendingIntent pendIntent = PendingIntent.getActivity(TOFService.this, 0, selectIntent,PendingIntent.FLAG_UPDATE_CURRENT);
								
				Bundle b= msg.getData();
				int i = b.getInt("type");
				
				Log.d("ProjectG","CheckTimeServiceHandler sendNotification");
				// The slot index picks the text from CheckTimeSubstances and is also the
				// notification id, so a later notification for the same slot replaces the earlier
				// one instead of stacking.
				noti_ = new NotificationCompat.Builder(getApplicationContext())
						.setContentTitle(TOFUtils.PushTitle)
						.setContentText(TOFUtils.CheckTimeSubstances[i])
						.setSmallIcon(R.mipmap.icon_small)
						.setTicker("[환상소녀] 알림!!")
						.setContentIntent(pendIntent)
						.setAutoCancel(true)
						.build();
				
				noti_.defaults = Notification.DEFAULT_SOUND;
				noti_.ledARGB = 4;
				noti_.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
				
				notiManager_.notify(i, noti_);
			}
		}
	}
}
