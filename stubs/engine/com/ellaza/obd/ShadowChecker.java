/*
 * Stand-in for the maker's native engine (the native methods of Checker), which is not in this
 * repository: a Robolectric shadow. A check asks the reading Device for a checkup and finishes
 * when the reading thread reports it; the engine's scoring is not rebuilt, its results are empty.
 */
package com.ellaza.obd;

import java.lang.reflect.Method;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(Checker.class)
public class ShadowChecker {
	/** Checker's InternalListener, handed in at nativeInit */
	private static Object sListener;
	private static boolean sRunning;

	/** Raises a checker event to the listener Checker handed in, as JNI would. */
	private static void raise(int event, Object data) {
		Object listener = sListener;
		if (listener == null) {
			return;
		}
		try {
			Method onEvent = listener.getClass().getMethod("onEvent", int.class, Object.class);
			onEvent.setAccessible(true);
			onEvent.invoke(listener, event, data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The reading thread has done a checkup. */
	static void checkedUp() {
		if (sRunning) {
			sRunning = false;
			raise(Checker.Event.finished, nativeGetResult());
		}
	}

	@Implementation
	protected static void nativeInit(
			@ClassName("com.ellaza.obd.Checker$InternalListener") Object internalListener) {
		sListener = internalListener;
	}

	@Implementation
	protected static void nativeCleanup() {
		sListener = null;
		sRunning = false;
	}

	@Implementation
	protected static void nativeStart() {
		if (ShadowDeviceService.startCheckup()) {
			sRunning = true;
			raise(Checker.Event.started, null);
		} else {
			raise(Checker.Event.failed, null);
		}
	}

	@Implementation
	protected static void nativeCancel() {
		ShadowDeviceService.cancelCheckup();
		sRunning = false;
		raise(Checker.Event.cancelled, null);
	}

	@Implementation
	protected static CheckerResult nativeGetResult() {
		return new CheckerResult(false, 0, 0, 0, new CheckerStepInfo[0], new CheckerMessage[0], 0);
	}

	@Implementation
	protected static CheckerResult nativeGetLastResult() {
		return nativeGetResult();
	}
}
