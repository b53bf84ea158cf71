/*
 * STAND-IN, not the real engine. On a phone the SIP and tunnel engine is a native library, which
 * cannot be had here and which no Maven package replaces. This class keeps the engine's state in
 * memory, with no network, so that TunnelManager, SipServiceBinder and VippieApplication run
 * through it: the tunnel starts, accounts register and calls are answered and ended as the engine's
 * answers say. incomingCall plays the network's part and is called by tests and tries only.
 */
package com.branedex.sip.service.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.voipswitch.util.Logger;

public final class SipNative {

	static final class Account {
		final String user;
		final String password;
		final String server;
		final int port;
		final boolean grabMediaControl;
		boolean enabled = true;
		boolean videoEnabled;
		final Map<Integer, String> options = new HashMap<Integer, String>();

		Account(String user, String password, String server, int port, boolean grabMediaControl) {
			this.user = user;
			this.password = password;
			this.server = server;
			this.port = port;
			this.grabMediaControl = grabMediaControl;
		}
	}

	private static final List<String> AUDIO_CODECS = Arrays.asList("PCMU", "PCMA", "G722", "opus");
	private static final List<String> VIDEO_CODECS = Arrays.asList("H264", "VP8");

	private static boolean tunnelEnabled;
	private static boolean initialized;
	private static boolean running;
	private static String server;
	static final Map<Integer, String> addresses = new HashMap<Integer, String>();
	static final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	private static int nextAccountId;
	static final Map<Integer, String> strings = new HashMap<Integer, String>();
	static final Map<Integer, Integer> params = new HashMap<Integer, Integer>();
	static final Map<Integer, Boolean> flags = new HashMap<Integer, Boolean>();
	static int logLevel;
	private static final Set<Integer> ringing = new HashSet<Integer>();
	private static final Set<Integer> active = new HashSet<Integer>();
	static final Set<Integer> held = new HashSet<Integer>();
	static boolean muted;
	private static int nextCallId;

	private SipNative() {
	}

	// tunnel

	public static synchronized void setTunnelEnabled(boolean enabled) {
		tunnelEnabled = enabled;
	}

	public static synchronized void setServer(String value) {
		server = value;
	}

	public static synchronized void setAddress(String value, int port, int type) {
		addresses.put(type, value + ":" + port);
	}

	public static synchronized boolean init() {
		initialized = tunnelEnabled;
		return initialized;
	}

	public static synchronized void startTunnel() {
		running = initialized && tunnelEnabled && server != null && !server.isEmpty();
		Logger.debug("SipNative tunnel to " + server + (running ? " running" : " not started"));
	}

	public static synchronized boolean isRunning() {
		return running;
	}

	public static synchronized int getState() {
		return running ? 2 : (initialized ? 1 : 0);
	}

	public static synchronized void release() {
		tunnelEnabled = false;
		initialized = false;
		running = false;
		server = null;
		addresses.clear();
		accounts.clear();
		nextAccountId = 0;
		strings.clear();
		params.clear();
		flags.clear();
		logLevel = 0;
		ringing.clear();
		active.clear();
		held.clear();
		muted = false;
		nextCallId = 0;
	}

	// accounts

	private static int add(Account account) {
		int id = nextAccountId++;
		accounts.put(id, account);
		Logger.info("SipNative account " + id + " " + account.user + "@" + account.server + ":"
				+ account.port + " registered, grabMediaControl: " + account.grabMediaControl);
		return id;
	}

	public static synchronized void registerAccount(String user, String password, String server,
			int port, String proxy, String contact, boolean grabMediaControl, boolean ipv6) {
		add(new Account(user, password, server, port, grabMediaControl));
	}

	/**
	 * The config is user:password@server:port.
	 */
	public static synchronized int addAccount(String config, boolean ipv6) {
		int at = config.lastIndexOf('@');
		int colon = config.indexOf(':');
		int portColon = config.lastIndexOf(':');
		return add(new Account(config.substring(0, colon), config.substring(colon + 1, at),
				config.substring(at + 1, portColon), Integer.parseInt(config.substring(portColon + 1)),
				true));
	}

	public static synchronized boolean checkAccount(String server, String user, String password,
			String proxy, String contact) {
		for (Account account : accounts.values()) {
			if (account.server.equals(server) && account.user.equals(user)
					&& account.password.equals(password)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every account of the stand-in is on UDP, so a lookup for another transport finds none.
	 */
	public static synchronized int getAccountId(String ip, boolean isUdp) {
		for (Map.Entry<Integer, Account> entry : accounts.entrySet()) {
			if (isUdp && entry.getValue().server.equals(ip)) {
				return entry.getKey();
			}
		}
		return -1;
	}

	public static synchronized void unregisterAccount(int accountId) {
		accounts.remove(accountId);
	}

	public static synchronized void setEnabled(int accountId, boolean enable) {
		accounts.get(accountId).enabled = enable;
	}

	public static synchronized void setVideoEnabled(int accountId, boolean enable) {
		accounts.get(accountId).videoEnabled = enable;
	}

	public static synchronized void setOption(int option, String value, int accountId) {
		accounts.get(accountId).options.put(option, value);
	}

	public static synchronized int getOption(int option, String value) {
		for (Map.Entry<Integer, Account> entry : accounts.entrySet()) {
			if (value.equals(entry.getValue().options.get(option))) {
				return entry.getKey();
			}
		}
		return -1;
	}

	// settings

	public static synchronized void setString(int option, String value) {
		strings.put(option, value);
	}

	public static synchronized String getText(int option) {
		return strings.get(option);
	}

	public static synchronized void setParam(int param, int numCalls) {
		params.put(param, numCalls);
	}

	public static synchronized void setFlag(int flag, boolean enable) {
		flags.put(flag, enable);
	}

	public static synchronized void setLogLevel(int level) {
		logLevel = level;
	}

	public static synchronized int getCodecId(String codecName, boolean audio) {
		return (audio ? AUDIO_CODECS : VIDEO_CODECS).indexOf(codecName);
	}

	// calls

	/**
	 * Plays the network's part: a call rings in on the account and waits to be answered.
	 */
	public static synchronized int incomingCall(int accountId) {
		int callId = nextCallId++;
		ringing.add(callId);
		return callId;
	}

	public static synchronized void answerCall(int callId) {
		if (ringing.remove(callId)) {
			active.add(callId);
		}
	}

	public static synchronized boolean isCallActive(int callId) {
		return active.contains(callId);
	}

	public static synchronized void setHold(int callId, boolean hold) {
		if (hold && active.contains(callId)) {
			held.add(callId);
		} else {
			held.remove(callId);
		}
	}

	public static synchronized void setMute(boolean mute) {
		muted = mute;
	}

	public static synchronized void hangUp(int callId) {
		ringing.remove(callId);
		active.remove(callId);
		held.remove(callId);
	}

	/**
	 * With no network there is no peer to tell, so dropping a call ends it as hanging up does.
	 */
	public static synchronized void dropCall(int callId) {
		hangUp(callId);
	}
}
