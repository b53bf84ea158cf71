/*
 * Answers each remote ISipService call by passing its arguments unchanged to the SipNative static
 * of the same name and returning that result. The binder keeps no state of its own. Everything it
 * reads or changes sits in SipNative's statics, which TunnelManager and VippieApplication also
 * call.
 */
package com.branedex.sip.service.core;

import com.branedex.sip.service.SipServiceStub;

/**
 * The binder that SipService hands out: every remote call goes straight to the engine.
 */
public class SipServiceBinder extends SipServiceStub {

	@Override
	public void startTunnel() {
		// Goes to the engine directly, not through TunnelManager.start. A failed start therefore
		// throws no TunnelException here, and the caller checks isRunning itself.
		SipNative.startTunnel();
	}

	@Override
	public boolean isRunning() {
		return SipNative.isRunning();
	}

	@Override
	public void setHold(int callId, boolean hold) {
		SipNative.setHold(callId, hold);
	}

	@Override
	public boolean isCallActive(int callId) {
		return SipNative.isCallActive(callId);
	}

	@Override
	public String getText(int option) {
		return SipNative.getText(option);
	}

	@Override
	public void setTunnelEnabled(boolean enabled) {
		SipNative.setTunnelEnabled(enabled);
	}

	@Override
	public void setMute(boolean mute) {
		SipNative.setMute(mute);
	}

	@Override
	public int getCodecId(String codecName, boolean audio) {
		return SipNative.getCodecId(codecName, audio);
	}

	@Override
	public int getAccountId(String ip, boolean isUdp) {
		return SipNative.getAccountId(ip, isUdp);
	}

	@Override
	public void setAddress(String value, int port, int type) {
		SipNative.setAddress(value, port, type);
	}

	@Override
	public void setServer(String value) {
		// This is the same engine setting that VippieApplication.onServiceInit writes from the
		// settings before registering.
		SipNative.setServer(value);
	}

	@Override
	public void registerAccount(String user, String password, String server, int port,
			String proxy, String contact, boolean grabMediaControl, boolean ipv6) {
		// grabMediaControl is passed through as given. The application's own registration sends
		// false only for a start after boot.
		SipNative.registerAccount(user, password, server, port, proxy, contact, grabMediaControl,
				ipv6);
	}

	@Override
	public boolean checkAccount(String server, String user, String password, String proxy,
			String contact) {
		// The parameter order is server, user, password, which differs from registerAccount.
		return SipNative.checkAccount(server, user, password, proxy, contact);
	}

	@Override
	public void unregisterAccount(int accountId) {
		SipNative.unregisterAccount(accountId);
	}

	@Override
	public int addAccount(String config, boolean ipv6) {
		return SipNative.addAccount(config, ipv6);
	}

	@Override
	public void setEnabled(int accountId, boolean enable) {
		SipNative.setEnabled(accountId, enable);
	}

	@Override
	public void setVideoEnabled(int accountId, boolean enable) {
		SipNative.setVideoEnabled(accountId, enable);
	}

	@Override
	public void setLogLevel(int logLevel) {
		SipNative.setLogLevel(logLevel);
	}

	@Override
	public void setOption(int option, String value, int accountId) {
		SipNative.setOption(option, value, accountId);
	}

	@Override
	public void setParam(int param, int numCalls) {
		SipNative.setParam(param, numCalls);
	}

	@Override
	public void setFlag(int flag, boolean enable) {
		SipNative.setFlag(flag, enable);
	}

	@Override
	public void setString(int option, String value) {
		SipNative.setString(option, value);
	}

	@Override
	public int getState() {
		// TunnelManager.isInitialized reads this same value and treats anything but 0 as
		// initialised.
		return SipNative.getState();
	}

	@Override
	public int getOption(int option, String value) {
		return SipNative.getOption(option, value);
	}

	@Override
	public void dropCall(int callId) {
		SipNative.dropCall(callId);
	}

	@Override
	public void hangUp(int callId) {
		SipNative.hangUp(callId);
	}

	@Override
	public void answerCall(int callId) {
		SipNative.answerCall(callId);
	}
}
