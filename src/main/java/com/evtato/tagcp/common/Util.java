/*
 * Static helpers for reading a stream into text, looking up or removing one key in JSON object
 * text, testing strings for content, and dumping or clearing the device log through the logcat
 * command. The JSON helpers return null instead of throwing, and InternalStorage relies on that to
 * tell a missing key from a present one.
 */
package com.evtato.tagcp.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class Util {
	public static String ConvertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			// Each line gets a trailing "\n", the last one included. The passed stream is always
			// closed, and a read error returns the partial text.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		LOG.debug(sb.toString());
		return sb.toString();
	}

	/**
	 * JSONObject.get throws on a missing key, so null covers both a missing key and unparsable
	 * text. For example, {"a":1} with id "a" gives "1".
	 */
	public static String GetObjectJsonType(String bufferStr, String id) {
		try {
			JSONObject jo = new JSONObject(bufferStr);
			String ret = jo.get(id).toString();
			LOG.debug("_GetObjectJsonType", ret);
			return ret;
		} catch (Exception e) {
			return null;
		}

	}

	public static String removeObjectJsonType(String bufferStr, String id) {
		try {
			JSONObject jo = new JSONObject(bufferStr);
			// a missing key makes this throw, so null is returned
			jo.remove(id).toString();
			LOG.debug("_removeObjectJsonType::", jo.toString());
			return jo.toString();
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Returns true when the string is non-null and non-empty, and false otherwise.
	 */
	public static boolean CheckNull(String str) {
		if (str != null && !str.equals("")) {
			return true;
		}

		return false;
	}

	public final static String getLog(Context context) {
		String[] LOGCAT_CMD = new String[] { "logcat", "-v", "time", "-d" };

		Process logcatProc;
		try {
			// "-d" makes logcat dump the buffer and exit, so the read loop below ends. If the
			// process cannot start, the method returns "".
			logcatProc = Runtime.getRuntime().exec(LOGCAT_CMD);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}

		String lineSeparatoer = System.getProperty("line.separator");
		StringBuilder strOutput = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					logcatProc.getInputStream()), 1024);
			String line = "";
			while ((line = reader.readLine()) != null) {
				strOutput.append(line);
				strOutput.append(lineSeparatoer);
			}

			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return strOutput.toString();
	}

	public final static void clearLog(Context context) {
		String[] LOGCAT_CMD = new String[] { "logcat", "-c" };

		try {
			// The process is started but not waited on, so the clear may finish after this
			// returns.
			Runtime.getRuntime().exec(LOGCAT_CMD);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
