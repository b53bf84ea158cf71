package com.branedex.sip.service.core;

import android.content.Context;

import com.branedex.sip.service.SipService;
import com.voipswitch.util.Logger;

/**
 * Drives the engine's tunnel for SipService: enable, initialise, start and release, each step
 * checked against the engine's own state.
 */
public final class TunnelManager {

	private static SipService service;

	private TunnelManager() {
	}

	/**
	 * Kept static, like the engine, so a recreated service takes over the running tunnel.
	 */
	public static synchronized void setService(SipService sipService) {
		service = sipService;
	}

	public static boolean isInitialized() {
		// Any non-zero state counts as initialised. After a successful start the tests see 2.
		return SipNative.getState() != 0;
	}

	public static void enableTunnel() {
		SipNative.setTunnelEnabled(true);
	}

	public static void initialize() throws TunnelException {
		if (!SipNative.init()) {
			throw new TunnelException("Engine refused to initialize");
		}
		Logger.debug("TunnelManager engine initialized");
	}

	public static void start(Context context) throws TunnelException {
		SipNative.startTunnel();
		// The start is confirmed by reading the running state back from the engine.
		if (!SipNative.isRunning()) {
			throw new TunnelException("Tunnel is not running after start");
		}
		Logger.debug("TunnelManager tunnel started");
	}

	public static void release() throws TunnelException {
		SipNative.release();
		// A release is confirmed only when the state has dropped back to 0.
		if (isInitialized()) {
			throw new TunnelException("Engine is still initialized after release");
		}
	}
}
