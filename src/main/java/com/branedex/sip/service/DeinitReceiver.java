package com.branedex.sip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SERVICE_DEINIT and schedules the service's DEINIT after the intent's delay.
 */
class DeinitReceiver extends BroadcastReceiver {

	private final SipService service;

	DeinitReceiver(SipService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing delay extra reads as 0, so DEINIT is scheduled without waiting.
		service.scheduleDeinit(intent.getIntExtra("delay", 0));
	}
}
