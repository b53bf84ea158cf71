package com.branedex.sip;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, read from its default SharedPreferences on every call, so a change takes
 * effect at the next registration.
 */
public class Settings {

	private final SharedPreferences preferences;

	Settings(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isAutostartEnabled() {
		return preferences.getBoolean("autostart", false);
	}

	public String getUser() {
		// Each string defaults to empty, which isAccountConfigured counts as not configured.
		return preferences.getString("user", "");
	}

	public String getPassword() {
		return preferences.getString("password", "");
	}

	public String getServer() {
		return preferences.getString("server", "");
	}

	public int getPort() {
		// 5060 is the standard SIP port, used whenever no port has been stored.
		return preferences.getInt("port", 5060);
	}
}
