/*
 * Tests trip synchronisation and the SDK's background services: a manual trip sync with the
 * server, the automatic sync that depends on Wi-Fi, the receivers that start services, and the
 * start, stop and destroy behaviour of SyncService and CompactObdService. Robolectric only records
 * the services the SDK asks for, so startNext finds the recorded intent and builds and starts that
 * service the way the system would. Sync progress is read from the events list and from the sync
 * flag in the SingleTrip table.
 */
package com.ellaza.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ellaza.mapdal.NativeEnv;
import com.ellaza.standin.ObdAdapter;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

public class SyncTest extends WithServer {

	/**
	 * Replaces the active network with a connected Wi-Fi one or a connected mobile one.
	 */
	private void onWifi(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** Starts the next service the SDK asked for, as the system would. */
	private <T extends Service> ServiceController<T> startNext(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedService();
		// Intents for other services are skipped, so an earlier SyncService start does not stand
		// in for the service that was asked for.
		while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(app).getNextStartedService();
		}
		return Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}

	/**
	 * Counts only the trips flagged as synced.
	 */
	private int syncedTrips() {
		Cursor c = Manager.getInstance().getUserDb().rawQuery(
				"select count(*) from SingleTrip where sync = 1", null);
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	/**
	 * Unlike resultOf, which returns the first occurrence, this returns the newest state, because
	 * the sync reports the same event again as it progresses.
	 */
	private TripSyncState lastState(int eventID) {
		TripSyncState last = null;
		synchronized (events) {
			for (Object[] event : events) {
				if ((Integer) event[0] == eventID) {
					last = (TripSyncState) event[1];
				}
			}
		}
		return last;
	}

	@Test
	public void manualSyncBringsTheServersTrips() throws Exception {
		server.proxyForFixedHosts();
		login("13800000001");
		queryCars();
		TripSynchronizer sync = TripSynchronizer.getInstance(app);
		// A trip another user's car still has to upload is not this car's.
		ContentValues task = new ContentValues();
		task.put("tid", 1);
		task.put("uid", 99);
		task.put("cid", 99);
		task.put("url", "http://obd.example/api2/upDriveInfo");
		Manager.getInstance().getUserDb().insert("UploaderTask", null, task);
		// This car's first trip is stored already, and so is another car's that started with it.
		SessionInfo session = SessionInfo.getCurrent();
		// One row goes to the session's own user and car, and one with the same start time goes to
		// user and car 99.
		for (int[] owner : new int[][] { { session.uid, session.cid }, { 99, 99 } }) {
			ContentValues trip = new ContentValues();
			trip.put("startTime", 1699990000000L);
			trip.put("tripTime", 0);
			trip.put("uid", owner[0]);
			trip.put("cid", owner[1]);
			Manager.getInstance().getUserDb().insert("SingleTrip", null, trip);
		}

		sync.checkSyncTip();
		TripSyncState tip = (TripSyncState) await(Manager.Event.syncTripCheckTip);
		// The tip reports state 3 with 3 trips to sync and none to upload, so the other user's
		// task and trip are left out of the count.
		assertEquals(3, tip.getState());
		assertEquals(3, tip.getTotalSyncCount());
		assertEquals(0, tip.getUploadTripNum());

		sync.initSyncState();
		assertEquals(13, ((TripSyncState) await(Manager.Event.syncTripInitState)).getState());
		sync.syncTripExcute();
		// syncTripExcute only asks for TripSyncService; the sync runs once the service is started
		// here.
		startNext(TripSyncService.class);
		runUntil(500, () -> lastState(Manager.Event.syncTripExcute) != null
				&& lastState(Manager.Event.syncTripExcute).getState() == 14);
		TripSyncState done = lastState(Manager.Event.syncTripExcute);
		assertEquals(14, done.getState());
		assertEquals(3, done.getSyncedNum());
		assertEquals(3, syncedTrips());
		// The last sync time recorded for this user and car is 1700000003000.
		assertEquals(1700000003000L, Db.getInstance(app).queryLastSyncTime(
				SessionInfo.getCurrent().uid, SessionInfo.getCurrent().cid));
		// After the sync finishes, the synchroniser no longer holds a sync state.
		assertNull(TripSynchronizer.getInstance(app).getTripSyncState());
	}

	private void notifySyncService() throws Exception {
		server.proxyForFixedHosts();
		login("13800000001");
		queryCars();
		// Clearing the services started during login makes startNext find the TripSyncService that
		// this notify starts.
		shadowOf(app).clearStartedServices();
		// Carries the same notify extra of 1 that setUploadUnderWifiOnly(true) sends.
		Intent notify = new Intent(app, SyncService.class).putExtra("notify", 1);
		Robolectric.buildService(SyncService.class, notify).create().startCommand(0, 1);
		startNext(TripSyncService.class);
		// The wait has no assertion of its own; each caller asserts the count, which is 3 on Wi-Fi
		// and 0 off it.
		runUntil(100, () -> syncedTrips() >= 3);
	}

	@Test
	public void uploadDoneStartsTheAutomaticSyncOnWifi() throws Exception {
		onWifi(true);
		notifySyncService();
		assertEquals(3, syncedTrips());
	}

	@Test
	public void automaticSyncIsSkippedOffWifi() throws Exception {
		onWifi(false);
		notifySyncService();
		assertEquals(0, syncedTrips());
	}

	@Test
	public void wakeupReceiverStartsSyncOnWifiAndTheCompactServiceOtherwise() {
		onWifi(true);
		shadowOf(app).clearStartedServices();
		WakeupSyncServiceReceiver receiver = new WakeupSyncServiceReceiver();

		// A connectivity change while on Wi-Fi starts SyncService.
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(SyncService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Android hands the boot broadcast to the receiver the manifest registers.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast; the receiver then starts the compact
		// service with autoRestart set.
		shadowOf(Looper.getMainLooper()).idle();
		Intent compact = shadowOf(app).getNextStartedService();
		assertEquals("com.ellaza.obd.COMPACT_SERVICE", compact.getAction());
		assertTrue(compact.getBooleanExtra("autoRestart", false));
		assertTrue(NetChangeReceiver.isWifi(app));
	}

	@Test
	public void androidDestroysTheSyncService() {
		Robolectric.buildService(SyncService.class).create().startCommand(0, 1).destroy();
		// Destroying SyncService leaves no root directory set in NativeEnv.
		assertNull(NativeEnv.getRootDirectory());
	}

	@Test
	public void compactServiceConnectsToTheLastDevice() throws Exception {
		try (ObdAdapter adapter = new ObdAdapter(new File(app.getCacheDir(), "ttyOBD"))) {
			adapter.rpm = 800;
			adapter.speed = 20;
			// The serial port is opened at init, so the SDK starts again on the adapter.
			Manager.getInstance().cleanup();
			initSdk();
			// This first connection stores the test address as the last device; cleanup then stops
			// the SDK before the service starts.
			Manager.getInstance().openDevice(SerialPortManager.testAddress);
			await(Manager.Event.dataCollectSucc);
			Manager.getInstance().closeDevice();
			Manager.getInstance().cleanup();
			events.clear();

			// needConnect asks the service to connect to the last device by itself.
			Intent intent = new Intent(app, CompactObdService.class).putExtra("needConnect", true);
			ServiceController<CompactObdService> service = Robolectric
					.buildService(CompactObdService.class, intent).create().startCommand(0, 1);
			// events was cleared, so the dataCollectSucc awaited next comes from the service's own
			// connection, which this listener sees once it is added.
			Manager.getInstance().addListener(listener);
			await(Manager.Event.dataCollectSucc);
			assertEquals(SerialPortManager.testAddress, Manager.getInstance().getCurrentDeviceMac());

			service.destroy();
			// Destroying the service also stops the SDK.
			assertEquals(Manager.State.uninitialized, Manager.getInstance().getState());
		}
	}

	@Test
	public void disablingTheCompactServiceStopsIt() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, CompactObdService.class);
		// The shadow reports CompactObdService as running, so turning the service off has
		// something to stop.
		shadowOf(am).setServices(List.of(running));

		// Disabling the service returns true and stops the running CompactObdService.
		assertTrue(Manager.getInstance().enableCompactService(false));
		assertEquals(CompactObdService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
