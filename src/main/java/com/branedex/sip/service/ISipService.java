/*
 * Declares the remote interface of the SIP service: tunnel control, account registration and
 * checking, call control (hold, mute, answer, hang up, drop) and numbered option, flag and text
 * accessors. Each method throws RemoteException because a call may cross a process boundary
 * through a binder. SipServiceStub implements it on the service side and maps each method to its
 * own transaction code.
 */
package com.branedex.sip.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISipService extends IInterface {

	void startTunnel() throws RemoteException;

	boolean isRunning() throws RemoteException;

	void setHold(int callId, boolean hold) throws RemoteException;

	boolean isCallActive(int callId) throws RemoteException;

	String getText(int option) throws RemoteException;

	void setTunnelEnabled(boolean enabled) throws RemoteException;

	void setMute(boolean mute) throws RemoteException;

	/**
	 * The boolean is carried as an int when SipServiceStub unmarshals it, so any non-zero value
	 * arrives as true.
	 */
	int getCodecId(String codecName, boolean audio) throws RemoteException;

	int getAccountId(String ip, boolean isUdp) throws RemoteException;

	void setAddress(String value, int port, int type) throws RemoteException;

	void setServer(String value) throws RemoteException;

	// sip
	void registerAccount(String user, String password, String server, int port, String proxy,
			String contact, boolean grabMediaControl, boolean ipv6) throws RemoteException;

	/**
	 * Takes server, user and password in a different order from registerAccount, so callers must
	 * not reuse that argument order.
	 */
	boolean checkAccount(String server, String user, String password, String proxy, String contact)
			throws RemoteException;

	void unregisterAccount(int accountId) throws RemoteException;

	int addAccount(String config, boolean ipv6) throws RemoteException;

	void setEnabled(int accountId, boolean enable) throws RemoteException;

	void setVideoEnabled(int accountId, boolean enable) throws RemoteException;

	void setLogLevel(int logLevel) throws RemoteException;

	void setOption(int option, String value, int accountId) throws RemoteException;

	void setParam(int param, int numCalls) throws RemoteException;

	void setFlag(int flag, boolean enable) throws RemoteException;

	void setString(int option, String value) throws RemoteException;

	int getState() throws RemoteException;

	int getOption(int option, String value) throws RemoteException;

	void dropCall(int callId) throws RemoteException;

	void hangUp(int callId) throws RemoteException;

	void answerCall(int callId) throws RemoteException;

}
