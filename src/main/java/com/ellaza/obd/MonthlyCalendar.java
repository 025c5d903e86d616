/*
 * Requests one month's vehicle report from native code and relays its download progress to a
 * caller-supplied Listener. The constructor builds an internal listener, asks native code for a
 * handle, registers the internal listener in a static map under that handle, and only then starts
 * the native object for the given year and month. The static getListener looks a listener up by
 * handle. The internal listener turns event codes 0, 1 and 2 into the matching Listener callback,
 * passing this calendar and the stored user data. getDate and getReport read results through the
 * handle, and finalize tears down the native side and drops the map entry.
 */
package com.ellaza.obd;

import com.ellaza.mapdal.DateTime;
import com.ellaza.mapdal.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * OBD的月度日历 提供OBD每月车况查询
 */
public final class MonthlyCalendar {
    /**
     * 月报数据监听器
     * 
     */
    public interface Listener {
        /**
         * 月报数据开始下载（到服务器）
         * 
         * @param calendar
         *            该事件所属的**监听器之**月度日历对象
         * @param userData
         *            该事件所属的**监听器之**用户自定义数据
         */
        void downloadStarted(MonthlyCalendar calendar, Object userData);

        /**
         * 月报数据下载（到服务器）失败
         * 
         * @param calendar
         *            该事件所属的**监听器之**月度日历对象
         * @param userData
         *            该事件所属的**监听器之**用户自定义数据
         */
        void downloadFailed(MonthlyCalendar calendar, Object userData);

        /**
         * 月报数据下载（到服务器）成功
         * 
         * @param calendar
         *            该事件所属的**监听器之**月度日历对象
         * @param userData
         *            该事件所属的**监听器之**用户自定义数据
         */
        void downloadSucceeded(MonthlyCalendar calendar, Object userData);
    }

    /**
     * These are the codes the internal listener accepts; any other value makes onDownloadEvent
     * throw.
     */
    private class InternelEvent {
        public static final int downloadStarted = 0;
        public static final int downloadFailed = 1;
        public static final int downloadSucceeded = 2;
    }

    private interface InternelListener {
        void onDownloadEvent(int what);
    }

    private static final String TAG = "[MonthlyCalendar]"; // Log TAG
    /**
     * Shared by all instances and keyed by native handle, so getListener can find a listener from
     * a handle alone. It is a concurrent map because finalize runs on the finalizer thread while
     * lookups can happen on other threads.
     */
    private static final ConcurrentHashMap<Long, InternelListener> mListenerManager = new ConcurrentHashMap<Long, InternelListener>(
            8);

    private long mHandler = 0;
    private InternelListener mInternalListener;
    private Listener mListener;
    private Object mUserData;

    private static native long nativeCreate();

    private static native void nativeDestroy();

    private static native void nativeConstruct(long jHandler, int year,
            int month);

    private static native void nativeDestruct(long jHandler);

    private static native DateTime nativeGetDate(long jHandler);

    private static native MonthlyReport nativeGetReport(long jHandler);

    private static InternelListener getListener(long jHandler) {
        // Returns null for a handle with no entry, such as one already removed in finalize.
        return mListenerManager.get(jHandler);
    }

    /**
     * 构造函数
     * 
     * @param year
     *            要查询的年份
     * @param month
     *            要查询的月份
     * @param listener
     *            监听器
     * @param userData
     *            回调函数可能需要的数据
     */
    public MonthlyCalendar(int year, int month, Listener listener,
            Object userData) {
        super();

        mListener = listener;
        mUserData = userData;

        mInternalListener = new InternelListener() {
            @Override
            public void onDownloadEvent(int e) {
                switch (e) {
                case InternelEvent.downloadStarted:
                    Logger.d(TAG, "downloadStarted");
                    // A null Listener is allowed: the event is logged and dropped instead of
                    // failing.
                    if (mListener != null) {
                        mListener.downloadStarted(MonthlyCalendar.this,
                                mUserData);
                    } else {
                        Logger.w(TAG, "Listener is null");
                    }
                    break;

                case InternelEvent.downloadFailed:

                    Logger.d(TAG, "downloadFailed");
                    if (mListener != null) {
                        mListener.downloadFailed(MonthlyCalendar.this,
                                mUserData);
                    } else {
                        Logger.w(TAG, "Listener is null");
                    }
                    break;

                case InternelEvent.downloadSucceeded:

                    Logger.d(TAG, "downloadSucceeded");
                    if (mListener != null) {
                        mListener.downloadSucceeded(MonthlyCalendar.this,
                                mUserData);
                    } else {
                        Logger.w(TAG, "Listener is null");
                    }
                    break;
                default:
                    // An unknown code is treated as a programming error and surfaces as an
                    // unchecked exception.
                    throw new RuntimeException("[MonthlyCalendar] "
                            + "onDownloadEvent: Should not reach here!");
                }
            }
        };

        mHandler = nativeCreate();
        if (mHandler != 0) {
            // Registering before nativeConstruct means the listener is already in the map when
            // construction starts. If nativeCreate returns 0, nothing is registered or
            // constructed, and the getters return fallback values.
            mListenerManager.put(mHandler, mInternalListener);
            nativeConstruct(mHandler, year, month);
        } else {
            Logger.e(TAG, "[OBDMonthlyCalendar] -> NATIVE object is null!");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        Logger.d(TAG, "finalize - NATIVE Handler: " + mHandler);
        // Teardown runs in this order: destruct the native object for this handle, call the
        // handle-less nativeDestroy, then remove the map entry so getListener no longer returns
        // this instance's listener.
        if (mHandler != 0) {
            nativeDestruct(mHandler);
        } else {
            Logger.e(TAG, "[finalize] -> NATIVE object is null!");
        }

        nativeDestroy();

        mListenerManager.remove(mHandler);

        super.finalize();
    }

    /**
     * 获取本月对应的时间
     * 
     * @return 本月对应的时间
     */
    public DateTime getDate() {
        if (mHandler != 0) {
            return nativeGetDate(mHandler);
        }

        else {
            Logger.e(TAG, "[getDate] -> NATIVE object is null!");
            // The all-zero date signals that no native object exists.
            return new DateTime((short) 0, (short) 0, (short) 0, (short) 0,
                    (short) 0, (short) 0);
        }
    }

    /**
     * 获取本月汇总报告
     * 
     * @return 本月汇总报告
     */
    public MonthlyReport getReport() {
        if (mHandler != 0) {
            return nativeGetReport(mHandler);
        }

        else {
            Logger.e(TAG, "[getDate] -> NATIVE object is null!");
            // The fallback report has zero totals and empty arrays, so callers can read it without
            // null checks.
            return new MonthlyReport(0, 0, 0.0F, 0.0F, 0, new int[0], new int[0]);
        }
    }
}
