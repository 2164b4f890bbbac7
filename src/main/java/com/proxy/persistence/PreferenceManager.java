/*
 * Stores a single boolean in the private "talktoeve_preference" file. It reads false until
 * setAddRemoved is called, and nothing here sets it back to false. The constructor creates one
 * editor, and later writes reuse it.
 */
package com.proxy.persistence;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

	public static final String REMOVE_ADD_KEY = "adsfree";
	public static final String PREFERENCE_NAME = "talktoeve_preference";

	private SharedPreferences sharedPreference;
	private SharedPreferences.Editor  sharedPreferenceEditor;
	private Context myContext;

	public PreferenceManager( Context context ) {
		myContext = context;
		sharedPreference = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		sharedPreferenceEditor = sharedPreference.edit();
	}

	public boolean isAddRemoved() {
		return sharedPreference.getBoolean(REMOVE_ADD_KEY, false);
	}

	public void setAddRemoved() {
		sharedPreferenceEditor.putBoolean(REMOVE_ADD_KEY, true);
		// commit writes to storage synchronously, so isAddRemoved on a new instance sees the
		// change right away.
		sharedPreferenceEditor.commit();
	}

}
