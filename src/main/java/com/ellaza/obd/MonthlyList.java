/*
 * Wraps a native month-scoped list of trip items that is reached through a long handle. The
 * constructor creates the native object, registers an internal listener in a static map keyed by
 * that handle, and then constructs the native object for the given year and month. The native side
 * finds the listener through getListener and reports download events, which are passed on to the
 * user Listener together with the user data. Each accessor checks that the handle is nonzero; when
 * it is zero, the accessor logs an error and returns an empty default. finalize destroys the
 * native object and drops the map entry.
 */
package com.ellaza.obd;

import com.ellaza.mapdal.DateTime;
import com.ellaza.mapdal.Logger;

import java.util.concurrent.ConcurrentHashMap;

public final class MonthlyList {
	private static final String TAG = "[MonthlyList]";
	/**
	 * Shared by every instance and keyed by native handle; an entry lives from construction until
	 * finalize removes it.
	 */
	private static final ConcurrentHashMap<Long, MonthlyList.InternelListener> mListenerManager = new ConcurrentHashMap<>(8);
	private MonthlyList.Listener mListener;
	private MonthlyList.InternelListener mInternalListener;
	private Object mUserData;
	/**
	 * Stays 0 when nativeCreate fails, and every public method tests it before touching native
	 * code.
	 */
	private long mHandler = 0L;

	private static native long nativeCreate();
	private static native void nativeConstruct(long handler, int year, int month);
	private static native void nativeDestruct(long handler);
	private static native DateTime nativeGetDate(long handler);
	private static native int nativeGetItemNumber(long handler);
	private static native int nativeGetDownloadedItemNumber(long handler);
	private static native void nativeLoadMore(long handler);
	private static native SingleTripInfo[] nativeGetItemByIndex(long handler, int from, int to);

	public MonthlyList(int year, int month, MonthlyList.Listener listener, Object userData) {
		this.mListener = listener;
		this.mUserData = userData;
		// Routes the native InternelEvent codes to the user Listener. A null Listener only logs a
		// warning.
		this.mInternalListener = new MonthlyList.InternelListener() {
			public void onDownloadEvent(int type) {
				switch(type) {
					case InternelEvent.downloadStarted:
						Logger.d(TAG, "downloadStarted");
						if(mListener != null) {
							mListener.downloadStarted(MonthlyList.this, mUserData);
						} else {
							Logger.w(TAG, "Listener is null");
						}
						break;
					case InternelEvent.downloadFailed:
						Logger.d(TAG, "downloadFailed");
						if(mListener != null) {
							mListener.downloadFailed(MonthlyList.this, mUserData);
						} else {
							Logger.w(TAG, "Listener is null");
						}
						break;
					case InternelEvent.downloadSucceeded:
						Logger.d(TAG, "downloadSucceeded");
						if(mListener != null) {
							mListener.downloadSucceeded(MonthlyList.this, mUserData);
						} else {
							Logger.w(TAG, "Listener is null");
						}
						break;
					// Any other code throws, so codes added on the native side must be handled here
					// too.
					default:
						throw new RuntimeException("[MonthlyList] onDownloadEvent: Should not reach here!");
				}

			}
		};


		this.mHandler = nativeCreate();
		if(this.mHandler != 0L) {
			// Registered before nativeConstruct, so an event the native side raises while
			// constructing can already find its listener through getListener.
			mListenerManager.put(this.mHandler, this.mInternalListener);
			nativeConstruct(this.mHandler, year, month);
		} else {
			Logger.e(TAG, "[OBDMonthlyList] -> NATIVE object is null!");
		}

	}

	// Looked up from native code by handler
	private static MonthlyList.InternelListener getListener(long handler) {
		Logger.d(TAG, "Handler: " + handler);
		// Returns null for a handle with no entry, for example one already removed by finalize.
		return mListenerManager.get(handler);
	}

	@Override
	protected void finalize() throws Throwable {
		Logger.d(TAG, "finalize - NATIVE Handler: " + this.mHandler);
		if(this.mHandler != 0L) {
			nativeDestruct(this.mHandler);
		} else {
			Logger.e(TAG, "[finalize] -> NATIVE object is null!");
		}

		// When mHandler is 0 nothing was ever registered, so this remove finds no entry.
		mListenerManager.remove(this.mHandler);
		super.finalize();
	}

	public DateTime getDate() {
		if(this.mHandler != 0L) {
			return nativeGetDate(this.mHandler);
		} else {
			Logger.e(TAG, "[getDate] -> NATIVE object is null!");
			// All six fields are zero when there is no native object.
			return new DateTime((short)0, (short)0, (short)0, (short)0, (short)0, (short)0);
		}
	}

	public int getItemNumber() {
		if(this.mHandler != 0L) {
			return nativeGetItemNumber(this.mHandler);
		} else {
			Logger.e(TAG, "[getItemNumber] -> NATIVE object is null!");
			return 0;
		}
	}

	public int getDownloadedItemNumber() {
		if(this.mHandler != 0L) {
			return nativeGetDownloadedItemNumber(this.mHandler);
		} else {
			Logger.e(TAG, "[getDownloadedItemNumber] -> NATIVE object is null!");
			return 0;
		}
	}

	public void loadMore() {
		if(this.mHandler != 0L) {
			nativeLoadMore(this.mHandler);
		} else {
			Logger.e(TAG, "[loadMore] -> NATIVE object is null!");
		}

	}

	public SingleTripInfo[] getItemByIndex(int from, int to) {
		if(this.mHandler != 0L) {
			// from and to are passed on unchecked; any range handling is left to the native side.
			return nativeGetItemByIndex(this.mHandler, from, to);
		} else {
			Logger.e(TAG, "[getItemByIndex] -> NATIVE object is null!");
			// An empty array rather than null, so callers can iterate without a null check.
			return new SingleTripInfo[0];
		}
	}

	/**
	 * Each callback receives this MonthlyList and the userData given to the constructor.
	 */
	public interface Listener {
		void downloadStarted(MonthlyList monthlyList, Object userData);

		void downloadFailed(MonthlyList monthlyList, Object userData);

		void downloadSucceeded(MonthlyList monthlyList, Object userData);
	}

	private interface InternelListener {
		void onDownloadEvent(int type);
	}

	/**
	 * These codes are the values onDownloadEvent switches on, so they must match what the native
	 * side sends.
	 */
	private class InternelEvent {
		public static final int downloadStarted = 0;
		public static final int downloadFailed = 1;
		public static final int downloadSucceeded = 2;
	}
}
