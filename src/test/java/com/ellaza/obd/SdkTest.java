package com.ellaza.obd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

	/** The first occurrence of the event, after running what is queued on the main thread. */
	private Object[] find(int eventID) {
		shadowOf(Looper.getMainLooper()).idle();
		synchronized (events) {
			for (Object[] event : events) {
				if ((Integer) event[0] == eventID) {
					return event;
				}
			}
		}
		return null;
	}

	/** The first result of the event, after running what is queued on the main thread. */
	protected Object resultOf(int eventID) {
		Object[] event = find(eventID);
		return event == null ? null : event[1];
	}

	protected boolean received(int eventID) {
		return find(eventID) != null;
	}

	/** Runs the main thread, 10 ms at a time, until done holds or the tries run out. */
	protected boolean runUntil(int tries, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < tries; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	/** Runs the main thread until the event arrives, and gives its result. */
	protected Object await(int eventID) throws InterruptedException {
		if (!runUntil(1000, () -> find(eventID) != null)) {
			throw new AssertionError("No event " + eventID + " in " + eventIds());
		}
		return resultOf(eventID);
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
}
