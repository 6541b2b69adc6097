/*
 * Wraps one private SharedPreferences file, named by a string resource, with typed getters and
 * setters. The setters share one Editor and commit synchronously after each put, ignoring commit's
 * result, while the getters return the given default for absent keys. The package-visible context_
 * lets callers resolve key strings from resources.
 */
package com.sybeza.projectg;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManagers {
	SharedPreferences pref_ = null;
	SharedPreferences.Editor edit_ = null;
	Context context_ = null;
	public PreferenceManagers(Context context)
	{
		context_ = context;
		pref_ = context_.getSharedPreferences( context_.getResources().getString(R.string.tof_data_name), Context.MODE_PRIVATE);
		edit_ = pref_.edit();

	}
	public int GetIntField(String _key, int _default) {
		return pref_.getInt(_key, _default);
	}
	
	public boolean GetBoolField(String _key, boolean _default) {
		return pref_.getBoolean(_key, _default);
	}
	public String GetStringField(String _key, String _default) {
		return pref_.getString(_key, _default);
	}
	public void SetIntField(String _key, int _value) {
		edit_.putInt(_key, _value);
		edit_.commit();
	}
	public void SetBoolField(String _key, boolean _value) {
		edit_.putBoolean(_key, _value);
		edit_.commit();
	}
	public void SetStringField(String _key, String _value) {
		edit_.putString(_key, _value);
		edit_.commit();
	}
	
}
