/*
 * Polls the clock every ten seconds on a worker thread. When the hour matches an entry of
 * TOFUtils.CheckTimes not yet sent today, it sends the handler a message with that slot's index.
 * The sent flags live in isSends and in four preference keys, with the day of year under another
 * key, so a restart on the same day keeps them and a new day clears them all. Call start rather
 * than run so that isRun_ is set before the loop begins.
 */
package com.sybeza.projectg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

public class TOFServiceThread extends Thread {
	Handler handler_ = null;
	volatile boolean isRun_ = false;
	/**
	 * One flag per check-time slot, indexed like TOFUtils.CheckTimes, so that array must have at
	 * most four entries.
	 */
	boolean[] isSends = {false,false,false,false};

	int date_ = 0; // 날짜 체크 
	PreferenceManagers prefManager_ = null;
	public TOFServiceThread(Handler _handler,PreferenceManagers _prefManager) {
		handler_ = _handler;
		prefManager_ = _prefManager;
		
		Calendar c = Calendar.getInstance();		
		date_ = prefManager_.GetIntField(prefManager_.context_.getResources().getString(R.string.tof_checktime_date), 0);
		// Saved flags are restored only when the stored day equals today; otherwise CheckDate has
		// already reset them.
		if(!CheckDate(c)){
			isSends[0] = prefManager_.GetBoolField(prefManager_.context_.getResources().getString(R.string.tof_checktime_first), false);
			isSends[1] = prefManager_.GetBoolField(prefManager_.context_.getResources().getString(R.string.tof_checktime_second), false);
			isSends[2] = prefManager_.GetBoolField(prefManager_.context_.getResources().getString(R.string.tof_checktime_third), false);
			isSends[3] = prefManager_.GetBoolField(prefManager_.context_.getResources().getString(R.string.tof_checktime_fourth), false);
		}
	}

	@Override
	public void start() {
		isRun_ = true;
		super.start();
	}

	public void Stop() {
		synchronized (this) {
			isRun_ = false;
		}
	}

	@Override
	public void run() {
		// After Stop, the loop ends once the current sleep finishes, up to ten seconds later.
		while (isRun_) {
			Calendar c = Calendar.getInstance();
			CheckDate(c);

			int _hour = c.get(Calendar.HOUR_OF_DAY);
			
			boolean isPushOn = false;
			int pushType = 0;
			// Only the first unsent slot matching the hour is taken. For example, if CheckTimes[1]
			// were 12, a poll at 12:05 sends slot 1 and marks it, so later polls in that hour skip
			// it.
			for(int i = 0 ; i < TOFUtils.CheckTimes.length; ++i){
				if(_hour == TOFUtils.CheckTimes[i] && !isSends[i])
				{
					isPushOn = true;
					pushType = i;
					isSends[i] = true;
					break;
				}
			}
			
			if(isPushOn){
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("type", pushType);
				msg.setData(bundle);
				
				// 발송한 단계를 저장 (현재 4단계)
				if(pushType == TOFUtils.kCheckTimeType.kCheckTimeType_First.ordinal())
					prefManager_.SetBoolField(prefManager_.context_.getResources().getString(R.string.tof_checktime_first), true);
				else if(pushType == TOFUtils.kCheckTimeType.kCheckTimeType_Second.ordinal())
					prefManager_.SetBoolField(prefManager_.context_.getResources().getString(R.string.tof_checktime_second), true);
				else if(pushType == TOFUtils.kCheckTimeType.kCheckTimeType_Third.ordinal())
					prefManager_.SetBoolField(prefManager_.context_.getResources().getString(R.string.tof_checktime_third), true);
				else if(pushType == TOFUtils.kCheckTimeType.kCheckTimeType_Fourth.ordinal())
					prefManager_.SetBoolField(prefManager_.context_.getResources().getString(R.string.tof_checktime_fourth), true);
				
				// The persist chain above maps slots through kCheckTimeType ordinals, so that
				// enum's order must match the isSends indices.
				handler_.sendMessage(msg);
			}

			try {
				sleep(10000);
			} catch (Exception e) {}
		}
	}

	public boolean CheckDate(Calendar c) {
		//날짜 체크 (날짜가 바뀌면 CheckTime 초기화)
		int currentDate = c.get(Calendar.DAY_OF_YEAR);
		// date_ is 0 when nothing is stored and DAY_OF_YEAR is at least 1, so the first check
		// after install always resets the flags and returns true.
		if (date_ != currentDate ) {
			prefManager_.SetIntField(prefManager_.context_.getResources().getString(R.string.tof_checktime_date), currentDate);
			prefManager_.SetBoolField(prefManager_.context_.getResources().getString(R.string.tof_checktime_first), false);
			prefManager_.SetBoolField(prefManager_.context_.getResources().getString(R.string.tof_checktime_second), false);
			prefManager_.SetBoolField(prefManager_.context_.getResources().getString(R.string.tof_checktime_third), false);
			prefManager_.SetBoolField(prefManager_.context_.getResources().getString(R.string.tof_checktime_fourth), false);

			date_ = currentDate;
			
			isSends[0] = false;
			isSends[1] = false;
			isSends[2] = false;
			isSends[3] = false;
			return true;
		}
		
		return false;
	}
}
