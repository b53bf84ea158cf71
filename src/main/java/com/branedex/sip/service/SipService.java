/*
 * Android service that brings the SIP tunnel up and down through messages handled by
 * ServiceHandler on a dedicated handler thread. onStartCommand queues INIT, and the synchronized
 * schedule methods inspect the queue so that an INIT requested while DEINIT is pending waits in
 * restartPending until deinit() re-queues it. init() takes two Wi-Fi locks, registers a receiver
 * for delayed deinit, initialises and starts the tunnel and audio, and announces the result by
 * broadcast; deinit() undoes these steps. Clients reach the tunnel through the binder returned by
 * onBind.
 */
package com.branedex.sip.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.branedex.sip.VippieApplication;
import com.branedex.sip.service.core.SipServiceBinder;
import com.branedex.sip.service.core.TunnelException;
import com.branedex.sip.service.core.TunnelManager;
import com.voipswitch.media.audio.AudioController;
import com.voipswitch.util.Logger;

public class SipService extends Service {

	/**
	 * Static, so the locks are shared by every instance of the service in the process;
	 * acquireWifiLocks creates a lock only while its field is null.
	 */
	private static WifiManager.WifiLock wifiLockFull;
	private static WifiManager.WifiLock wifiLockHighPerf;
	private AudioController audioController;
	private final SipServiceBinder binder = new SipServiceBinder();
	private HandlerThread handlerThread = null;
	private ServiceHandler serviceHandler;
	private BroadcastReceiver deinitReceiver;
	/**
	 * Set when INIT is requested while a DEINIT is still queued. deinit() clears it and queues
	 * INIT, and scheduleDeinit clears it so a newer DEINIT cancels the waiting restart.
	 */
	private boolean restartPending;

	/**
	 * Builds the broadcast that the receiver registered in registerDeinitReceiver listens for,
	 * carrying the requested delay as an extra.
	 */
	public static Intent createDeinitIntent(int delay) {
		Intent intent = new Intent("com.branedex.sip.service.SERVICE_DEINIT");
		intent.putExtra("delay", delay);
		return intent;
	}

	private void registerDeinitReceiver() {
		// The null check keeps repeated init() calls from registering a second receiver; on
		// failure the field is reset, so a later init() tries again.
		if (deinitReceiver == null) {
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.branedex.sip.service.SERVICE_DEINIT");
				deinitReceiver = new DeinitReceiver(this);
				// Only senders that hold the app's signature permission reach the receiver.
				registerReceiver(deinitReceiver, filter, "com.branedex.sip.permission.SERVICE_DEINIT",
						null);
			} catch (Exception e) {
				Logger.error("SipService error while registering receiver");
				deinitReceiver = null;
			}
		}

	}

	private void unregisterDeinitReceiver() {
		if (deinitReceiver != null) {
			try {
				unregisterReceiver(deinitReceiver);
			} catch (Exception e) {
				Logger.error("SipService error while unregistering receiver");
			}
			deinitReceiver = null;
		}
	}

	@Override
	public synchronized void onCreate() {
		Logger.info("SipService: onCreate pid: " + Process.myPid());
		super.onCreate();
		installCrashHandler();
		// The thread is created once per instance, while the handler is rebuilt on every onCreate
		// and bound to this thread's looper, so its messages run there.
		if (handlerThread == null) {
			handlerThread = new HandlerThread("SipServiceThread",
					Process.THREAD_PRIORITY_DEFAULT);
			handlerThread.start();
		}

		serviceHandler = new ServiceHandler(this, handlerThread.getLooper());
	}

	// Handler messages: 1 = INIT, 2 = DEINIT, 3 = FINISH
	private synchronized void scheduleInit() {
		// A new INIT supersedes a pending FINISH. Because scheduleFinish also refuses to queue
		// FINISH while INIT is pending, INIT wins whichever call comes first. If DEINIT is still
		// queued, INIT is deferred through restartPending instead of being queued alongside it.
		if (serviceHandler.hasMessages(3)) {
			Logger.debug("SipService removed FINISH requests");
			serviceHandler.removeMessages(3);
		}
		if (serviceHandler.hasMessages(2)) {
			restartPending = true;
			Logger.debug("SipService INIT will be scheduled after pending DEINIT will be finished");
		} else {
			serviceHandler.sendEmptyMessage(1);
		}
	}

	final synchronized void scheduleDeinit(int delay) {
		Logger.debug("SipService scheduling DEINIT - delay:" + delay);
		// Cancels any deferred restart. At most one DEINIT is queued, so a second call keeps the
		// first delay: calls with 5000 then 0 still wait the full 5000 ms.
		restartPending = false;

		if (!serviceHandler.hasMessages(2)) {
			serviceHandler.sendEmptyMessageDelayed(2, delay);
			Logger.debug("SipService scheduled DEINIT");
		} else {
			Logger.error("SipService DEINIT already scheduled");
		}
	}

	final synchronized void scheduleFinish() {
		Logger.debug("SipService scheduling FINISH");
		if (!serviceHandler.hasMessages(1)) {
			serviceHandler.sendEmptyMessage(3);
			Logger.debug("SipService scheduled finish");
		} else {
			Logger.debug("SipService FINISH not scheduled because of pending INIT");
		}
	}

	private void installCrashHandler() {
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new LoggingExceptionHandler(this, defaultHandler));

	}

	private boolean isInited() {
		return TunnelManager.isInitialized();
	}

	@Override
	public void onDestroy() {
		Logger.verbose("SipService: onDestroy");
		// Quits the handler thread and waits for the message it runs, so this deinit() never runs
		// alongside init() or deinit() there, and no queued INIT runs after it.
		handlerThread.quit();
		try {
			handlerThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		deinit();
		handlerThread = null;

		super.onDestroy();
		Logger.verbose("SipService: onDestroy finished");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.verbose("SipService: onBind: " + intent);
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.verbose("SipService: onUnbind: " + intent);
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.verbose("SipService: onStartCommand: " + intent);
		scheduleInit();

		// START_STICKY asks the system to recreate the service after it is killed and call
		// onStartCommand again with a null intent, which queues a fresh INIT.
		return START_STICKY;
	}

	final void deinit() {
		try {
			// Locks and the receiver are released even when the tunnel was never initialised, so a
			// failed init does not keep them.
			releaseWifiLocks();
			unregisterDeinitReceiver();
			Logger.debug("SipService deiniting...");
			if (isInited()) {
				release();
				Logger.debug("SipService deinited");
			} else {
				Logger.warn("SipService deinit skipped - service not inited");
			}

			// A restart requested while this DEINIT was queued is honoured only now, after
			// release, so INIT never runs against a tunnel that is still being torn down.
			if (restartPending) {
				Logger.debug("SipService scheduling waiting INIT");
				restartPending = false;
				scheduleInit();
			}

		} catch (Exception e) {
			Logger.error("SipService: Error while deiniting:" + e);
		}
	}

	final void init() {
		// Registers this service with TunnelManager even when the tunnel is already initialised. A
		// TunnelException from any step is logged and skips the remaining steps, and the locks and
		// receiver stay held until deinit().
		TunnelManager.setService(this);
		try {
			if (!isInited()) {
				Logger.verbose("SipService: Initializing...");
				acquireWifiLocks();
				registerDeinitReceiver();
				TunnelManager.enableTunnel();
				Logger.debug("SipService Tunnel is enabled");

				// Enabling precedes initialize, and VippieApplication.onServiceInit runs between
				// initialize and start, so that hook sees an initialised but not yet started
				// tunnel.
				TunnelManager.initialize();

				VippieApplication.onServiceInit();

				TunnelManager.start(this.getApplicationContext());

				startAudio();
				Logger.info("SipService: Initialized");
				broadcastState("com.branedex.sip.SERVICE_INITED");
			} else {
				Logger.warn("SipService: Already inited");
				broadcastState("com.branedex.sip.SERVICE_ALREADY_INITED");
			}
		} catch (TunnelException e) {
			Logger.exception(e);
		}
		Logger.verbose("SipService: Initializing - finished");

	}

	private void startAudio() {
		// The controller is created once and reused by later restarts, since stopAudio leaves it
		// in place.
		if (audioController == null) {
			audioController = new AudioController(this);
		}
		audioController.start();
	}

	private void broadcastState(String action) {
		// Posting queues the broadcast on serviceHandler instead of sending it inline, so it runs
		// on the handler thread after the message currently running there completes.
		serviceHandler.post(new BroadcastRunnable(this, action));
	}

	private void release() {
		Logger.verbose("SipService: Releasing...");
		// Audio stops before the tunnel is released; a TunnelException from release is only
		// logged, so deinit() carries on.
		stopAudio();
		try {
			TunnelManager.release();
		} catch (TunnelException e) {
			Logger.exception(e);
		}
		Logger.verbose("SipService: Releasing - finished");
	}

	private void stopAudio() {
		if (audioController != null) {
			audioController.stop();
		}
	}

	private synchronized void acquireWifiLocks() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifiLockFull == null) {
			try {
				Logger.debug("SipService acquiring WIFI_MODE_FULL wifi lock...");
				wifiLockFull = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL,
						VippieApplication.class.getSimpleName());
				// Each lock has its own try block, so a failure in one mode leaves that field null
				// for a retry on the next init() and does not stop the other lock from being
				// taken.
				if (!wifiLockFull.isHeld()) {
					wifiLockFull.acquire();
					Logger.debug("SipService WIFI_MODE_FULL wifi lock acquired");
				}
			} catch (Exception e) {
				Logger.error("SipService Error acquiring WIFI_MODE_FULL wifi lock: " + e);
				wifiLockFull = null;
			}
		}
		if (wifiLockHighPerf == null) {
			try {
				Logger.debug("SipService acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock...");
				wifiLockHighPerf = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
						VippieApplication.class.getSimpleName());
				if (!wifiLockHighPerf.isHeld()) {
					wifiLockHighPerf.acquire();
					Logger.debug("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock acquired");
				}
			} catch (Exception e) {
				Logger.error("SipService Error acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
				wifiLockHighPerf = null;
			}
		}
	}

	private synchronized void releaseWifiLocks() {
		if (wifiLockFull != null) {
			try {
				// The field is nulled only after a held lock is released. A lock that is no longer
				// held keeps its field set, so acquireWifiLocks will not create a replacement for
				// it.
				if (wifiLockFull.isHeld()) {
					wifiLockFull.release();
					wifiLockFull = null;
					Logger.debug("SipService WIFI_MODE_FULL wifi lock released");
				}
			} catch (Exception e) {
				Logger.error("SipService Error releasing WIFI_MODE_FULL wifi lock: " + e);
			}
		}
		if (wifiLockHighPerf != null) {
			try {
				if (wifiLockHighPerf.isHeld()) {
					wifiLockHighPerf.release();
					wifiLockHighPerf = null;
					Logger.debug("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock released");
				}
			} catch (Exception e) {
				Logger.error("SipService Error releasing WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
			}
		}

	}
}
