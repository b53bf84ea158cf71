/*
 * Runs SipService on Launch's phone and checks what it leaves on the platform shadows and in the
 * engine's statics: wifi locks, the SERVICE_DEINIT receiver, the audio mode and the engine state.
 * It also checks the default uncaught-exception handler. Each test ends in Launch.shutDown, so the
 * next one starts with no service and a released engine.
 */
package com.branedex.sip.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

import com.branedex.sip.Launch;
import com.branedex.sip.service.core.SipNative;
import com.branedex.sip.service.core.TunnelManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SipServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	@After
	public void tearDown() {
		Launch.shutDown();
	}

	private int heldWifiLocks() {
		// Counts the wifi locks held now, through the WifiManager shadow.
		return shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount();
	}

	@Test
	public void startInitialisesTunnelOnceAndThenReportsAlreadyInited() {
		assertTrue(Launch.startService("localhost"));
		assertEquals(2, heldWifiLocks());
		assertTrue(shadowOf(app).hasReceiverForIntent(SipService.createDeinitIntent(0)));
		assertEquals(2, SipNative.getState());
		assertTrue(SipNative.checkAccount("localhost", "alice", "secret", "", ""));
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());

		// runPhone clears earlier broadcasts, so index 0 is the first one from this second start.
		// It is SERVICE_ALREADY_INITED rather than SERVICE_INITED, which is why runPhone returns
		// false.
		assertFalse(Launch.startService("localhost"));
		assertEquals("com.branedex.sip.SERVICE_ALREADY_INITED",
				shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void startWithoutServerLogsTunnelExceptionAndSkipsAudio() {
		// An empty server is written to the settings before the start. runPhone returns false, a
		// TunnelException is logged and the audio mode stays normal.
		assertFalse(Launch.startService(""));
		assertTrue(Launch.logged("TunnelException"));
		assertFalse(SipNative.isRunning());
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}

	@Test
	public void deinitBroadcastReleasesAfterDelayThenStops() {
		assertTrue(Launch.startService("localhost"));
		// Dropped: the sender does not hold the app's permission yet.
		app.sendBroadcast(SipService.createDeinitIntent(0));
		// After this grant, only the second broadcast, with a 1000 ms delay, reaches
		// DeinitReceiver.
		shadowOf(app).grantPermissions("com.branedex.sip.permission.SERVICE_DEINIT");
		app.sendBroadcast(SipService.createDeinitIntent(1000));
		// No time has passed yet, so the delayed DEINIT has not run and the engine stays
		// initialised.
		Launch.runPhone(0);
		assertTrue(TunnelManager.isInitialized());

		// Advancing the clock 1000 ms brings DEINIT due. By the end of this run the engine is
		// released, the locks and audio mode are given back, and the service has stopped itself
		// and been destroyed by runPhone.
		Launch.runPhone(1000);
		assertFalse(TunnelManager.isInitialized());
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertEquals(0, heldWifiLocks());
		assertFalse(shadowOf(app).hasReceiverForIntent(SipService.createDeinitIntent(0)));
		assertNull(Launch.service);
	}

	@Test
	public void startWhileDeinitQueuedInitialisesAgainAfterRelease() {
		assertTrue(Launch.startService("localhost"));
		shadowOf(app).grantPermissions("com.branedex.sip.permission.SERVICE_DEINIT");
		app.sendBroadcast(SipService.createDeinitIntent(1000));
		// While DEINIT is still pending, a new start finds the engine initialised and reports
		// already inited.
		assertFalse(Launch.startService("localhost"));

		// When the delay passes, the release runs, yet the same run ends with SERVICE_INITED sent,
		// the engine initialised and a live service.
		assertTrue(Launch.runPhone(1000));
		assertTrue(Launch.logged("SipService deinited"));
		assertTrue(TunnelManager.isInitialized());
		assertNotNull(Launch.service);
	}

	@Test
	public void uncaughtExceptionIsLoggedThenHandedToPreviousHandler() throws Exception {
		List<Throwable> handed = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// The recording handler is installed before the service is created, so it is the default
		// handler in place when the service installs its logging one.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed.add(e));
		try {
			Robolectric.buildService(SipService.class).create();
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("crash");
			}, "Crashing");
			crashing.start();
			// Joining makes sure both handlers have run before the assertions.
			crashing.join();
			assertTrue(Launch.logged("uncaught exception in thread Crashing"));
			assertEquals("crash", handed.get(0).getMessage());
		} finally {
			// Puts back the handler from before the test, so later tests keep the usual crash
			// handling.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
