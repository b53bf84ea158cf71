/*
 * Broadcast receiver that starts SIP registration only when autostart is on, an account is
 * configured and the application reports that it can register; in every other case it only logs.
 */
package com.branedex.sip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branedex.sip.VippieApplication;
import com.voipswitch.util.Logger;

public class ServiceAutoStarter extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info("ServiceAutoStarter.onReceive()");
		boolean autostart = VippieApplication.getSettings().isAutostartEnabled();
		if (autostart && VippieApplication.isAccountConfigured() && VippieApplication.canRegister()) {
			Logger.info("Register triggered after phone boot");
			// Set before register() runs, so the flag is already in place during registration.
			VippieApplication.setStartedOnBoot(true);
			VippieApplication.register();
		} else {
			Logger.info("ServiceAutoStarter - Service service start skipped");
		}
	}
}
