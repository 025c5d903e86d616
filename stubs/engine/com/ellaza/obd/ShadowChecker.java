/*
 * Stand-in for the maker's native engine (the native methods of Checker), which is not in this
 * repository: a Robolectric shadow. The engine's check is not rebuilt; its results are empty.
 */
package com.ellaza.obd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(Checker.class)
public class ShadowChecker {

	@Implementation
	protected static CheckerResult nativeGetResult() {
		return new CheckerResult(false, 0, 0, 0, new CheckerStepInfo[0], new CheckerMessage[0], 0);
	}

	@Implementation
	protected static CheckerResult nativeGetLastResult() {
		return nativeGetResult();
	}
}
