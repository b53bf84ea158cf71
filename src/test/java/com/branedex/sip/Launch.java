package com.branedex.sip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.branedex.sip.service.SipService;
import com.branedex.sip.service.core.SipNative;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The start. Robolectric is the phone: this writes the settings given as -D properties (user,
 * password, server, port, autostart), sends BOOT_COMPLETED as the phone does after boot and plays
 * the phone's part until the service reports SERVICE_INITED, printing the app's log. Not named
 * *Test, so the suite leaves it out; the tests use its phone.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** The SipService that the phone runs, or null when none is created. */
	public static ServiceController<SipService> service;

	@Test
	public void start() throws Exception {
		// Prints the app's log to the console as it is written.
		ShadowLog.stream = System.out;
		// Boolean.getBoolean is false unless the autostart property is exactly "true".
		writeSettings(System.getProperty("user", ""), System.getProperty("password", ""),
				System.getProperty("server", ""), Boolean.getBoolean("autostart"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		System.out.println(runPhone(0) ? "SERVICE_INITED" : "SERVICE_INITED not sent");
	}

	public static void writeSettings(String user, String password, String server,
			boolean autostart) {
		// commit writes synchronously, so the settings are in place before the broadcast that
		// follows. The port property defaults to 5060.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("user", user).putString("password", password).putString("server", server)
				.putInt("port", Integer.getInteger("port", 5060)).putBoolean("autostart", autostart)
				.commit();
	}

	/** Starts SipService as the app would, with alice's account on the given server. */
	public static boolean startService(String server) {
		Application app = RuntimeEnvironment.getApplication();
		writeSettings("alice", "secret", server, false);
		app.startService(new Intent(app, SipService.class));
		return runPhone(0);
	}

	/**
	 * Lets the given time pass on the phone's clock, then delivers the main looper's work, creates
	 * and starts the service that the app asks for, runs the service's thread and destroys the
	 * service once it stops itself, until all is quiet or a few seconds pass. Returns whether
	 * SERVICE_INITED was sent meanwhile.
	 */
	public static boolean runPhone(long millis) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		shadowOf(app).clearBroadcastIntents();
		// After the clearing, so that a broadcast of the work that comes due is kept.
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		// A wall-clock deadline, apart from the phone's clock, so a loop that keeps changing still
		// ends.
		long deadline = System.currentTimeMillis() + 5000;
		boolean changed;
		do {
			main.idle();
			Intent started = shadowOf(app).getNextStartedService();
			changed = started != null;
			if (started != null) {
				// Only one service instance exists at a time. Later starts reach it as further
				// start commands, as on a phone.
				if (service == null) {
					service = Robolectric.buildService(SipService.class, started).create();
				}
				service.withIntent(started).startCommand(0, 0);
			}
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				Thread thread = looper.getThread();
				// Matched by thread name, so renaming the service's thread stops its messages from
				// being run here.
				if (thread.getName().equals("SipServiceThread") && thread.isAlive()) {
					shadowOf(looper).idle();
				}
			}
			// A service that called stopSelf is destroyed and forgotten, so the next start creates
			// a new one.
			if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
				service = null;
				changed = true;
			}
			// Broadcasts were cleared on entry, so only one sent during this run counts.
			for (Intent sent : shadowOf(app).getBroadcastIntents()) {
				if ("com.branedex.sip.SERVICE_INITED".equals(sent.getAction())) {
					return true;
				}
			}
		} while ((changed || !main.isIdle()) && System.currentTimeMillis() < deadline);
		return false;
	}

	public static boolean logged(String text) {
		// Searches every entry under the app's tag, not only those since the last runPhone.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VoipSwitch")) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Destroys the service and clears the engine, which outlive a test as statics. */
	public static void shutDown() {
		if (service != null) {
			service.destroy();
			service = null;
		}
		SipNative.release();
	}
}
