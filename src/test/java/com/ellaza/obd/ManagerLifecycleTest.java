/*
 * Tests Manager's life cycle and settings through the SdkTest base: what init creates on disk and
 * starts, how cleanup returns the state to uninitialized, which init overloads reach which
 * parameters, and how listeners are added and removed. The other tests store each kind of setting
 * and read it back, list the answers given before init, and check the rules applied on top of
 * ShadowManager's engine answers and by the demo device. SdkTest's @After cleanup leaves the
 * Manager singleton uninitialized for the next test, and callsBeforeInitAnswerTheirDefaults
 * depends on that.
 */
package com.ellaza.obd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ellaza.mapdal.DateTime;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ManagerLifecycleTest extends SdkTest {

	/**
	 * The parent of the files directory is the app's data directory, which is where init puts the
	 * databases and the log.
	 */
	private File dataDir() {
		return app.getFilesDir().getParentFile();
	}

	@Test
	public void initCopiesAssetsOpensUserDbAndStartsSyncServiceThenCleansUp() {
		initSdk();

		assertTrue(new File(dataDir(), "obd_sys.db").exists());
		assertTrue(new File(dataDir(), "obd_physical.db").exists());
		assertTrue(new File(dataDir(), "obd_demo.log").exists());
		SQLiteDatabase db = Manager.getInstance().getUserDb();
		// The query only succeeds if all three columns exist, so it checks the user database's
		// schema as well as its version number.
		assertEquals(12, db.getVersion());
		Cursor c = db.rawQuery("select sn, snPwd, speedCorrect from CarInfo", null);
		assertEquals(3, c.getColumnCount());
		c.close();
		// getNextStartedService gives the first service started since the test began, which is the
		// SyncService that init started.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
		assertEquals(Manager.State.disconnected, Manager.getInstance().getState());

		Manager.getInstance().cleanup();
		assertEquals(Manager.State.uninitialized, Manager.getInstance().getState());

		// Without a context, the database falls back to the application given at its creation.
		Manager.onApplicationonCreate(app);
		assertNotNull(Db.getInstance(null).getUserDb());
		Manager.onApplicationTerminate();
		assertNull(Manager.getAppInstance());
	}

	@Test
	public void secondInitIsRefusedUntilCleanup() {
		initSdk();
		final List<Integer> second = new ArrayList<Integer>();
		// This second init, with its own listener, is refused: the alarm below reaches only
		// initSdk's listener, so second stays empty.
		Manager.getInstance().init(app, (id, result) -> second.add(id), root.getAbsolutePath());

		Manager.getInstance().notifyObdListeners(Manager.Event.alarm, null);
		assertTrue(received(Manager.Event.alarm));
		assertTrue(second.isEmpty());
	}

	@Test
	public void eachInitOverloadReachesItsParameters() {
		String otherPackage = "com.example.other";
		// The app's data directory path with its package name replaced, so the path now ends in
		// com.example.other instead of the app's own package.
		File otherDir = new File(dataDir().getAbsolutePath().replace(app.getPackageName(), otherPackage));
		otherDir.mkdirs();
		// Db opens this app's own user database, which an earlier start created.
		initSdk();
		Manager.getInstance().cleanup();
		// The four-argument overload copies obd_sys.db into the named package's data directory
		// instead of this app's.
		Manager.getInstance().init(app, listener, root.getAbsolutePath(), otherPackage);
		assertTrue(new File(otherDir, "obd_sys.db").exists());
		Manager.getInstance().cleanup();

		Manager.getInstance().init(app, new ManagerParams(listener, root.getAbsolutePath(),
				"channel=7", null, false));
		String agent = Manager.getInstance().createHttpHandler().getUserAgentString();
		// The channel string from ManagerParams appears after a semicolon at the end of the HTTP
		// user agent.
		assertTrue(agent, agent.endsWith(";channel=7"));
	}

	@Test
	public void listenersAreAddedAndRemoved() {
		initSdk();
		final List<Integer> other = new ArrayList<Integer>();
		Manager.Listener second = (id, result) -> other.add(id);

		assertTrue(Manager.getInstance().addListener(second));
		// Both listeners get this alarm. After removeListener, only initSdk's listener gets
		// alarmTPMS, so other holds exactly one event.
		ShadowManager.raise(Manager.Event.alarm, null);
		Manager.getInstance().removeListener(second);
		ShadowManager.raise(Manager.Event.alarmTPMS, null);

		assertEquals(List.of(Manager.Event.alarm), other);
		assertTrue(received(Manager.Event.alarmTPMS));
	}

	@Test
	public void settingsRoundTrip() {
		initSdk();
		Manager m = Manager.getInstance();

		m.enableAlarm(Manager.AlarmType.speed, true);
		assertTrue(m.alarmTypeIsEnabled(Manager.AlarmType.speed));
		assertFalse(m.alarmTypeIsEnabled(Manager.AlarmType.voltage));

		// The constructor's second argument becomes alarmSpeed (120) and its fifth becomes
		// alarmVoltageRange.upper (15).
		m.setUserOptions(new UserOptions(105, 120, 240, 11, 15, 30f));
		UserOptions options = m.getUserOptions();
		assertEquals(120, options.alarmSpeed);
		assertEquals(15, options.alarmVoltageRange.upper);

		m.setUploadUnderWifiOnly(true);
		assertTrue(m.isUploadUnderWifiOnly());
		assertTrue(m.setAuthServerHost("http://auth.test"));
		assertEquals("http://auth.test", m.getAuthServerHost());
		assertTrue(m.setObdServerHost("http://obd.test"));
		assertEquals("http://obd.test", m.getObdServerHost());

		// Trip resume is on by default, with a 10-minute maximum interval.
		assertTrue(m.getTripResumeOptions().enabled);
		assertEquals(10, m.getTripResumeOptions().maxIntervalInMinutes);
		m.setTripResumeOptions(new TripResumeOptions(false, 25));
		assertEquals(25, m.getTripResumeOptions().maxIntervalInMinutes);

		m.setMode(Manager.Mode.detail);
		assertEquals(Manager.Mode.detail, m.getMode());
		// Mode is set back to standard so the test does not leave detail mode behind.
		m.setMode(Manager.Mode.standard);

		assertTrue(m.setExtraTripInfo(new ExtraTripInfo("2", "store")));
		assertEquals("store", m.getExtraTripInfo().channel);

		m.enableCompactService(true);
		assertTrue(m.isCompactServiceEnabled());
		m.setCompactServiceMutexAppName("com.example.app");
		assertEquals("com.example.app", m.getCompactServiceMutexAppName());

		m.updateObdVinManual("LSVAU033512345678");
		assertEquals("LSVAU033512345678", m.getGetObdVinManual());
		m.enableLogReporter(true);
		assertTrue(m.isLogReporterEnabled());

		DateTime day = new DateTime((short) 0, (short) 0, (short) 0, (short) 2024, (short) 5, (short) 2);
		UserCar car = new UserCar("g1", "A12345", day, day, 42000, 40000, day, "c1");
		// The UserCar's first mileage value (42000) becomes totalMileage in the maintenance
		// parameters, and its plate becomes the recent anonymous car's plate.
		m.setUserCar(car);
		assertEquals(42000, m.getCarMaintenanceParameters().totalMileage);
		assertEquals("A12345", m.getRecentAnonymousCarInfo().licensePlate);

		m.setOilPriceByArea(3);
		m.setOilPriceByType(92);
		assertEquals(92, m.loadCurrentOilSetting().typeId);
		// Setting a custom price keeps the area chosen earlier: areaId stays 3, and useCustomPrice
		// turns on with 689 cents.
		m.setCustomOilPrice(689);
		OilSetting oil = m.loadCurrentOilSetting();
		assertEquals(3, oil.areaId);
		assertTrue(oil.useCustomPrice);
		assertEquals(689, oil.customPriceInCent);
	}

	@Test
	public void callsBeforeInitAnswerTheirDefaults() {
		Manager m = Manager.getInstance();
		assertEquals(Manager.State.uninitialized, m.getState());
		// Without init, the options carry -1 as the alarm speed, and the local queries answer
		// codes 2 and 9.
		assertEquals(-1, m.getUserOptions().alarmSpeed);
		assertTrue(m.getTripResumeOptions().enabled);
		assertEquals(0, m.getRealTimeData().rpm);
		assertEquals("", m.getCarDetailByCarInfo(null).firstBrand);
		assertEquals(2, m.queryLocalCarModelInfo("g1", 0).code);
		assertEquals(9, m.queryMaintenanceInfoByLocalSchemeCache().code);
		assertEquals(0, m.getCommandTable().length);
		assertNull(m.createHttpHandler());
		assertFalse(m.addListener(listener));
	}

	@Test
	public void uploadSettingNotifiesSyncServiceOnlyOnChange() {
		initSdk();
		// Clearing the started services drops init's own SyncService start, so the next lookup
		// sees only what the setting calls start.
		shadowOf(app).clearStartedServices();

		// false is already the stored value, so nothing is started; switching to true starts
		// SyncService with a notify extra of 1.
		Manager.getInstance().setUploadUnderWifiOnly(false);
		assertNull(shadowOf(app).getNextStartedService());
		Manager.getInstance().setUploadUnderWifiOnly(true);
		Intent notify = shadowOf(app).getNextStartedService();
		assertEquals(1, notify.getIntExtra("notify", 0));
	}

	@Test
	public void javaRulesOverEngineAnswers() {
		initSdk();
		Manager m = Manager.getInstance();

		// With no car set after init, there are no maintenance parameters, and there is no extra
		// trip info.
		assertNull(m.getCarMaintenanceParameters());
		assertNull(m.getExtraTripInfo());
		// Extra trip info with an empty channel is not kept, and a null one is refused.
		m.setExtraTripInfo(new ExtraTripInfo("2", ""));
		assertNull(m.getExtraTripInfo());
		assertFalse(m.setExtraTripInfo(null));

		// Even with both fields null, the report is sent as a key row (feedback, fault_type) and a
		// value row with an empty feedback and fault type 1.
		assertTrue(m.commitLogReport(new Manager.RequriedLogInfo(null, null)));
		assertArrayEquals(new String[] { "feedback", "fault_type" }, ShadowManager.sLogReport[0]);
		assertArrayEquals(new String[] { "", "1" }, ShadowManager.sLogReport[1]);
	}

	@Test
	public void demoDeviceAnswersTheDemoCar() {
		initSdk();
		// Once the demo device is open, both the remote and the local car queries answer the demo
		// car.
		Manager.getInstance().openDemoDevice();
		assertEquals(Manager.DeviceType.demoDevice, Manager.getInstance().getDeviceType());

		Manager.getInstance().queryRemoteUserCar();
		UserCar[] cars = (UserCar[]) resultOf(Manager.Event.queryCarSucc);
		assertNotNull(cars);
		String demoPlate = UserCar.getDemoCar().licensePlate;
		assertEquals(demoPlate, cars[0].licensePlate);
		assertEquals(demoPlate, Manager.getInstance().queryLocalUserCar().userCars[0].licensePlate);
	}
}
