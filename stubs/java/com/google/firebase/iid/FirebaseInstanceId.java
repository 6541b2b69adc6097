/*
 * Stand-in for Firebase's instance id (a Google service that can't be reached here): one token per
 * process, made at random the first time it is asked for, and a log line for each request.
 */
package com.google.firebase.iid;

import android.util.Log;

import java.util.UUID;

public class FirebaseInstanceId {

	private static FirebaseInstanceId instance = null;

	private final String token = UUID.randomUUID().toString();

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	public String getToken() {
		Log.d("FirebaseInstanceId", "getToken " + token);
		return token;
	}
}
