/*
 * Wraps a native health check behind one main-thread instance: init registers an internal relay
 * with native code, start and cancel drive the check, and getResult and getLastResult fetch
 * CheckerResult snapshots. Native events arrive through InternalListener, which passes them with
 * the stored user data to the app's Listener, but only while the checker is initialised. Every
 * method except getInstance first enforces the main thread. setListener, start, cancel and the
 * result getters only log unless init has run and cleanup has not; in that case the result getters
 * return an empty result instead.
 */
package com.ellaza.obd;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

public final class Checker {

	private static final String TAG = "[Checker]";
	
	/**
	 * Event codes arrive as the event argument of Listener.onEvent. They are plain ints, so the
	 * relay forwards any value from native unchanged.
	 */
	public class Event {
		public static final int started = 0;
		public static final int resultUpdated = 1;
		public static final int finished = 2;
		public static final int cancelled = 3;
		public static final int timeOut = 4;
		public static final int failed = 5;
	}
	
	/**
	 * Codes stored in CheckerResult.healthLevel; invalid (0) is what the uninitialised fallback
	 * results carry.
	 */
	public class HealthLevel {
		public static final int invalid = 0; 
		public static final int veryHealthy = 1; 
		public static final int healthy = 2; 
		public static final int subHealthy = 3; 
		public static final int faulty = 4; 
		public static final int catastrophic = 5;
	}
	
	/**
	 * Created on first use; because the constructor is private, getInstance is the only way to
	 * obtain a Checker.
	 */
	private static Checker mInstance = null;
	
	/**
	 * Static flag that gates every call below; it is set only after nativeInit returns and cleared
	 * before nativeCleanup runs.
	 */
	private static boolean mInited = false;
	
	private static native void nativeInit(InternalListener internalListener); 
	private static native void nativeCleanup();
	private static native void nativeStart();
	private static native void nativeCancel();
	private static native CheckerResult nativeGetResult(); 
	private static native CheckerResult nativeGetLastResult();

	private interface InternalListener {
		public void onEvent(int event, Object data);
	}
	
	/**
	 * Keeps a Java reference to the relay object that init passes to nativeInit.
	 */
	public InternalListener mInternalListener = null;
	private Object mUserData = null;
	private Listener mListener = null;
	
	/**
	 * userData is the object given to setListener, handed back unchanged with each event.
	 */
	public interface Listener {
		/**
		 * On event.
		 * 
		 * @param event
		 *            the event
		 * @param data
		 *            the data
		 * @param userData
		 *            the user data
		 */
		public void onEvent(int event, Object data, Object userData);
	}
	
	private Checker() {
		
	}
	
	public static Checker getInstance() {
		if (mInstance == null) {
			mInstance = new Checker();
		}
		return mInstance;
	}

	/**
	 * Creates the relay and registers it with native code only once. A second call while
	 * initialised only logs, so the first registration stays in place.
	 */
	public void init() {
		// 仅仅在 UI 线程是调用，进行初始化的操作。
		NativeEnv.enforceMainThread();
		
		if (!mInited) {
			mInternalListener = new InternalListener() {
				public void onEvent(int event, Object data) {
					// Events that arrive before mInited is set or after cleanup fail this check
					// and are logged and dropped, not delivered to the app listener.
					if(mInited) {
						if (mListener != null) {
							mListener.onEvent(event, data, mUserData);
						} else {
							Logger.w(TAG, "listener is null!");
						}
					} else {
						Logger.w(TAG, "[cleanup] -> Uninitialized or has been cleanuped!");
					}
				}
			};
			// nativeInit runs before mInited becomes true, so any event raised during this call is
			// dropped by the relay.
			nativeInit(mInternalListener);
			mInited = true;
		} else {
			Logger.w(TAG, "Has been initialized somewhere!");
		}
	}
	
	public void cleanup() {
		// 仅仅在 UI 线程是调用
		NativeEnv.enforceMainThread();
		if (mInited) {
			// Clearing the flag first means events raised while nativeCleanup runs are ignored by
			// the relay.
			mInited = false;
			nativeCleanup();
		} else {
			Logger.w(TAG, "[cleanup] -> Uninitialized!");
		}
	}
	
	public boolean isInited() {
		// 仅仅在 UI 线程是调用
		NativeEnv.enforceMainThread();
		
		return mInited;
	}
	
	/**
	 * 设置事件监听器
	 * 
	 * @param listener
	 *            事件监听器
	 * @param userData
	 *            附加数据
	 */
	public void setListener(Listener listener, Object userData) {
		// 仅仅在 UI 线程是调用，用来设置对各种事件的监听器
		NativeEnv.enforceMainThread();

		// Listener and user data are stored only while initialised; calls made before init are
		// discarded. cleanup does not clear them, so a later init reuses them.
		if (mInited) {
			mUserData = userData;
			mListener = listener;
		} else {
			Logger.w(TAG, "[setListener] -> Uninitialized!");
		}
	}
	
	public void start() {
		NativeEnv.enforceMainThread();
		if (mInited) {
			nativeStart();
		} else {
			Logger.w(TAG, "[start] -> Uninitialized!");
		}
	}
	
	public void cancel() {
		NativeEnv.enforceMainThread();
		if (mInited) {
			nativeCancel();
		} else {
			Logger.w(TAG, "[cancel] -> Uninitialized!");
		}
	}
	
	/**
	 * When uninitialised, returns a new empty result (not running, score 0, level invalid, no
	 * steps or messages, time 0), so this path never returns null.
	 */
	public CheckerResult getResult() {
		NativeEnv.enforceMainThread();
		if (mInited) {
			return nativeGetResult();
		} else {
			Logger.w(TAG, "[getResult] -> Uninitialized!");
			return new CheckerResult(false, 0, HealthLevel.invalid, 0, new CheckerStepInfo[0], new CheckerMessage[0], 0);
		}
	}
	
	/**
	 * Uses the same fallback as getResult; the two methods differ only in which native getter they
	 * call.
	 */
	public CheckerResult getLastResult() {
		NativeEnv.enforceMainThread();
		if (mInited) {
			return nativeGetLastResult();
		} else {
			Logger.w(TAG, "[getLastResult] -> Uninitialized!");
			return new CheckerResult(false, 0, HealthLevel.invalid, 0, new CheckerStepInfo[0], new CheckerMessage[0], 0);
		}
	}
	
}
