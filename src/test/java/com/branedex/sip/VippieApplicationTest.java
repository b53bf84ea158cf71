/*
 * Checks VippieApplication's boot and register paths on the Robolectric phone from Launch. A boot
 * with autostart, an account and a network registers without grabbing media. A boot missing any of
 * the three starts no service. register while the engine is initialised registers at once and
 * grabs media.
 */
package com.branedex.sip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.branedex.sip.service.ISipService;
import com.branedex.sip.service.SipServiceStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VippieApplicationTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// The service and the engine are statics that outlive a test, so both are cleared here.
		Launch.shutDown();
	}

	private boolean boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// True only if SERVICE_INITED was broadcast while the phone handled the boot.
		return Launch.runPhone(0);
	}

	@Test
	public void bootRegistersAccountWithoutGrabbingMedia() throws Exception {
		Launch.writeSettings("alice", "secret", "localhost", true);
		assertTrue(boot());
		ISipService service = SipServiceStub.asInterface(Launch.service.get().onBind(null));
		assertTrue(service.checkAccount("localhost", "alice", "secret", "", ""));
		// The port 5060 comes from writeSettings, which takes it from the port property or falls
		// back to 5060.
		assertTrue(Launch.logged("alice@localhost:5060 registered, grabMediaControl: false"));
	}

	@Test
	public void bootSkipsWithoutAutostartAccountOrNetwork() {
		Launch.writeSettings("alice", "secret", "localhost", false);
		assertFalse(boot());
		Launch.writeSettings("", "secret", "localhost", true);
		assertFalse(boot());
		Launch.writeSettings("alice", "secret", "localhost", true);
		// With no active network, canRegister returns false, so this third boot has everything
		// else it needs and still starts nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertFalse(boot());
		assertNull(Launch.service);
		assertTrue(Launch.logged("start skipped"));
	}

	@Test
	public void registerWhileInitedRegistersAtOnceGrabbingMedia() {
		// With the boot flag false, registerAccount passes grabMediaControl as true.
		VippieApplication.setStartedOnBoot(false);
		assertTrue(Launch.startService("localhost"));
		Launch.writeSettings("bob", "secret", "localhost", false);
		VippieApplication.register();
		// The engine is already initialised, so register calls registerAccount itself instead of
		// asking for the service again.
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(Launch.logged("bob@localhost:5060 registered, grabMediaControl: true"));
	}
}
