/*
 * Runs each message on the service's looper thread, one at a time. DEINIT runs deinit before
 * scheduleFinish, so whatever that schedules comes after the release. Unknown codes fall through
 * to Handler's default handling.
 */
package com.branedex.sip.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs SipService's INIT (1), DEINIT (2) and FINISH (3) messages on the service's thread.
 */
class ServiceHandler extends Handler {

	private final SipService service;

	ServiceHandler(SipService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			service.init();
			break;
		case 2:
			service.deinit();
			service.scheduleFinish();
			break;
		case 3:
			service.stopSelf();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
