/*
 * Stand-in for the maker's native engine (the native methods of SyncService), which is not in this
 * repository: a Robolectric shadow. Its upload queue holds nothing to send, so a notify reports
 * the upload done at once to the listener the service registered.
 */
package com.ellaza.obd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowService;

@DoNotInstrument
@Implements(SyncService.class)
public class ShadowSyncService extends ShadowService {
	private static Manager.Listener sListener;

	@Implementation
	protected static void nativeInit(String privateDataPath) {
	}

	@Implementation
	protected static void nativeCleanup() {
		sListener = null;
	}

	@Implementation
	protected static void nativeSyncAddListener(Manager.Listener listener) {
		sListener = listener;
	}

	@Implementation
	protected static void nativeSyncRemoveListener(Manager.Listener listener) {
		if (sListener == listener) {
			sListener = null;
		}
	}

	@Implementation
	protected static void nativeNotify() {
		if (sListener != null) {
			sListener.onEvent(Manager.Event.uploadDone, null);
		}
	}
}
