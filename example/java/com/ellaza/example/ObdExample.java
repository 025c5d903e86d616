/*
 * Runs the SDK end to end in one Robolectric test. It grants permissions, starts the local OBD
 * server and adapter, and initialises the Manager. It then logs in, queries and binds a car, opens
 * the device, reads live data through a trip until it ends, and shuts everything down. The
 * listener records each event ID in a shared set, and waitFor idles the main looper and polls that
 * set, so each step waits for its event before the next call.
 */
package com.ellaza.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.ellaza.obd.Manager;
import com.ellaza.obd.RealTimeData;
import com.ellaza.obd.UserCar;
import com.ellaza.obd.UserCenter;
import com.ellaza.standin.ObdAdapter;
import com.ellaza.standin.ObdServer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK used as an app uses it, on Robolectric, against the OBD server and adapter stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ObdExample {
	/**
	 * Event IDs received so far. It is never cleared, and both the listener and waitFor lock on
	 * the set itself, so they can run on different threads.
	 */
	private final Set<Integer> seen = new HashSet<Integer>();

	private final Manager.Listener listener = (eventID, result) -> {
		synchronized (seen) {
			seen.add(eventID);
		}
		// Array results are printed element by element; anything else, null included, goes through
		// String.valueOf.
		String text = result instanceof Object[] ? Arrays.toString((Object[]) result) : String.valueOf(result);
		System.out.println("event " + eventID + ": " + text);
	};

	/** Lets the app's main thread run until the event has come. */
	private void waitFor(int eventID) throws InterruptedException {
		// Up to 1000 rounds with a 10 ms sleep each, so it gives up after roughly ten seconds plus
		// the time spent idling.
		for (int i = 0; i < 1000; i++) {
			// Runs the tasks queued on the Robolectric main looper, so callbacks posted to the
			// main thread are delivered before the set is checked.
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (seen) {
				if (seen.contains(eventID)) {
					return;
				}
			}
			Thread.sleep(10);
		}
		throw new IllegalStateException("no event " + eventID);
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);

		// Try-with-resources closes the adapter and then the server, also when a waitFor throws.
		try (ObdServer server = new ObdServer(new File("example/server-data.json"), 0);
				ObdAdapter adapter = new ObdAdapter(new File(app.getCacheDir(), "ttyOBD"))) {
			adapter.rpm = 850;
			adapter.speed = 42;
			adapter.coolantTemperature = 90;
			adapter.voltage = 13.9f;
			adapter.fuelLevel = 55;

			// This application hook is called before getInstance and init; onApplicationTerminate
			// closes the sequence at the end.
			Manager.onApplicationonCreate(app);
			Manager manager = Manager.getInstance();
			manager.init(app, listener, new File(app.getFilesDir(), "obd").getAbsolutePath());
			// The server host is set before the login below, which is the first request that uses
			// it.
			manager.setObdServerHost(server.host());

			UserCenter.getInstance().login("13800000001", "secret");
			waitFor(Manager.Event.loginSucc);
			manager.queryRemoteUserCar();
			waitFor(Manager.Event.queryCarSucc);
			// Read only after queryCarSucc, so the remote query has completed first.
			for (UserCar car : manager.queryLocalUserCar().userCars) {
				System.out.println("car " + car.licensePlate + ", " + car.totalMileage + " m");
			}
			manager.bindSn("SN0001");
			waitFor(Manager.Event.bindSnSucc);

			manager.openDevice("8C:DE:52:D4:40:F2");
			waitFor(Manager.Event.tripStart);
			for (int i = 0; i < 3; i++) {
				// Since seen is never cleared, this returns at once after the first dataUpdate;
				// the 300 ms sleep is what spaces the three readings.
				waitFor(Manager.Event.dataUpdate);
				RealTimeData data = manager.getRealTimeData();
				System.out.println("live: rpm " + data.rpm + ", speed " + data.speed + " km/h, coolant "
						+ data.engineCoolantTemperature + " C, voltage " + data.voltage + " V");
				Thread.sleep(300);
			}
			// With rpm and speed at zero, the run then waits for tripEnd.
			adapter.rpm = 0;
			adapter.speed = 0;
			waitFor(Manager.Event.tripEnd);

			// Shutdown reverses setup: the device is closed, then the Manager is cleaned up, then
			// the application hook runs.
			manager.closeDevice();
			manager.cleanup();
			Manager.onApplicationTerminate();
		}
	}
}
