/*
 * Drives the SDK against a local OBD adapter whose readings each test sets before the SDK starts.
 * Some tests go through Manager and await its events in order. Others build a Device directly and
 * check what its init and update decode. startAdapter keeps the adapter in a field, so stopAdapter
 * can close it after each test once the Manager has been cleaned up.
 */
package com.ellaza.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ellaza.standin.ObdAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class DeviceTest extends SdkTest {
	/**
	 * The address the scan is expected to report, and the one every test opens.
	 */
	private static final String MAC = "8C:DE:52:D4:40:F2";
	private ObdAdapter adapter;

	private ObdAdapter startAdapter() throws IOException {
		// Readings are set on the returned adapter before initSdk; individual tests change further
		// fields on it.
		adapter = new ObdAdapter(new File(app.getCacheDir(), "ttyOBD"));
		adapter.rpm = 820;
		adapter.speed = 36;
		adapter.coolantTemperature = 88;
		adapter.voltage = 13.8f;
		adapter.throttle = 20;
		adapter.fuelLevel = 60;
		adapter.maf = 4.5f;
		return adapter;
	}

	@After
	public void stopAdapter() {
		// The Manager is cleaned up before the adapter is closed, so no reading thread is left on
		// a closed adapter.
		Manager.getInstance().cleanup();
		if (adapter != null) {
			adapter.close();
		}
	}

	@Test
	public void openReadsLiveDataThroughATripAndCloses() throws Exception {
		startAdapter();
		initSdk();
		Manager m = Manager.getInstance();

		m.scanDeviceList();
		// The scan reports the adapter as a DeviceInfo carrying its MAC.
		assertEquals(MAC, ((DeviceInfo) await(Manager.Event.deviceInfoReceived)).deviceMac);
		assertTrue(m.openDevice(MAC));
		// obdConnecting carries the MAC being connected.
		assertEquals(MAC, await(Manager.Event.obdConnecting));
		// Awaited in the order the SDK raises them: connected, data collection ready, trip
		// started, first data update.
		await(Manager.Event.obdConnectSucc);
		await(Manager.Event.dataCollectSucc);
		await(Manager.Event.tripStart);
		await(Manager.Event.dataUpdate);
		assertEquals(Manager.State.onTrip, m.getState());
		assertEquals(Manager.DeviceType.realDevice, m.getDeviceType());
		assertEquals(MAC, m.getCurrentDeviceMac());
		assertTrue(m.isBluetoothConnected());
		assertTrue(m.isDataReaderThreadRunning());
		assertEquals("ELM327 v1.5", m.getOBDVersion());
		// Both cancels are called on a trip; only the reconnect cancel is confirmed, by its event.
		m.cancelScanDeviceList();
		m.cancelReconnecting();
		await(Manager.Event.reconnectingCancelled);
		RealTimeData data = m.getRealTimeData();
		// Live values equal the adapter's settings. Voltage is a float and is compared within
		// 0.01.
		assertEquals(820, data.rpm);
		assertEquals(36, data.speed);
		assertEquals(88, data.engineCoolantTemperature);
		assertEquals(13.8f, data.voltage, 0.01f);

		// stopTrip(false) moves to tripStoppedManually, and restoreTrip resumes the same trip.
		m.stopTrip(false);
		await(Manager.Event.tripEndManually);
		assertEquals(Manager.State.tripStoppedManually, m.getState());
		m.restoreTrip();
		await(Manager.Event.tripRestored);
		assertTrue(m.isCurrentTripResumed());
		// Entry 0x11 holds command 0111, matching the PID indexing checked at the end of this
		// class.
		assertEquals("0111", m.getCommandTable()[0x11].command);

		m.clearDTCs();
		// clearDTCSucc carries 0 as its result.
		assertEquals(0, await(Manager.Event.clearDTCSucc));
		assertTrue(m.sendCustomCommandRequest("0105"));
		CustomCommandResult custom = (CustomCommandResult) await(Manager.Event.customCommandSucc);
		// resultDesc holds the adapter's reply to 0105 as hex text.
		assertEquals("410580", custom.resultDesc);

		// Zero rpm and speed end the trip, and the state returns to dataPrepared.
		adapter.rpm = 0;
		adapter.speed = 0;
		await(Manager.Event.tripEnd);
		assertEquals(Manager.State.dataPrepared, m.getState());

		m.closeDevice();
		// Checked as already received right after closeDevice returns, not awaited.
		assertTrue(received(Manager.Event.disconnectManually));
		assertEquals(Manager.State.disconnected, m.getState());
		assertFalse(m.isDataReaderThreadRunning());
	}

	@Test
	public void storedTroubleCodesReachTheLiveDataUntilCleared() throws Exception {
		// Codes are set before initSdk, so they are present from the first read.
		startAdapter().dtcs = new String[] { "P0301", "P0420" };
		initSdk();
		Manager m = Manager.getInstance();
		m.openDevice(MAC);
		await(Manager.Event.dataUpdate);
		// Stored codes reach faultCodes comma-joined in the adapter's order.
		assertEquals("P0301,P0420", m.getRealTimeData().faultCodes);

		m.clearDTCs();
		await(Manager.Event.clearDTCSucc);
		// After clearing, faultCodes is an empty string, not null.
		assertEquals("", m.getRealTimeData().faultCodes);
	}

	@Test
	public void detailModeReadsTheSupportedPidsThatAreNotRequired() throws Exception {
		startAdapter().engineLoad = 50;
		adapter.evapPressure = 100;
		initSdk();
		Manager m = Manager.getInstance();
		m.openDevice(MAC);
		await(Manager.Event.dataUpdate);
		m.setMode(Manager.Mode.detail);
		// Detail results arrive over time, so this polls until exactly three are present.
		assertTrue(runUntil(500, () -> m.getAdditionalDetailCommandResult().length == 3));
		CommandResultDesc[] results = m.getAdditionalDetailCommandResult();
		// index is the PID, in ascending order here; result is the reply data as hex text.
		assertEquals(0x04, results[0].index);
		assertEquals("7F", results[0].result);
		assertEquals(0x2F, results[1].index);
		assertEquals(0x32, results[2].index);
		assertEquals("0190", results[2].result);
	}

	@Test
	public void checkerAndPhysicalCheckupsRunOnTheReadingThread() throws Exception {
		startAdapter();
		initSdk();
		Manager.getInstance().openDevice(MAC);
		await(Manager.Event.dataUpdate);
		final List<Integer> checks = new ArrayList<Integer>();
		// Events are collected in order. With an adapter connected, a full run gives started then
		// finished.
		Checker.getInstance().setListener((event, data, userData) -> checks.add(event), null);
		Checker.getInstance().start();
		assertTrue(runUntil(500, () -> checks.contains(Checker.Event.finished)));
		assertEquals(List.of(Checker.Event.started, Checker.Event.finished), checks);

		// The physical checkup reports its start and end as Manager events, not Checker events.
		Physical.getInstance().startPhysical();
		await(Manager.Event.obdPhysicalCheckStart);
		await(Manager.Event.obdPhysicalCheckEnd);
	}

	@Test
	public void adapterWithoutProtocolFailsTheDataCollection() throws Exception {
		// With protocol 0, dataCollectFailed carries the noSupportedProtocol error.
		startAdapter().protocol = 0;
		initSdk();

		Manager.getInstance().openDevice(MAC);
		assertEquals(Manager.ObdInitError.noSupportedProtocol, await(Manager.Event.dataCollectFailed));
	}

	@Test
	public void cleanupStopsAReadingThread() throws Exception {
		startAdapter();
		initSdk();
		Manager.getInstance().openDevice(MAC);
		await(Manager.Event.dataUpdate);

		// cleanup alone, with no closeDevice, stops the reading thread.
		Manager.getInstance().cleanup();
		assertFalse(Manager.getInstance().isDataReaderThreadRunning());
	}

	private Device initDevice() throws IOException {
		initSdk();
		// Built outside Manager; init must return 0 before device.data is read.
		Device device = new Device(2);
		assertEquals(0, device.init());
		return device;
	}

	@Test
	public void readsTroubleCodesOnCan() throws Exception {
		startAdapter().dtcs = new String[] { "P0133", "C0300" };
		// Pending codes come from their own adapter field and end up in pendingDTCs.
		adapter.pendingDtcs = new String[] { "P0420" };
		Device device = initDevice();
		assertEquals("P0133,C0300", device.data.dtcs);
		// dtcsCount counts the stored codes, two here.
		assertEquals(2, device.data.dtcsCount);
		assertEquals("P0420", device.data.pendingDTCs);
	}

	@Test
	public void readsTheVinFromItsCanFrames() throws Exception {
		startAdapter();
		// The VIN is available right after init, with no update call.
		assertEquals("LDCA13X46E2213134", initDevice().vin);
	}

	@Test
	public void versionAskedBeforeInitLeavesTheInitToInit() throws Exception {
		startAdapter();
		// Asked before initSdk, the version reply is null, and the later init and scan must still
		// find the device.
		assertNull(DeviceService.getInstance().getATIResponse());
		initSdk();
		Manager.getInstance().scanDeviceList();
		assertEquals(MAC, ((DeviceInfo) await(Manager.Event.deviceInfoReceived)).deviceMac);
	}

	@Test
	public void readsTroubleCodesOnOtherProtocols() throws Exception {
		// The same kind of checks as the CAN test, with the adapter's protocol set to 3.
		startAdapter().protocol = 3;
		adapter.dtcs = new String[] { "P0133", "U0100" };
		adapter.pendingDtcs = new String[] { "B1234" };
		Device device = initDevice();
		assertEquals("P0133,U0100", device.data.dtcs);
		assertEquals("B1234", device.data.pendingDTCs);
	}

	@Test
	public void oneLinePendingReplyWithoutCodesIsNoCodes() throws Exception {
		// With no pending codes set, the pending reply holds no codes and pendingDTCs is empty.
		startAdapter().dtcs = new String[] { "P0133" };
		Device device = initDevice();
		assertEquals("P0133", device.data.dtcs);
		assertEquals("", device.data.pendingDTCs);
	}

	@Test
	public void missingFuelTrimsLeaveTheEngineLoad() throws Exception {
		// engineLoad 50 reads back as 49 after update, with no fuel trims set on the adapter.
		startAdapter().engineLoad = 50;
		Device device = initDevice();
		device.update();
		assertEquals(49, device.data.engineLoad);
	}

	@Test
	public void manifoldPressureEstimatesTheAirFlow() throws Exception {
		// With no MAF reading, air flow must come out positive from intake temperature and
		// manifold pressure, and so must fuelConsumption2.
		startAdapter().maf = ObdAdapter.NONE;
		adapter.intakeAirTemperature = 27;
		adapter.manifoldPressure = 60;
		Device device = initDevice();
		device.update();
		assertTrue(String.valueOf(device.data.maf), device.data.maf > 0);
		assertTrue(device.data.fuelConsumption2 > 0);
	}

	@Test
	public void clearingCodesTakesTheMode04Reply() throws Exception {
		startAdapter().dtcs = new String[] { "P0133" };
		Device device = initDevice();
		// clearDTCs returns 0 and leaves dtcs empty.
		assertEquals(0, device.clearDTCs());
		assertEquals("", device.data.dtcs);
	}

	@Test
	public void commandTableIsIndexedByPid() {
		// Each entry's command is 01 followed by its index as two upper-case hex digits, e.g.
		// index 12 gives 010C.
		CommandTable.CommandTableItem[] commands = CommandTable.getAllCommands();
		for (int pid = 0; pid < commands.length; pid++) {
			assertEquals(String.format("01%02X", pid), commands[pid].command);
		}
	}
}
