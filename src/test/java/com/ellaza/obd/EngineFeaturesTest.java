/*
 * Calls the SDK's engine-backed features with no adapter connected and checks their empty or
 * default answers. It also checks how Checker, UserCenter and the report classes behave around
 * initialisation. raise reaches an object's private mInternalListener by reflection and invokes
 * its event method, so a test can feed an engine event code and see which listener call it
 * reaches. assertUnknownCodeThrows uses raise to check that an unhandled code is rejected.
 */
package com.ellaza.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class EngineFeaturesTest extends SdkTest {

	@Test
	public void checkerAndPhysicalRunOnTheEngine() {
		initSdk();
		Checker checker = Checker.getInstance();
		assertTrue(checker.isInited());
		final List<Integer> checks = new ArrayList<Integer>();
		checker.setListener((event, data, userData) -> checks.add(event), null);
		// With no adapter, start then cancel yields failed followed by cancelled.
		checker.start();
		checker.cancel();
		// No adapter is connected: the check fails.
		assertEquals(List.of(Checker.Event.failed, Checker.Event.cancelled), checks);
		// After the failed check the result has no steps, and the last result is not running.
		assertEquals(0, checker.getResult().steps.length);
		assertFalse(checker.getLastResult().running);

		Physical physical = Physical.getInstance();
		physical.startPhysical();
		// Without a connection, startPhysical reports obdPhysicalConditionFailed as a Manager
		// event.
		assertTrue(received(Manager.Event.obdPhysicalConditionFailed));
		physical.stopPhysical();
		// Report and fault-code lists come back empty, not null, when there is no data.
		assertTrue(physical.getPhysicalReportByMonth(2024, 5).isEmpty());
		assertTrue(physical.getPhysicalSystem().isEmpty());
		assertTrue(physical.getCurrentFaultCodeArr().isEmpty());
		// These calls only have to complete without throwing; their results are not checked.
		physical.getPhysicalReport(1L);
		physical.getPhysicalReportDesc("engine");
		physical.delPhysicalReport(1L);
		physical.getSyncReportCount();
		physical.startSyncReport();
		physical.stopSyncReport();
		physical.getRecentReportResult();
		assertTrue(Manager.getInstance().startPhysical());
	}

	@Test
	public void reportsAndMaintenanceRunOnTheEngine() {
		initSdk();
		Manager m = Manager.getInstance();
		Trend trend = new Trend(null, null);
		// All three queries return false here, and the result's error is outOfRange.
		assertFalse(trend.queryByDay(2024, 5, 2, 0));
		assertFalse(trend.queryByMonth(2024, 5, 0));
		assertFalse(trend.queryByYear(2024, 0));
		assertEquals(TrendResult.Error.outOfRange, trend.getResult().error);

		// Null listener and user data are accepted. With nothing downloaded the list has zero
		// items, and a range read gives an empty array.
		MonthlyList list = new MonthlyList(2024, 5, null, null);
		list.loadMore();
		assertEquals(0, list.getItemNumber());
		assertEquals(0, list.getItemByIndex(0, 10).length);
		MonthlyCalendar calendar = new MonthlyCalendar(2024, 5, null, null);
		// The calendar gives an invalid date and a report with year 0.
		assertFalse(calendar.getDate().isValid());
		assertEquals(0, calendar.getReport().year);

		MaintenanceState state = new MaintenanceState();
		// The call returns 0 and leaves state with an invalid next date and no tasks.
		assertEquals(0, m.getCurrentMaintenanceState(state));
		assertFalse(state.getNextMaintenanceDate().isValid());
		assertEquals(0, state.getTasks().length);
		m.queryRemoteMaintenanceInfo();
		// Local maintenance and car model lookups return an object even with no data.
		assertNotNull(m.queryMaintenanceInfoByLocalSchemeCache());
		m.queryRemoteCarModelInfo("g1", 92);
		assertNotNull(m.queryLocalCarModelInfo("g1", 92));
		assertFalse(m.isCarMileageRegulated());
		m.doCarMileageRegulating();
		assertEquals(0, m.getCarMileageRegulatingTime());
	}

	@Test
	public void catalogueOilLogsAndDeviceExtrasRunOnTheEngine() {
		initSdk();
		Manager m = Manager.getInstance();
		// Each catalogue lookup returns an empty array, not null, and verifyCarNumber refuses
		// A12345.
		assertEquals(0, m.getCarBrandSections().length);
		assertEquals(0, m.getCarBrandsBySection("A").length);
		assertEquals(0, m.getCarBrandsBySectionIndex(0).length);
		assertEquals(0, m.getCarModelsByBrand("Volkswagen").length);
		assertEquals(0, m.getCarGenerationsByModel("Volkswagen", "Sagitar").length);
		assertEquals(0, m.searchCarBrandsByKeyword("V").length);
		assertEquals(0, m.getCarPlateInitials().length);
		assertFalse(m.verifyCarNumber("A12345"));
		assertNotNull(m.getCarDetailByCarInfo(UserCar.getDemoCar()));

		assertEquals(0, m.loadOilAreaList().length);
		assertEquals(0, m.loadOilTypeListByArea(1).length);
		m.refreshOilPrice();
		m.refreshOilPricesByArea(1);

		// startLogging returns false for this path under the test root.
		assertFalse(m.startLogging(root + "/log/obd.log"));
		m.stopLogging();
		m.startCmdSimulate(root + "/log/obd.log");
		m.stopCmdSimulate();
		assertEquals(0, m.getLogDateTimeRange().length);
		assertEquals(0, m.queryFaultCodeInfo("P0133").length);
		assertEquals(0, m.getAdditionalDetailCommandResult().length);

		// Four TPMS entries come back even though IsSupportTPMS is false.
		assertEquals(4, m.getAllTPMSData().length);
		m.getTPMSData(0);
		assertFalse(m.IsSupportTPMS());
		m.saveGpsData(new GpsInfo());
		assertEquals(0, m.getGpsData(0L, 10).length);
		m.speak("hello");
		Util.angleToDirectionString(90);

		// The OTA calls only need to run; only getOtaSpecial is checked, for being non-null.
		assertNotNull(m.getOtaSpecial());
		m.getObdOtaSpecialSurpport("Volkswagen");
		m.exuSpecialCarAction("Volkswagen");
		m.isV3SpecialOta();
		m.getCheckSpeed(3);
	}

	@Test
	public void userCentreRequestsRunOnTheEngine() throws Exception {
		initSdk();
		UserCenter center = UserCenter.getInstance();
		// Each request call must return a number above 0.
		assertTrue(center.register("13800000001", "secret") > 0);
		assertTrue(center.requireActivateCode("13800000001", UserCenter.ActivateCodeMethod.bySms) > 0);
		assertTrue(center.activate("13800000001", "1234", "android") > 0);
		assertTrue(center.retrievePassword("13800000001") > 0);
		assertTrue(center.modifyPassword("13800000001", "secret", "secret2") > 0);
		assertTrue(center.setSimpleInfo(new SimpleUserInfo("Li", "li", "13800000001", "li@example.com")) > 0);
		assertTrue(center.setInfo(new UserInfo()) > 0);
		assertTrue(center.getPhoto() > 0);
		assertTrue(center.getInfoFromServer() > 0);
		center.getLocalInfo();
		center.loginAutomatically();
		center.cancel(1);
	}

	@Test
	public void clearingTheCurrentTokenLogsTheUserOut() throws Exception {
		initSdk();
		UserCenter.getInstance().login("13800000001", "secret");
		// The first clear empties the session token; a second finds nothing to clear and returns
		// false.
		assertTrue(UserCenter.getInstance().clearCurrentUserToken());
		assertEquals("", SessionInfo.getCurrent().token);
		assertFalse(UserCenter.getInstance().clearCurrentUserToken());
	}

	@Test
	public void checkerRefusesCallsOffTheMainThread() throws Exception {
		final AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
		// The exception is caught on the worker thread and checked after join, because an assert
		// failing on another thread would not fail the test.
		Thread thread = new Thread(() -> {
			try {
				Checker.getInstance().start();
			} catch (Throwable t) {
				thrown.set(t);
			}
		});
		thread.start();
		thread.join();
		// The message shows what was thrown, or null.
		assertTrue(String.valueOf(thrown.get()), thrown.get() instanceof IllegalStateException);
	}

	@Test
	public void checkerKeepsAListenerOnlyOnceInitialised() throws Exception {
		final List<Integer> received = new ArrayList<Integer>();
		Checker checker = Checker.getInstance();
		// Before initSdk, the checker gives a result that is not running and a last result with no
		// messages.
		assertFalse(checker.getResult().running);
		assertEquals(0, checker.getLastResult().messages.length);
		// A listener set before initSdk is not kept, so the event raised after init reaches no
		// one.
		checker.setListener((event, data, userData) -> received.add(event), null);

		initSdk();
		raise(checker, "onEvent", 1, null);
		assertTrue(received.isEmpty());
		// Set again after init, the listener receives event 2.
		checker.setListener((event, data, userData) -> received.add(event), null);
		raise(checker, "onEvent", 2, null);
		assertEquals(List.of(2), received);
	}

	@Test
	public void physicalListsAreNeverNull() {
		Physical physical = Physical.getInstance();
		// Empty, not null, both before and after initSdk.
		assertTrue(physical.getPhysicalReportByMonth(2024, 5).isEmpty());
		assertTrue(physical.getPhysicalSystem().isEmpty());
		assertTrue(physical.getCurrentFaultCodeArr().isEmpty());
		initSdk();
		assertTrue(physical.getPhysicalReportByMonth(2024, 5).isEmpty());
	}

	@Test
	public void handleClassesAnswerTheirDefaultsWithoutAnEngineObject() {
		// Built with no engine object, these give zero, false or invalid defaults.
		MaintenanceState state = new MaintenanceState();
		assertEquals(0, state.getMileageToMaintenance());
		assertEquals(0, state.getTotalPrice(), 0);
		assertFalse(state.isDefaultSchemeUsed());
		assertEquals(MaintenanceState.Tag.invalid, state.getTag());
		assertEquals(0, new MonthlyList(2024, 5, null, null).getDownloadedItemNumber());
		assertEquals(0, new MonthlyList(2024, 5, null, null).getDate().year);
		assertEquals(0, new MonthlyCalendar(2024, 5, null, null).getReport().month);
		assertEquals(0, new Trend(null, null).getResult().items.length);
	}

	/** Raises an engine event through the object's own internal listener. */
	private static void raise(Object owner, String method, Object... args) throws Exception {
		// Looks the field up by name on the object's own class; a class without it makes this
		// throw NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField("mInternalListener");
		field.setAccessible(true);
		Object internal = field.get(owner);
		// Invokes every declared method with that name, so an overloaded name would be called once
		// per overload with the same arguments.
		for (Method onEvent : internal.getClass().getDeclaredMethods()) {
			if (onEvent.getName().equals(method)) {
				onEvent.setAccessible(true);
				try {
					onEvent.invoke(internal, args);
				} catch (InvocationTargetException e) {
					// Unwraps the reflection wrapper, so callers see the listener's own exception,
					// such as the RuntimeException expected below.
					throw (Exception) e.getCause();
				}
			}
		}
	}

	private static void assertUnknownCodeThrows(Object owner, String method) throws Exception {
		try {
			// Code 9 must raise a RuntimeException whose message contains Should not reach here.
			raise(owner, method, 9);
			// fail throws AssertionError, which is not a RuntimeException, so it passes through
			// the catch below.
			fail("code 9 was taken");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("Should not reach here"));
		}
	}

	@Test
	public void engineEventsReachTheRightListenerCall() throws Exception {
		final List<String> calls = new ArrayList<String>();
		MonthlyList list = new MonthlyList(2024, 5, new MonthlyList.Listener() {
			public void downloadStarted(MonthlyList l, Object userData) {
				calls.add("list started " + userData);
			}

			public void downloadFailed(MonthlyList l, Object userData) {
				calls.add("list failed");
			}

			public void downloadSucceeded(MonthlyList l, Object userData) {
				calls.add("list succeeded");
			}
		}, "u");
		MonthlyCalendar calendar = new MonthlyCalendar(2024, 5, new MonthlyCalendar.Listener() {
			public void downloadStarted(MonthlyCalendar c, Object userData) {
				calls.add("calendar started");
			}

			public void downloadFailed(MonthlyCalendar c, Object userData) {
				calls.add("calendar failed");
			}

			public void downloadSucceeded(MonthlyCalendar c, Object userData) {
				calls.add("calendar succeeded");
			}
		}, null);
		Trend trend = new Trend(new Trend.Listener() {
			public void started(Trend t, Object userData) {
				calls.add("trend started");
			}

			public void ended(Trend t, Object userData) {
				calls.add("trend ended");
			}
		}, null);

		// The codes map as follows: list 0 gives started and 2 gives succeeded, calendar 1 gives
		// failed, and trend 1 gives ended. The list's user data u reaches its callback.
		raise(list, "onDownloadEvent", 0);
		raise(list, "onDownloadEvent", 2);
		raise(calendar, "onDownloadEvent", 1);
		raise(trend, "onTrendEvent", 1);
		assertEquals(List.of("list started u", "list succeeded", "calendar failed", "trend ended"), calls);

		assertUnknownCodeThrows(list, "onDownloadEvent");
		assertUnknownCodeThrows(calendar, "onDownloadEvent");
		assertUnknownCodeThrows(trend, "onTrendEvent");
	}
}
