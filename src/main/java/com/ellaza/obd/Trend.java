/*
 * Java front end for a native trend query: each instance owns a native handle created in the
 * constructor, starts day, month or year queries on it, and reads back a TrendResult. Events are
 * routed through a static map from handle to listener. The constructor registers an
 * InternalListener under its handle, and that listener turns started and ended codes into calls on
 * the caller's Listener, passing the instance and its user data. A zero handle means native
 * creation failed; every query then returns false and getResult returns an outOfRange result.
 */
package com.ellaza.obd;

import com.ellaza.mapdal.Logger;

import java.util.concurrent.ConcurrentHashMap;

public final class Trend {
    // Constants
    private static final String TAG = "[Trend]";        
    /**
     * Shared by all instances and keyed by native handle. ConcurrentHashMap allows registration
     * and lookup from different threads. Entries are removed only in finalize.
     */
    private static final ConcurrentHashMap<Long, InternalListener> mListenerManager =
            new ConcurrentHashMap<Long, InternalListener>(8);
    
    public class Field {
        public static final int averageGasConsumption = 0;  // 平均油耗
        public static final int driveCost = 1;              // 行车费用
    }
    
    private interface InternalListener {
        void onTrendEvent(int event);
    }
    
    /**
     * Codes accepted by onTrendEvent: 0 is started and 1 is ended. Any other value throws.
     */
    private class InternalEvent {
        public static final int started = 0;
        public static final int ended = 1;
    }
    
    public interface Listener {
        void started(final Trend trend, final Object userData);
        void ended(final Trend trend, final Object userData);
    }
    
    // Fields    
    private long mHandle = 0;
    private int mField;
    private Listener mListener;
    private Object mUserData;  
    private InternalListener mInternalListener;
        
    // Native interface    
    private native static long nativeCreate();
    private native static void nativeDestroy();
    private native static void nativeConstruct(long handle);
    private native static void nativeDestruct(long handle);
    
    private native static void nativeQueryByDay(long handle, int year, int month, int day, int field);
    private native static void nativeQueryByMonth(long handle, int year, int month, int field);
    private native static void nativeQueryByYear(long handle, int year, int field);
    
    private native static TrendResult nativeGetResult(long handle);
    
    /**
     * Destructs this instance's native object if one was created, then calls nativeDestroy and
     * drops the map entry so the handle no longer resolves to a listener. With a zero handle,
     * remove(0) finds nothing, because the constructor registers only non-zero handles.
     */
    protected void finalize() throws Throwable {        
        Logger.d(TAG, "finalize - NATIVE Handle: " + mHandle);
        
        if (mHandle != 0) {
            nativeDestruct(mHandle);
        } else {
            Logger.e(TAG, "[finalize] -> NATIVE object is null!");
        }               
                  
        nativeDestroy();
        
        mListenerManager.remove(mHandle);
        
        super.finalize();
    }
       
    /**
     * listener and userData may be null. With a null listener, events only log a warning.
     */
    public Trend(final Listener listener, final Object userData) {
        mListener = listener;
        mUserData = userData;        
        mInternalListener = new InternalListener() {            
            @Override
            public void onTrendEvent(int event) {
                switch (event) {
                    case InternalEvent.started:
                        Logger.d(TAG, "started");
                        if (mListener != null) {
                            mListener.started(Trend.this, mUserData);
                        } else {
                            Logger.w(TAG, "Listener is null");
                        }
                        break;
                    case InternalEvent.ended:
                        Logger.d(TAG, "ended");
                        if (mListener != null) {
                            mListener.ended(Trend.this, mUserData);
                        } else {
                            Logger.w(TAG, "Listener is null");
                        }
                        break;
                    default:
                        // Any code other than started or ended is treated as a programming error
                        // and thrown to whoever called onTrendEvent.
                        throw new RuntimeException("[Trend] onTrendEvent: Should not reach here!");
                }
            }
        };
        
        mHandle = nativeCreate();

        if (mHandle != 0) {
            // The entry is added before nativeConstruct, so the handle already resolves to this
            // instance's listener while construction runs.
            mListenerManager.put(mHandle, mInternalListener);            
            nativeConstruct(mHandle);
        } else {
            Logger.e(TAG, "[Trend] -> NATIVE object is null!");
        }
    }
    
    /**
     * Returns null for a handle that was never registered or has already been finalized.
     */
    private static InternalListener getListener(long handle) {        
        return mListenerManager.get(handle);        
    }
     
    /**
     * Query data by day.
     * @remarks
     *          Starts to query data for the given year/month/day.
     * @par field  
     *          @ref Field
     * @return  'true' if the query was started; 'false' if the native object is null.
     */
    public boolean queryByDay(int year, int month, int day, int field) {        
        // true only means the query was handed to native code; its data is read afterwards with
        // getResult. field is expected to be a Field constant, for example Field.driveCost = 1,
        // and is passed through without a check.
        if (mHandle != 0) {
            nativeQueryByDay(mHandle, year, month, day, field);            
        } else {
            Logger.e(TAG, "[queryByDay] -> NATIVE object is null!");
            return false;
        }
              
        return true;
    }
    
    /**
     * Query data by month.
     * @remarks
     *          See comments of queryByDay.
     */    
    public boolean queryByMonth(int year, int month, int field) {
        if (mHandle != 0) {
            nativeQueryByMonth(mHandle, year, month, field);            
        } else {
            Logger.e(TAG, "[queryByMonth] -> NATIVE object is null!");
            return false;
        }   
       
        return true;
    }
    
    /**
     * Query data by year.
     * @remarks
     *          See comments of queryByDay.
     */    
    public boolean queryByYear(int year, int field) {        
        if (mHandle != 0) {
            nativeQueryByYear(mHandle, year, field);            
        } else {
            Logger.e(TAG, "[queryByYear] -> NATIVE object is null!");
            return false;
        }   
        
        return true;
    }
    
    /**
     * With a zero handle this returns a new result with error outOfRange, an empty items array,
     * overallValue 0 and all flags false. In that case callers can read items without a null
     * check.
     */
    public TrendResult getResult() {
        TrendResult r = null;
        
        if (mHandle != 0) {
            r = nativeGetResult(mHandle);
        } else {
            Logger.e(TAG, "[getResult] -> NATIVE object is null!");
            r = new TrendResult(TrendResult.Error.outOfRange, new TrendResultDataItem[0], 0, false, false, false);
        }
       
        return r;
    }
}
