package com.branedex.sip.service;

import android.content.Intent;

/**
 * Sends the service's state as a broadcast with the given action.
 */
class BroadcastRunnable implements Runnable {

	private final SipService service;
	private final String action;

	BroadcastRunnable(SipService service, String action) {
		this.service = service;
		this.action = action;
	}

	@Override
	public void run() {
		// The intent carries only the action and has no extras.
		service.sendBroadcast(new Intent(action));
	}
}
