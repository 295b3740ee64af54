/*
 * Process-wide holder of the app's default shared preferences, built on the first getInstance call
 * and shared afterwards. Its only reading so far is the push-to-talk key code stored under
 * PREF_PUSH_TO_TALK_KEY.
 */
package se.talvitec.mumla;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Settings {
	public static final String PREF_PUSH_TO_TALK_KEY = "push_to_talk_key";

	private static Settings sInstance;
	private final SharedPreferences mPreferences;

	private Settings(Context context) {
		// The application context keeps the shared instance from holding on to whatever activity
		// or service first asked for it.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/**
	 * Only the first caller's context is used; later calls get the same instance whatever they
	 * pass.
	 */
	public static synchronized Settings getInstance(Context context) {
		if (sInstance == null) sInstance = new Settings(context);
		return sInstance;
	}

	/** The key code configured for push-to-talk, -1 when none is set. */
	public int getPushToTalkKey() {
		return mPreferences.getInt(PREF_PUSH_TO_TALK_KEY, -1);
	}
}
