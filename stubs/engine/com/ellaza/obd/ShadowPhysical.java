/*
 * Stand-in for the maker's native engine (the native methods of Physical), which is not in this
 * repository: a Robolectric shadow. A physical check asks the reading Device for a checkup and ends
 * when the reading thread reports it; the engine's scoring is not rebuilt: it has no systems, no
 * reports and no current fault codes.
 */
package com.ellaza.obd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(Physical.class)
public class ShadowPhysical {
	private static boolean sRunning;

	/** The reading thread has done a checkup. */
	static void checkedUp() {
		if (sRunning) {
			sRunning = false;
			ShadowManager.raise(Manager.Event.obdPhysicalCheckEnd, null);
		}
	}

	@Implementation
	protected static void nativeCleanup() {
		sRunning = false;
	}

	/** Also Manager's nativePhysicalStartCheck */
	@Implementation
	protected static void nativePhysicalStartCheck() {
		if (ShadowDeviceService.startCheckup()) {
			sRunning = true;
			ShadowManager.raise(Manager.Event.obdPhysicalCheckStart, null);
		} else {
			ShadowManager.raise(Manager.Event.obdPhysicalConditionFailed, null);
		}
	}

	@Implementation
	protected static void nativePhysicalCancelCheck() {
		ShadowDeviceService.cancelCheckup();
		sRunning = false;
	}

	@Implementation
	protected static PhysicalData[] nativeGetPhysicalSystems() {
		return new PhysicalData[0];
	}

	@Implementation
	protected static ReportHead[] nativeGetReportMonthly(int year, int month) {
		return new ReportHead[0];
	}

	@Implementation
	protected static String[] nativeGetCurrentFaultCodeList() {
		return new String[0];
	}
}
