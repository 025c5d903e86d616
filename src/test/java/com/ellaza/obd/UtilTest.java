/*
 * Checks Util.isBtDeviceNewerThanV1 on four Bluetooth names: two with a prefix and a six-character
 * suffix must pass, while a bare name and a shorter suffix must not.
 */
package com.ellaza.obd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void tellsNewerDevicesByName() {
		assertTrue(Util.isBtDeviceNewerThanV1("MyOBD_a1B2c3"));
		assertTrue(Util.isBtDeviceNewerThanV1("mapbar_000001"));
		assertFalse(Util.isBtDeviceNewerThanV1("OBDII"));
		assertFalse(Util.isBtDeviceNewerThanV1("MyOBD_a1B2"));
	}
}
