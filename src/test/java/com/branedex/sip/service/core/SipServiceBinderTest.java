/*
 * Calls every ISipService method through SipServiceProxy, wrapped around the running service's
 * binder. Each call is written to a Parcel, read back by the stub and carried out by SipNative.
 * Results are checked both through the proxy and directly on SipNative's fields. setUp starts the
 * service with alice's account on localhost before each test, and tearDown destroys it and
 * releases the engine.
 */
package com.branedex.sip.service.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Parcel;

import com.branedex.sip.Launch;
import com.branedex.sip.service.ISipService;
import com.branedex.sip.service.SipServiceProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The remote calls, through the proxy that a caller in another process gets.
 */
@RunWith(RobolectricTestRunner.class)
public class SipServiceBinderTest {

	private ISipService service;

	@Before
	public void setUp() {
		Launch.startService("localhost");
		// The proxy is used even though the service runs in this process, so every argument and
		// result goes through the same parcel order a caller in another process uses.
		service = new SipServiceProxy(Launch.service.get().onBind(null));
	}

	@After
	public void tearDown() {
		Launch.shutDown();
	}

	@Test
	public void tunnelRunsOnlyWhenEnabled() throws Exception {
		// With the tunnel disabled, startTunnel leaves it stopped.
		service.setTunnelEnabled(false);
		service.startTunnel();
		assertFalse(service.isRunning());
		service.setTunnelEnabled(true);
		service.setServer("sip.test");
		service.setAddress("localhost", 5061, 1);
		service.startTunnel();
		assertTrue(service.isRunning());
		assertEquals(2, service.getState());
		assertEquals("localhost:5061", SipNative.addresses.get(1));
	}

	@Test
	public void accountsAreAddedFoundAndRemoved() throws Exception {
		service.registerAccount("bob", "pw", "sip.test", 5060, "", "", true, false);
		assertTrue(service.checkAccount("sip.test", "bob", "pw", "", ""));
		// addAccount takes one config string in the form user:password@server:port and returns the
		// new account's id.
		int id = service.addAccount("carol:pw@sip.example:5070", false);
		assertTrue(service.checkAccount("sip.example", "carol", "pw", "", ""));
		assertFalse(service.checkAccount("sip.example", "carol", "wrong", "", ""));
		// The account added above is found by its server, with the isUdp flag set to true.
		assertEquals(id, service.getAccountId("sip.example", true));
		service.setEnabled(id, false);
		service.setVideoEnabled(id, true);
		assertFalse(SipNative.accounts.get(id).enabled);
		assertTrue(SipNative.accounts.get(id).videoEnabled);
		service.setOption(3, "value", id);
		// getOption with the option and value set above gives back the id of the account that
		// holds them.
		assertEquals(id, service.getOption(3, "value"));
		service.unregisterAccount(id);
		// After unregistering, both lookups answer -1 and the credentials no longer check.
		assertEquals(-1, service.getAccountId("sip.example", true));
		assertEquals(-1, service.getOption(3, "value"));
		assertFalse(service.checkAccount("sip.example", "carol", "pw", "", ""));
	}

	@Test
	public void callIsAnsweredHeldMutedAndEnded() throws Exception {
		// incomingCall is called on SipNative directly, not through the proxy, and returns the
		// call id that the remote calls then use.
		int call = SipNative.incomingCall(0);
		service.answerCall(call);
		assertTrue(service.isCallActive(call));
		service.setHold(call, true);
		assertTrue(SipNative.held.contains(call));
		service.setHold(call, false);
		assertFalse(SipNative.held.contains(call));
		service.setMute(true);
		assertTrue(SipNative.muted);
		service.hangUp(call);
		assertFalse(service.isCallActive(call));
		// A second call tests dropCall as the other way a call ends.
		call = SipNative.incomingCall(0);
		service.answerCall(call);
		service.dropCall(call);
		assertFalse(service.isCallActive(call));
	}

	@Test
	public void settingsReachEngine() throws Exception {
		service.setString(4, "text");
		assertEquals("text", service.getText(4));
		service.setParam(5, 2);
		service.setFlag(6, true);
		service.setLogLevel(3);
		assertEquals(2, (int) SipNative.params.get(5));
		assertTrue(SipNative.flags.get(6));
		assertEquals(3, SipNative.logLevel);
		// The codec lookup depends on the audio flag. The same name asked for as video is not
		// found, which gives -1.
		assertEquals(3, service.getCodecId("opus", true));
		assertEquals(1, service.getCodecId("VP8", false));
		assertEquals(-1, service.getCodecId("opus", false));
	}

	@Test
	public void unknownTransactionAnswersFalse() throws Exception {
		// The stub does not handle this code, so transact returns false.
		assertFalse(service.asBinder().transact(IBinder.LAST_CALL_TRANSACTION, Parcel.obtain(),
				Parcel.obtain(), 0));
	}
}
