/*
 * Runs the SDK's account, car and SN binding calls against the test server, and checks each result
 * in the local CarInfo table, in the server's JSON data, or in both. The success tests log in with
 * the inherited login helper and store cars with queryCars before they act. The failure tests go
 * through the error paths one after another, clearing events before each call so that await
 * returns that call's failure event. Some later steps rely on state that earlier steps in the same
 * test left behind, such as the bound SN or the changed host.
 */
package com.ellaza.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.Test;

public class ServerTest extends WithServer {

	/**
	 * Reads one column of car c1's row; the cursor is not checked after moveToFirst, so callers
	 * must query cars first so that the row exists.
	 */
	private String carColumn(String column) {
		Cursor c = Manager.getInstance().getUserDb().rawQuery(
				"select " + column + " from CarInfo where carId='c1'", null);
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	@Test
	public void loginThenQueryTheUsersCars() throws Exception {
		login("13800000001");
		assertNotNull(UserCenter.getInstance().getCurrentUserToken());
		assertEquals("13800000001", UserCenter.getInstance().getCurrentIdAndType().userId);

		UserCar[] cars = queryCars();
		assertEquals(1, cars.length);
		assertEquals("A12345", cars[0].licensePlate);
		// The server's mileage arrives unchanged as totalMileage, 1200500.
		assertEquals(1200500, cars[0].totalMileage);
		assertEquals("c1", Manager.getInstance().queryLocalUserCar().userCars[0].carId);

		// Logout clears the current token once logoutSucc arrives.
		UserCenter.getInstance().logout();
		await(Manager.Event.logoutSucc);
		assertNull(UserCenter.getInstance().getCurrentUserToken());
	}

	@Test
	public void bindAndUnbindTheSn() throws Exception {
		login("13800000001");
		queryCars();

		Manager.getInstance().bindSn("SN0001");
		await(Manager.Event.bindSnSucc);
		// The server's answer to the bind fills in the box's password, mac and Bluetooth name
		// alongside the SN.
		assertEquals("SN0001", carColumn("sn"));
		assertEquals("1111", carColumn("snPwd"));
		assertEquals("00:11:22:33:44:01", carColumn("mac"));
		assertEquals("MyOBD_a1a1a1", carColumn("btName"));
		assertEquals("SN0001", server.data().getJSONArray("cars").getJSONObject(0).getString("sn"));

		// Unbinding empties the SN and the mac locally, and the SN on the server.
		Manager.getInstance().unbindSn();
		await(Manager.Event.unbindSnSucc);
		assertEquals("", carColumn("sn"));
		assertEquals("", carColumn("mac"));
		assertEquals("", server.data().getJSONArray("cars").getJSONObject(0).getString("sn"));
	}

	@Test
	public void candidateDeviceComesFromTheLastConnection() throws Exception {
		login("13800000001");
		queryCars();
		// Before any connection there is no candidate device.
		assertNull(Manager.getInstance().getCandidateDeviceInfo());

		Manager.getInstance().openDevice(SerialPortManager.testAddress);
		await(Manager.Event.obdConnectSucc);
		assertEquals(SerialPortManager.testAddress, Manager.getInstance().getCandidateDeviceInfo().mac);

		// After binding, the candidate takes the bound box's SN and server mac, replacing the test
		// address it got from the last connection.
		Manager.getInstance().bindSn("SN0001");
		await(Manager.Event.bindSnSucc);
		CandidateDeviceInfo bound = Manager.getInstance().getCandidateDeviceInfo();
		assertEquals("SN0001", bound.sn);
		assertEquals("00:11:22:33:44:01", bound.mac);
	}

	@Test
	public void tripEndUploadsTheLargerLocalMileage() throws Exception {
		login("13800000001");
		queryCars();
		ContentValues mileage = new ContentValues();
		mileage.put("mileage", 1250000);
		// The local mileage, 1250000, is larger than the server's 1200500.
		Manager.getInstance().getUserDb().update("CarInfo", mileage, "carId='c1'", null);

		Manager.getInstance().stopTrip(false);
		JSONObject car = server.data().getJSONArray("cars").getJSONObject(0);
		runUntil(500, () -> car.optDouble("drivering_length") == 1250.0);
		// The server stores the mileage divided by 1000: 1250000 becomes 1250.0.
		assertEquals(1250.0, car.getDouble("drivering_length"), 0.001);
	}

	@Test
	public void carQueryFailuresAnswerTheirErrors() throws Exception {
		Manager m = Manager.getInstance();
		// Nobody is logged in yet, so the query fails with notLogined.
		m.queryRemoteUserCar();
		assertEquals(Manager.CarInfoResponseErr.notLogined, await(Manager.Event.queryCarFailed));

		events.clear();
		// The server's answer for this second user cannot be parsed.
		login("13800000009");
		m.queryRemoteUserCar();
		assertEquals(Manager.CarInfoResponseErr.jsonParseFailed, await(Manager.Event.queryCarFailed));

		events.clear();
		// Nothing listens on port 1, so the request fails with a network error.
		m.setObdServerHost("http://127.0.0.1:1");
		m.queryRemoteUserCar();
		assertEquals(Manager.CarInfoResponseErr.networkError, await(Manager.Event.queryCarFailed));

		events.clear();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the query fails as disconnected instead of trying the host.
		shadowOf(cm).setActiveNetworkInfo(null);
		m.queryRemoteUserCar();
		assertEquals(Manager.CarInfoResponseErr.networkDisconnect, await(Manager.Event.queryCarFailed));
	}

	private int bindError(String sn) throws InterruptedException {
		events.clear();
		Manager.getInstance().bindSn(sn);
		// Clearing first makes await return this call's bindSnFailed and not one from an earlier
		// refusal.
		return ((SnBindError) await(Manager.Event.bindSnFailed)).errCode;
	}

	@Test
	public void snRefusalsAnswerTheirErrors() throws Exception {
		assertEquals(SnBindError.Code.notLoggedIn, bindError("SN0001"));
		login("13800000001");
		// Logged in but before queryCars, the user has no car id.
		assertEquals(SnBindError.Code.emptyCarId, bindError("SN0001"));
		queryCars();
		assertEquals(SnBindError.Code.parameterError, bindError(""));
		assertEquals(SnBindError.Code.invalidSn, bindError("SN9999"));
		assertEquals(SnBindError.Code.snAlreadyBound, bindError("SN0002"));

		events.clear();
		Manager.getInstance().unbindSn();
		assertEquals(SnUnbindError.Code.carNotBound,
				((SnUnbindError) await(Manager.Event.unbindSnFailed)).errCode);

		events.clear();
		Manager.getInstance().bindSn("SN0001");
		await(Manager.Event.bindSnSucc);
		// Once SN0001 is bound, binding another SN is refused because the car is already bound.
		assertEquals(SnBindError.Code.carAlreadyBound, bindError("SN0003"));

		// The SN is cleared only on the server, so the local record still shows the car bound
		// while the server reports that no SN is bound.
		server.data().getJSONArray("cars").getJSONObject(0).put("sn", "");
		events.clear();
		Manager.getInstance().unbindSn();
		assertEquals(SnUnbindError.Code.snNotBound,
				((SnUnbindError) await(Manager.Event.unbindSnFailed)).errCode);
	}
}
