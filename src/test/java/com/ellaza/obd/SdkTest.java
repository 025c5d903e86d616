package com.ellaza.obd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the SDK as an installed app would: with its install-time permissions, initialised through
 * Manager with a listener that records every event.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
	protected Application app;
	protected File root;
	protected final List<Object[]> events = new ArrayList<Object[]>();
	protected final Manager.Listener listener = new Manager.Listener() {
		@Override
		public void onEvent(int eventID, Object result) {
			synchronized (events) {
				events.add(new Object[] { eventID, result });
				events.notifyAll();
			}
		}
	};

	@Before
	public void grantPermissions() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH,
				Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		root = new File(app.getFilesDir(), "obd");
	}

	@After
	public void cleanupSdk() {
		Manager.getInstance().cleanup();
	}

	protected void initSdk() {
		Manager.getInstance().init(app, listener, root.getAbsolutePath());
	}

	/** The first result of the event, after running what is queued on the main thread. */
	protected Object resultOf(int eventID) {
		shadowOf(Looper.getMainLooper()).idle();
		synchronized (events) {
			for (Object[] event : events) {
				if ((Integer) event[0] == eventID) {
					return event[1];
				}
			}
		}
		return null;
	}

	/** Runs the main thread until the event arrives, and gives its result. */
	protected Object await(int eventID) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			if (received(eventID)) {
				return resultOf(eventID);
			}
			Thread.sleep(10);
		}
		throw new AssertionError("No event " + eventID + " in " + eventIds());
	}

	protected String eventIds() {
		StringBuilder ids = new StringBuilder();
		synchronized (events) {
			for (Object[] event : events) {
				ids.append(event[0]).append(' ');
			}
		}
		return ids.toString();
	}

	protected boolean received(int eventID) {
		shadowOf(Looper.getMainLooper()).idle();
		synchronized (events) {
			for (Object[] event : events) {
				if ((Integer) event[0] == eventID) {
					return true;
				}
			}
		}
		return false;
	}
}
