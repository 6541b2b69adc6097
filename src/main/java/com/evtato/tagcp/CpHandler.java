/*
 * Abstract Handler that maps each message to run(success), true only when msg.what equals 1.
 */
package com.evtato.tagcp;

import android.os.Handler;
import android.os.Message;

public abstract class CpHandler extends Handler{
	public CpHandler(){}

	public abstract void run(boolean success);

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		run(msg.what == 1);
	}
}
