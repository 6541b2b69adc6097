/*
 * Persists two small text files in the app's private files directory: a promotion cache and a
 * referrer string. Each method rebuilds the path from Context.getFilesDir() and a fixed name, so
 * no state is held between calls. Writers replace the whole file, and readers return its lines
 * joined without separators. The cache readers add JSON lookups through Util.GetObjectJsonType,
 * and updateCacheFile reads, edits and rewrites the cache as one JSON object.
 */
package com.evtato.tagcp.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class InternalStorage {
	/**
	 * Every method derives its path from these fixed names, so renaming one leaves files written
	 * earlier unreachable.
	 */
	private static String TAGCP_RESULT_FILE_NAME = "tagcpresult";
	private static String REFERRER_FILE_NAME = "tagcpreferrer";

	public static boolean cacheFileExist(Context context) {
		File fileDir = context.getFilesDir();
		File cacheFile = new File(fileDir.getAbsolutePath(),
				TAGCP_RESULT_FILE_NAME);
		return cacheFile.exists();
	}

	public static String getCacheFile(Context context) {

		File fileDir = context.getFilesDir();
		File cacheFile = new File(fileDir.getAbsolutePath(),
				TAGCP_RESULT_FILE_NAME);

		// A missing file gives null here, while getReferrer gives an empty string, so callers of
		// this method must check for null.
		if (false == cacheFile.exists()) {
			// cache file not exist!!
			LOG.debug("-- return null");
			return null;
		}

		StringBuffer buffer = new StringBuffer(128);
		try {
			FileInputStream fis = new FileInputStream(cacheFile);
			BufferedReader in = new BufferedReader(new InputStreamReader(fis,
					"UTF-8"));

			// Lines are appended without their terminators, so multi-line content comes back
			// joined into one line. On a read error, the text gathered so far is returned.
			for (;;) {
				String line = in.readLine();
				if (line == null)
					break;
				buffer.append(line);
			}
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	public static void setCacheFile(Context context, final String data)
			throws IOException, FileNotFoundException {
		if (FEATURES.SUPPORT_DEVLOPMODE)
			LOG.debug(">> setCacheFile");

		File fileDir = context.getFilesDir();
		File cacheFile = new File(fileDir.getAbsolutePath(),
				TAGCP_RESULT_FILE_NAME);
		// FileOutputStream without append truncates the file, so each call replaces the whole
		// cache. I/O errors propagate to the caller.
		FileOutputStream fos = new FileOutputStream(cacheFile.getAbsolutePath());
		fos.write(data.getBytes());
		fos.close();
	}

	public static void updateCacheFile(Context context, String name,
			String value) throws IOException, FileNotFoundException {
		// Does nothing when there is no cache yet, so this method never creates the file.
		if (true == cacheFileExist(context)) {
			String file = getCacheFile(context);
			LOG.debug("++ _updateCacheFile before::" + file);
			try {
				JSONObject jo = new JSONObject(file);
				String ret = Util.GetObjectJsonType(file, name);
				// Null means the key is absent or the text is not a JSON object. The new object
				// gets the pair first, then every existing pair copied with getString.
				if (null == ret) {
					try {
						JSONObject newjo = new JSONObject();
						newjo.put(name, value);

						for (int i = 0; i < jo.length(); i++) {
							newjo.put(jo.names().getString(i),
									jo.getString(jo.names().getString(i)));
						}
						setCacheFile(context, newjo.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// The key is already present, so its value is overwritten in place.
					jo.put(name, value);
					setCacheFile(context, jo.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			LOG.debug("++ _updateCacheFile after::" + getCacheFile(context));
		}
	}

	public static String getStrfromCache(Context context, String key) {
		if (true == cacheFileExist(context)) {
			String file = getCacheFile(context);
			try {
				// Returns the value's text form, so key n in {"n":3} gives "3". Gives null when
				// the file is missing or unparsable, or when the key is absent.
				return Util.GetObjectJsonType(file, key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static boolean deleteCacheFile(Context context) {
		boolean ret = false;

		if (FEATURES.SUPPORT_DEVLOPMODE)
			LOG.debug(">> deleteCacheFile");

		File fileDir = context.getFilesDir();
		File cacheFile = new File(fileDir.getAbsolutePath(),
				TAGCP_RESULT_FILE_NAME);
		if (!cacheFile.exists()) {
			// cache file not exist!!
			System.out.println("cache file exist!!");
		} else {
			// Returns true only when the file existed and was deleted.
			ret = cacheFile.delete();
		}
		return ret;
	}

	public static void setReferrer(Context context, final String data)
			throws IOException, FileNotFoundException {

		File fileDir = context.getFilesDir();
		File cacheFile = new File(fileDir.getAbsolutePath(), REFERRER_FILE_NAME);
		FileOutputStream fos = new FileOutputStream(cacheFile.getAbsolutePath());
		fos.write(data.getBytes());
		fos.close();
	}

	public static String getReferrer(Context context) {

		File fileDir = context.getFilesDir();
		File cacheFile = new File(fileDir.getAbsolutePath(), REFERRER_FILE_NAME);

		if (false == cacheFile.exists()) {
			// cache file not exist!!
			return "";
		}

		StringBuffer buffer = new StringBuffer(128);
		try {
			FileInputStream fis = new FileInputStream(cacheFile);
			BufferedReader in = new BufferedReader(new InputStreamReader(fis,
					"UTF-8"));

			for (;;) {
				String line = in.readLine();
				if (line == null)
					break;
				buffer.append(line);
			}
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	public static boolean deleteReferrer(Context context) {
		boolean ret = false;

		File fileDir = context.getFilesDir();
		File cacheFile = new File(fileDir.getAbsolutePath(), REFERRER_FILE_NAME);
		if (!cacheFile.exists()) {
			// cache file not exist!!
			System.out.println("cache file exist!!");
		} else {
			ret = cacheFile.delete();
		}
		return ret;
	}
}
