package com.ellaza.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.ellaza.standin.ObdAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowSystemClock;

public class FirmwareTest extends WithServer {
	private ObdAdapter adapter;
	private Firmware firmware;
	/**
	 * Holds status codes from both download and flash callbacks, in arrival order, so one list can
	 * show a download followed by a flash.
	 */
	private final List<Integer> results = new ArrayList<Integer>();
	private final List<Integer> progress = new ArrayList<Integer>();
	private final Firmware.UpgradeCallback callback = new Firmware.UpgradeCallback() {
		public void onDownResult(int statusCode, File file) {
			results.add(statusCode);
		}

		public void onDownProgress(int loadByte, int totalByte) {
		}

		public void onFlashResult(int statusCode, File flagIndex) {
			results.add(statusCode);
		}

		public void onFlashProgress(int value, int total) {
			progress.add(value);
		}
	};

	@Before
	public void startOnTheAdapter() throws Exception {
		// The single entry is 5000 zero bytes; upgradeDownloadsUnzipsAndFlashes checks that the
		// unzipped bin has exactly this length, so the two numbers must change together.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(app.getCacheDir(), "box_v12.zip")));
		zip.putNextEntry(new ZipEntry("box_v12.bin"));
		zip.write(new byte[5000]);
		zip.close();
		adapter = new ObdAdapter(new File(app.getCacheDir(), "ttyOBD"));
		// The adapter reports V1.0, so the server's V1.2 entry counts as newer in the check tests.
		adapter.version = "MAPBAR627_V1.0";
		adapter.rpm = 800;
		adapter.speed = 10;
		// The serial port is opened at init, so the SDK starts again on the adapter.
		Manager.getInstance().cleanup();
		initSdk();
		Manager.getInstance().setObdServerHost(server.host());
		server.proxyForFixedHosts();
		// Firmware keeps its instance in the static sInstance; setting it to null makes
		// getInstance build a new one on this test's app instead of reusing one bound to an
		// earlier test.
		Field instance = Firmware.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		firmware = Firmware.getInstance(app);
		firmware.initParma("Volkswagen", "Sagitar", "");
		// Every test starts logged in, with the server's cars already stored locally.
		login("13800000001");
		queryCars();
	}

	@After
	public void stopAdapter() {
		// The SDK is stopped before the adapter closes, because the SDK holds the serial port it
		// opened at init.
		Manager.getInstance().cleanup();
		adapter.close();
	}

	private Firmware.EventData check() throws InterruptedException {
		// find returns the first matching event, so clearing first makes await return this call's
		// firmwareOTA answer and not one from an earlier check.
		events.clear();
		firmware.checkNewVersion("2");
		return (Firmware.EventData) await(Manager.Event.firmwareOTA);
	}

	private void waitFor(List<Integer> list, int value) throws InterruptedException {
		// This allows up to 1000 rounds of idling plus a 10 ms sleep each; the assertion message
		// then prints the whole list if the code never arrived.
		runUntil(1000, () -> list.contains(value));
		assertTrue(list + " lacks " + value, list.contains(value));
	}

	private void connect() throws InterruptedException {
		// dataCollectSucc comes later than obdConnectSucc, so the SDK is already reading data from
		// the adapter when this returns.
		Manager.getInstance().openDevice(SerialPortManager.testAddress);
		await(Manager.Event.dataCollectSucc);
	}

	@Test
	public void checkAnswersTheNewerVersionOrNone() throws Exception {
		connect();
		Firmware.EventData newer = check();
		assertEquals(Firmware.EventData.RSPCODE_RESULT_OK, newer.getRspCode());
		Firmware.VersionInfo info = (Firmware.VersionInfo) newer.getRspObj();
		assertEquals("MAPBAR627_V1.2", info.getVersion());
		assertEquals("faster start", info.getVersionInfo());

		// Once entry 1 is removed from the server's firmware list, no newer version is left; once
		// the list is emptied, the server has no answer at all.
		server.data().getJSONArray("firmware").remove(1);
		assertEquals(Firmware.EventData.RSPCODE_RESULT_FAILED_NONEWVERSION, check().getRspCode());
		server.data().put("firmware", new org.json.JSONArray());
		assertEquals(Firmware.EventData.RSPCODE_RESULT_FAILED_NORESULT, check().getRspCode());
	}

	@Test
	public void checkOfABlvBoxAsksTheServer() throws Exception {
		// A box with a different version prefix still gets an OK answer from the server.
		adapter.version = "BLV_V1.0";
		connect();
		assertEquals(Firmware.EventData.RSPCODE_RESULT_OK, check().getRspCode());
	}

	@Test
	public void upgradeDownloadsUnzipsAndFlashes() throws Exception {
		connect();
		// The device is closed before the check, so the check and the download below run without a
		// live connection.
		Manager.getInstance().closeDevice();
		Firmware.VersionInfo info = (Firmware.VersionInfo) check().getRspObj();

		// No bin file exists yet, so this first upgrade only downloads and unzips, and reports
		// STATUSCODE_DOWN_OK.
		firmware.upgrade(info, callback);
		waitFor(results, Firmware.UpgradeCallback.STATUSCODE_DOWN_OK);
		File bin = info.getBinFile();
		assertTrue(bin.getPath(), bin.getPath().endsWith("/OTA/box_v12/box_v12.bin"));
		assertEquals(5000, bin.length());
		assertTrue(firmware.existsNewBinFile());

		// The bin now exists, so the same call goes on to flash, connecting for the upgrade first.
		firmware.upgrade(info, callback);
		waitFor(results, Firmware.UpgradeCallback.STATUSCODE_FLASH_OK);
		assertTrue(received(Manager.Event.connectedForUpgrade));
		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));

		bin.delete();
		// A directory at the bin path cannot be read as a file. Clearing results first means the
		// list holds only what this third upgrade reports.
		bin.mkdir();
		results.clear();
		firmware.upgrade(info, callback);
		waitFor(results, Firmware.UpgradeCallback.STATUSCODE_FLASH_FAILED);
	}

	@Test
	public void flashingStopsTheReadingThreadFirst() throws Exception {
		connect();
		Firmware.VersionInfo info = (Firmware.VersionInfo) check().getRspObj();
		// An empty bin file at the expected path makes upgrade skip the download and flash at once
		// while the reading thread is still running.
		info.getBinFile().getParentFile().mkdirs();
		new FileOutputStream(info.getBinFile()).close();

		firmware.upgrade(info, callback);
		waitFor(results, Firmware.UpgradeCallback.STATUSCODE_FLASH_OK);
		assertTrue(received(Manager.Event.readerThreadClosed));
		assertFalse(Manager.getInstance().isDataReaderThreadRunning());
	}

	/** Starts flash() on the bound box, and gives the shadow of its RFCOMM socket. */
	private ShadowBluetoothSocket flashOverRfcomm() throws Exception {
		// Binding SN0001 stores the box's mac in CarInfo, as ServerTest checks; flashing over
		// RFCOMM uses the bound box.
		Manager.getInstance().bindSn("SN0001");
		await(Manager.Event.bindSnSucc);
		connect();
		Firmware.VersionInfo info = (Firmware.VersionInfo) check().getRspObj();
		info.getBinFile().getParentFile().mkdirs();
		FileOutputStream bin = new FileOutputStream(info.getBinFile());
		// 600 bytes give the flash at least one packet to send.
		bin.write(new byte[600]);
		bin.close();
		FirmwareFlash flash = new FirmwareFlash(app);
		flash.flash(info, callback);
		// The socket is read as soon as flash() returns, so these tests depend on flash() having
		// set mBluetoothSocket by that point.
		Field socket = FirmwareFlash.class.getDeclaredField("mBluetoothSocket");
		socket.setAccessible(true);
		return shadowOf((BluetoothSocket) socket.get(flash));
	}

	@Test
	public void rfcommFlashFailsOnARefusedPacket() throws Exception {
		ShadowBluetoothSocket box = flashOverRfcomm();
		// Half a second of main-looper time lets the flash send its first request before the box
		// answers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		box.getInputStreamFeeder().write(0x15); // in boot mode
		// The box must have received more than the seven bytes of "ATBOOT\r", which means sending
		// has gone past the boot command, before the refusal is fed in.
		runUntil(1000, () -> available(box) > "ATBOOT\r".length());
		box.getInputStreamFeeder().write(0x15); // the first packet refused
		waitFor(results, Firmware.UpgradeCallback.STATUSCODE_FLASH_FAILED);
		assertFalse(results.contains(Firmware.UpgradeCallback.STATUSCODE_FLASH_OK));
	}

	@Test
	public void rfcommFlashFailsWhenTheBoxStaysOutOfBootMode() throws Exception {
		ShadowBluetoothSocket box = flashOverRfcomm();
		// Eleven seconds pass with no reply from the box; the list must hold exactly one
		// FLASH_FAILED, with no FLASH_OK and no repeated failure.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(List.of(Firmware.UpgradeCallback.STATUSCODE_FLASH_FAILED), results);
		box.getInputStreamFeeder().write('>'); // ends the read that waits for the box
	}

	/**
	 * Counts the bytes the SDK has written to the socket that the test has not read; the
	 * IOException is wrapped because the BooleanSupplier lambdas that call this cannot throw
	 * checked exceptions.
	 */
	private static int available(ShadowBluetoothSocket box) {
		try {
			return box.getOutputStreamSink().available();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void silentCheckDownloadsForABoundBox() throws Exception {
		Manager.getInstance().bindSn("SN0001");
		await(Manager.Event.bindSnSucc);
		connect();
		// Robolectric's clock starts near the epoch: move it past the five days since no download.
		ShadowSystemClock.advanceBy(Duration.ofDays(6));

		// A bound box, a connection and a clock past the five days are all in place before the
		// silent check runs, and the check then downloads without any callback.
		firmware.chechIfSilentDown("2");
		runUntil(1000, () -> firmware.existsNewBinFile());
		assertTrue(firmware.existsNewBinFile());
		assertEquals("MAPBAR627_V1.2", firmware.getVersionInfo().getVersion());
		// delBin removes the downloaded bin, so existsNewBinFile turns false again.
		firmware.delBin();
		assertFalse(firmware.existsNewBinFile());
	}
}
