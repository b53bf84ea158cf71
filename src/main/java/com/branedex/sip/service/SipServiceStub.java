/*
 * Server-side binder for ISipService: a subclass supplies the method bodies, and onTransact turns
 * each incoming parcel into a call. For every known code it checks the interface token, reads the
 * arguments in declared order, calls the method, then writes an empty exception header followed by
 * any result. asInterface gives clients either the local object or a SipServiceProxy wrapping a
 * remote binder. Booleans cross as ints: they are read as true for any non-zero value and written
 * back as 1 or 0.
 */
package com.branedex.sip.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SipServiceStub extends Binder implements ISipService {

	/**
	 * Interface token. The caller's parcel must start with this exact string or enforceInterface
	 * rejects the call, and INTERFACE_TRANSACTION replies with it.
	 */
	static final String DESCRIPTOR = "com.branedex.sip.service.ISipService";
	/**
	 * Wire codes of the interface, starting at FIRST_CALL_TRANSACTION. Callers must send the same
	 * numbers, so inserting or reordering an entry shifts every later code and routes calls to the
	 * wrong method; for example, startTunnel is FIRST_CALL_TRANSACTION + 1.
	 */
	static final int TRANSACTION_registerAccount = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_startTunnel = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_getState = (IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_addAccount = (IBinder.FIRST_CALL_TRANSACTION + 3);
	static final int TRANSACTION_setLogLevel = (IBinder.FIRST_CALL_TRANSACTION + 4);
	static final int TRANSACTION_setFlag = (IBinder.FIRST_CALL_TRANSACTION + 5);
	static final int TRANSACTION_getText = (IBinder.FIRST_CALL_TRANSACTION + 6);
	static final int TRANSACTION_unregisterAccount = (IBinder.FIRST_CALL_TRANSACTION + 7);
	static final int TRANSACTION_checkAccount = (IBinder.FIRST_CALL_TRANSACTION + 8);
	static final int TRANSACTION_setOption = (IBinder.FIRST_CALL_TRANSACTION + 9);
	static final int TRANSACTION_setEnabled = (IBinder.FIRST_CALL_TRANSACTION + 10);
	static final int TRANSACTION_setVideoEnabled = (IBinder.FIRST_CALL_TRANSACTION + 11);
	static final int TRANSACTION_hangUp = (IBinder.FIRST_CALL_TRANSACTION + 12);
	static final int TRANSACTION_answerCall = (IBinder.FIRST_CALL_TRANSACTION + 13);
	static final int TRANSACTION_setString = (IBinder.FIRST_CALL_TRANSACTION + 14);
	static final int TRANSACTION_setParam = (IBinder.FIRST_CALL_TRANSACTION + 15);
	static final int TRANSACTION_setHold = (IBinder.FIRST_CALL_TRANSACTION + 16);
	static final int TRANSACTION_isCallActive = (IBinder.FIRST_CALL_TRANSACTION + 17);
	static final int TRANSACTION_setTunnelEnabled = (IBinder.FIRST_CALL_TRANSACTION + 18);
	static final int TRANSACTION_isRunning = (IBinder.FIRST_CALL_TRANSACTION + 19);
	static final int TRANSACTION_setMute = (IBinder.FIRST_CALL_TRANSACTION + 20);
	static final int TRANSACTION_dropCall = (IBinder.FIRST_CALL_TRANSACTION + 21);
	static final int TRANSACTION_setServer = (IBinder.FIRST_CALL_TRANSACTION + 22);
	static final int TRANSACTION_setAddress = (IBinder.FIRST_CALL_TRANSACTION + 23);
	static final int TRANSACTION_getOption = (IBinder.FIRST_CALL_TRANSACTION + 24);
	static final int TRANSACTION_getAccountId = (IBinder.FIRST_CALL_TRANSACTION + 25);
	static final int TRANSACTION_getCodecId = (IBinder.FIRST_CALL_TRANSACTION + 26);

	/**
	 * Construct the stub at attach it to the interface.
	 */
	public SipServiceStub() {
		// Registering this object under DESCRIPTOR lets queryLocalInterface return it, which is
		// how asInterface detects an in-process caller.
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Cast an IBinder object into an ISipService interface, generating a proxy
	 * if needed.
	 */
	public static ISipService asInterface(IBinder obj) {
		// A null binder yields null rather than a proxy.
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// A same-process binder returns the stub itself, so calls run directly with no parcelling;
		// any other binder is wrapped in a new SipServiceProxy.
		if (iin != null && iin instanceof ISipService) {
			return (ISipService) iin;
		}
		return new SipServiceProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		// Stays true for every handled code; only the default branch can change it, to whatever
		// Binder.onTransact returns.
		boolean ret = true;
		switch (code) {
		// Answers the framework's query for the interface name without checking a token.
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			break;
		}
		case TRANSACTION_registerAccount: {
			data.enforceInterface(DESCRIPTOR);
			// Java evaluates arguments left to right, so the reads follow the writer's order:
			// user, password and server as strings, port as an int, proxy and contact as strings,
			// then grabMediaControl and ipv6 as ints.
			registerAccount(data.readString(), data.readString(), data.readString(), data
					.readInt(), data.readString(), data.readString(), (0 != data.readInt()),
					(0 != data.readInt()));
			reply.writeNoException();
			break;
		}
		case TRANSACTION_startTunnel: {
			data.enforceInterface(DESCRIPTOR);
			startTunnel();
			reply.writeNoException();
			break;
		}
		case TRANSACTION_getState: {
			data.enforceInterface(DESCRIPTOR);
			// If the method throws, writeNoException is never reached and no result is written.
			int _result = getState();
			reply.writeNoException();
			reply.writeInt(_result);
			break;
		}
		case TRANSACTION_addAccount: {
			data.enforceInterface(DESCRIPTOR);
			int _result = addAccount(data.readString(), (0 != data.readInt()));
			reply.writeNoException();
			reply.writeInt(_result);
			break;
		}
		case TRANSACTION_setLogLevel: {
			data.enforceInterface(DESCRIPTOR);
			setLogLevel(data.readInt());
			reply.writeNoException();
			break;
		}
		case TRANSACTION_setFlag: {
			data.enforceInterface(DESCRIPTOR);
			setFlag(data.readInt(), (0 != data.readInt()));
			reply.writeNoException();
			break;
		}
		case TRANSACTION_getText: {
			data.enforceInterface(DESCRIPTOR);
			String _result = getText(data.readInt());
			reply.writeNoException();
			reply.writeString(_result);
			break;
		}
		case TRANSACTION_unregisterAccount: {
			data.enforceInterface(DESCRIPTOR);
			unregisterAccount(data.readInt());
			reply.writeNoException();
			break;
		}
		case TRANSACTION_checkAccount: {
			data.enforceInterface(DESCRIPTOR);
			boolean _result = checkAccount(data.readString(), data.readString(), data.readString(),
					data.readString(), data.readString());
			reply.writeNoException();
			reply.writeInt(_result ? 1 : 0);
			break;
		}
		case TRANSACTION_setOption: {
			data.enforceInterface(DESCRIPTOR);
			// Reads the option number, then the value string, then the account id; these three
			// reads must stay in this order.
			setOption(data.readInt(), data.readString(), data.readInt());
			reply.writeNoException();
			break;
		}
		case TRANSACTION_setEnabled: {
			data.enforceInterface(DESCRIPTOR);
			setEnabled(data.readInt(), (0 != data.readInt()));
			reply.writeNoException();
			break;
		}
		case TRANSACTION_setVideoEnabled: {
			data.enforceInterface(DESCRIPTOR);
			setVideoEnabled(data.readInt(), (0 != data.readInt()));
			reply.writeNoException();
			break;
		}
		case TRANSACTION_hangUp: {
			data.enforceInterface(DESCRIPTOR);
			hangUp(data.readInt());
			reply.writeNoException();
			break;
		}
		case TRANSACTION_answerCall: {
			data.enforceInterface(DESCRIPTOR);
			answerCall(data.readInt());
			reply.writeNoException();
			break;
		}
		case TRANSACTION_setString: {
			data.enforceInterface(DESCRIPTOR);
			setString(data.readInt(), data.readString());
			reply.writeNoException();
			break;
		}
		case TRANSACTION_setParam: {
			data.enforceInterface(DESCRIPTOR);
			setParam(data.readInt(), data.readInt());
			reply.writeNoException();
			break;
		}
		case TRANSACTION_setHold: {
			data.enforceInterface(DESCRIPTOR);
			setHold(data.readInt(), (0 != data.readInt()));
			reply.writeNoException();
			break;
		}
		case TRANSACTION_isCallActive: {
			data.enforceInterface(DESCRIPTOR);
			boolean _result = isCallActive(data.readInt());
			reply.writeNoException();
			reply.writeInt(_result ? 1 : 0);
			break;
		}
		case TRANSACTION_setTunnelEnabled: {
			data.enforceInterface(DESCRIPTOR);
			setTunnelEnabled(0 != data.readInt());
			reply.writeNoException();
			break;
		}
		case TRANSACTION_isRunning: {
			data.enforceInterface(DESCRIPTOR);
			boolean _result = isRunning();
			reply.writeNoException();
			reply.writeInt(_result ? 1 : 0);
			break;
		}
		case TRANSACTION_setMute: {
			data.enforceInterface(DESCRIPTOR);
			setMute(0 != data.readInt());
			reply.writeNoException();
			break;
		}
		case TRANSACTION_dropCall: {
			data.enforceInterface(DESCRIPTOR);
			dropCall(data.readInt());
			reply.writeNoException();
			break;
		}
		case TRANSACTION_setServer: {
			data.enforceInterface(DESCRIPTOR);
			setServer(data.readString());
			reply.writeNoException();
			break;
		}
		case TRANSACTION_setAddress: {
			data.enforceInterface(DESCRIPTOR);
			setAddress(data.readString(), data.readInt(), data.readInt());
			reply.writeNoException();
			break;
		}
		case TRANSACTION_getOption: {
			data.enforceInterface(DESCRIPTOR);
			// Reads the int option before the string and writes the int result after the exception
			// header.
			int _result = getOption(data.readInt(), data.readString());
			reply.writeNoException();
			reply.writeInt(_result);
			break;
		}
		case TRANSACTION_getAccountId: {
			data.enforceInterface(DESCRIPTOR);
			int _result = getAccountId(data.readString(), (0 != data.readInt()));
			reply.writeNoException();
			reply.writeInt(_result);
			break;
		}
		case TRANSACTION_getCodecId: {
			data.enforceInterface(DESCRIPTOR);
			int _result = getCodecId(data.readString(), (0 != data.readInt()));
			reply.writeNoException();
			reply.writeInt(_result);
			break;
		}
		default:
			// Unknown codes fall through to Binder, which handles its own framework codes and
			// returns false for the rest.
			ret = super.onTransact(code, data, reply, flags);
			break;
		}
		return ret;
	}
}
