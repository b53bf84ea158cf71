/*
 * Turns each ISipService method into one synchronous binder transaction. call() writes the token
 * and the arguments, transacts and rethrows any exception the stub wrote into the reply. The
 * calling method then reads its result from the reply. Each reply is recycled once: by call() when
 * it throws, or else by the method that received it, either through readInt or straight after the
 * call.
 */
package com.branedex.sip.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of ISipService for a binder in another process. Each call writes the interface token
 * and its arguments in the order SipServiceStub.onTransact reads them, booleans as 1 or 0.
 */
public class SipServiceProxy implements ISipService {

	private final IBinder remote;

	public SipServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	/**
	 * Transacts the arguments, each an Integer, a Boolean or a String, and reads the exception
	 * header. The reply is left at the result, for the caller to read and recycle.
	 */
	private Parcel call(int code, Object... args) throws RemoteException {
		// Both parcels come from the pool. data is recycled in the finally block on every path.
		// reply is recycled here only when something throws, since on success it goes back to the
		// caller.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SipServiceStub.DESCRIPTOR);
			for (Object arg : args) {
				if (arg instanceof Integer) {
					data.writeInt((Integer) arg);
				} else if (arg instanceof Boolean) {
					data.writeInt(((Boolean) arg) ? 1 : 0);
				} else {
					// Every argument that is neither an Integer nor a Boolean is cast to String. A
					// null argument fails both instanceof checks and is written as a null string.
					data.writeString((String) arg);
				}
			}
			// Flags 0 makes the call synchronous, so the reply is filled when transact returns.
			remote.transact(code, data, reply, 0);
			// Throws the exception the stub recorded, if any. Otherwise it leaves the read
			// position at the first result value.
			reply.readException();
			return reply;
		} catch (RemoteException | RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}
	}

	/**
	 * Reads the single int result and recycles the reply even if the read throws. Boolean results
	 * come through here too.
	 */
	private static int readInt(Parcel reply) {
		try {
			return reply.readInt();
		} finally {
			reply.recycle();
		}
	}

	@Override
	public void startTunnel() throws RemoteException {
		// Void calls have nothing to read, so the reply goes straight back to the pool.
		call(SipServiceStub.TRANSACTION_startTunnel).recycle();
	}

	@Override
	public boolean isRunning() throws RemoteException {
		// Any nonzero value counts as true, matching the 1 or 0 that booleans are written as.
		return readInt(call(SipServiceStub.TRANSACTION_isRunning)) != 0;
	}

	@Override
	public void setHold(int callId, boolean hold) throws RemoteException {
		call(SipServiceStub.TRANSACTION_setHold, callId, hold).recycle();
	}

	@Override
	public boolean isCallActive(int callId) throws RemoteException {
		return readInt(call(SipServiceStub.TRANSACTION_isCallActive, callId)) != 0;
	}

	@Override
	public String getText(int option) throws RemoteException {
		// A String result cannot use readInt, so this method recycles the reply in its own finally
		// block.
		Parcel reply = call(SipServiceStub.TRANSACTION_getText, option);
		try {
			return reply.readString();
		} finally {
			reply.recycle();
		}
	}

	@Override
	public void setTunnelEnabled(boolean enabled) throws RemoteException {
		call(SipServiceStub.TRANSACTION_setTunnelEnabled, enabled).recycle();
	}

	@Override
	public void setMute(boolean mute) throws RemoteException {
		call(SipServiceStub.TRANSACTION_setMute, mute).recycle();
	}

	@Override
	public int getCodecId(String codecName, boolean audio) throws RemoteException {
		return readInt(call(SipServiceStub.TRANSACTION_getCodecId, codecName, audio));
	}

	@Override
	public int getAccountId(String ip, boolean isUdp) throws RemoteException {
		return readInt(call(SipServiceStub.TRANSACTION_getAccountId, ip, isUdp));
	}

	@Override
	public void setAddress(String value, int port, int type) throws RemoteException {
		call(SipServiceStub.TRANSACTION_setAddress, value, port, type).recycle();
	}

	@Override
	public void setServer(String value) throws RemoteException {
		call(SipServiceStub.TRANSACTION_setServer, value).recycle();
	}

	@Override
	public void registerAccount(String user, String password, String server, int port,
			String proxy, String contact, boolean grabMediaControl, boolean ipv6)
			throws RemoteException {
		// The argument order is the wire order the stub reads: user first, then password and
		// server. The port is written as an int, and both flags as 1 or 0.
		call(SipServiceStub.TRANSACTION_registerAccount, user, password, server, port, proxy,
				contact, grabMediaControl, ipv6).recycle();
	}

	@Override
	public boolean checkAccount(String server, String user, String password, String proxy,
			String contact) throws RemoteException {
		// checkAccount puts server first and user second, unlike registerAccount. Swapping them
		// here would still marshal without error but query the wrong account.
		return readInt(call(SipServiceStub.TRANSACTION_checkAccount, server, user, password, proxy,
				contact)) != 0;
	}

	@Override
	public void unregisterAccount(int accountId) throws RemoteException {
		call(SipServiceStub.TRANSACTION_unregisterAccount, accountId).recycle();
	}

	@Override
	public int addAccount(String config, boolean ipv6) throws RemoteException {
		return readInt(call(SipServiceStub.TRANSACTION_addAccount, config, ipv6));
	}

	@Override
	public void setEnabled(int accountId, boolean enable) throws RemoteException {
		call(SipServiceStub.TRANSACTION_setEnabled, accountId, enable).recycle();
	}

	@Override
	public void setVideoEnabled(int accountId, boolean enable) throws RemoteException {
		call(SipServiceStub.TRANSACTION_setVideoEnabled, accountId, enable).recycle();
	}

	@Override
	public void setLogLevel(int logLevel) throws RemoteException {
		call(SipServiceStub.TRANSACTION_setLogLevel, logLevel).recycle();
	}

	@Override
	public void setOption(int option, String value, int accountId) throws RemoteException {
		// The order is option, value, accountId: an int, a String, then an int.
		call(SipServiceStub.TRANSACTION_setOption, option, value, accountId).recycle();
	}

	@Override
	public void setParam(int param, int numCalls) throws RemoteException {
		call(SipServiceStub.TRANSACTION_setParam, param, numCalls).recycle();
	}

	@Override
	public void setFlag(int flag, boolean enable) throws RemoteException {
		call(SipServiceStub.TRANSACTION_setFlag, flag, enable).recycle();
	}

	@Override
	public void setString(int option, String value) throws RemoteException {
		call(SipServiceStub.TRANSACTION_setString, option, value).recycle();
	}

	@Override
	public int getState() throws RemoteException {
		return readInt(call(SipServiceStub.TRANSACTION_getState));
	}

	@Override
	public int getOption(int option, String value) throws RemoteException {
		return readInt(call(SipServiceStub.TRANSACTION_getOption, option, value));
	}

	@Override
	public void dropCall(int callId) throws RemoteException {
		call(SipServiceStub.TRANSACTION_dropCall, callId).recycle();
	}

	@Override
	public void hangUp(int callId) throws RemoteException {
		call(SipServiceStub.TRANSACTION_hangUp, callId).recycle();
	}

	@Override
	public void answerCall(int callId) throws RemoteException {
		call(SipServiceStub.TRANSACTION_answerCall, callId).recycle();
	}
}
