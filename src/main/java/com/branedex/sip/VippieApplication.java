package com.branedex.sip;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.branedex.sip.service.SipService;
import com.branedex.sip.service.core.SipNative;
import com.branedex.sip.service.core.TunnelManager;
import com.voipswitch.util.Logger;

/**
 * Keeps the settings and registers the configured account with the engine, starting SipService
 * first when the engine is not initialised yet.
 */
public class VippieApplication extends Application {

	/**
	 * Set in onCreate. Every static method here assumes the application has already been created.
	 */
	private static VippieApplication instance;
	private static Settings settings;
	/**
	 * Changed only through setStartedOnBoot, and read again at each registration.
	 */
	private static boolean startedOnBoot;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		settings = new Settings(this);
	}

	public static Settings getSettings() {
		return settings;
	}

	public static boolean isAccountConfigured() {
		return !TextUtils.isEmpty(settings.getUser()) && !TextUtils.isEmpty(settings.getPassword())
				&& !TextUtils.isEmpty(settings.getServer());
	}

	public static boolean canRegister() {
		ConnectivityManager connectivity = (ConnectivityManager) instance
				.getSystemService(CONNECTIVITY_SERVICE);
		// With no active network this is null, which counts as unable to register.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public static void setStartedOnBoot(boolean onBoot) {
		startedOnBoot = onBoot;
	}

	public static void register() {
		// A non-zero engine state means it is initialised, so the account registers at once on the
		// caller's thread.
		if (TunnelManager.isInitialized()) {
			registerAccount();
		} else {
			// SipService calls onServiceInit once the engine is initialised, which registers then.
			instance.startService(new Intent(instance, SipService.class));
		}
	}

	/**
	 * Called on the service's thread once the engine is initialised and before the tunnel starts,
	 * which needs the server.
	 */
	public static void onServiceInit() {
		// The server reaches the engine before the account is registered against it.
		SipNative.setServer(settings.getServer());
		registerAccount();
	}

	private static void registerAccount() {
		Logger.info("VippieApplication registering " + settings.getUser() + "@"
				+ settings.getServer() + (startedOnBoot ? " after boot" : ""));
		// A registration from the boot trigger does not take the audio from whatever the user runs.
		SipNative.registerAccount(settings.getUser(), settings.getPassword(), settings.getServer(),
				settings.getPort(), "", "", !startedOnBoot, false);
	}
}
