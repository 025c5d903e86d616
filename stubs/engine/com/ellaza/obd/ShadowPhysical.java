/*
 * Stand-in for the maker's native engine (the native methods of Physical), which is not in this
 * repository: a Robolectric shadow. The engine's physical check is not rebuilt; it has no systems,
 * no reports and no current fault codes.
 */
package com.ellaza.obd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(Physical.class)
public class ShadowPhysical {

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
