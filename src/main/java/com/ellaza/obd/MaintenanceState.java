/*
 * Wraps one native maintenance-state object behind a long handle so Java code can read a computed
 * maintenance plan. The public constructor asks native code for a new object, while the private
 * one adopts a handle it is given. Each public getter forwards the handle to a matching static
 * native function. When the handle is 0, the getter logs an error and returns a neutral value
 * instead of calling native code: 0, false, an empty array, an all-zero date or Tag.invalid.
 * finalize passes the handle to nativeDestroy when the object is collected.
 */
package com.ellaza.obd;

import com.ellaza.mapdal.DateTime;
import com.ellaza.mapdal.Logger;

/**
 * 维修保养当前状态类<br>
 * 此类表示查询该车维修保养时的一系列状态
 * 取值使用Tag.XXX进行判识
 * <blockquote>
 * @see Tag
 */
public final class MaintenanceState {
	/**
	 * 维护状态标签类<br> 
	 */	
	public class Tag {
	    /**
	     * 无效
	     */
	    public static final int invalid = 0;
	    
	    /**
	     * 下次维保日期根据里程估算
	     */
	    public static final int nextMaintenanceDateEstimatedByMileage = 1;    
	    
	    /**
	     * 下次维保日期根据时间估算
	     */
	    public static final int nextMaintenanceDateEstimatedByTime = 2;    
	    
	    /**
	     * 已经超过最低维修保养期（即时间或里程到了但是还未维保）
	     */
	    public static final int overdue= 3;
	}	
	
	private static final String TAG = "[MaintenanceState]";
	/**
	 * 0 is the sentinel for no native object, and it stays 0 if nativeCreate returns 0.
	 */
	private long mHandle = 0;

	/**
	 * The native functions are static, so each one takes the handle explicitly; the handle is what
	 * ties a call to this instance's native object.
	 */
	private static native long nativeCreate();

	private static native int nativeGetMileageToMaintenance(long handle);

	private static native int nativeGetCurrentMileageInterval(long handle);

	private static native DateTime nativeGetNextMaintenanceDate(long handle);

	private static native MaintenanceTask[] nativeGetTasks(long handle);
		
	private static native boolean nativeIsDefaultSchemeUsed(long handle);

	private static native double nativeGetTotalPrice(long handle);
	
	private static native int nativeGetTag(long handle);
	
	private static native double nativeGetProgressPercentage(long handle);
		
	private static native int nativeGetOverduePeriodCount(long handle);
	
	private static native int nativeGetOverdueMileage(long handle);
	
	private static native long nativeGetOverdueTime(long handle);
	
	private static native void nativeDestroy(long handle);
	
	public MaintenanceState() {
		super();

		// A 0 result leaves the instance in the no-object state, where every getter returns its
		// fallback value.
		mHandle = nativeCreate();
		Logger.d(TAG, "Native Handle = " + mHandle);
	}
	
	private MaintenanceState(long handle) {
		super();

		// Adopts an existing native object instead of creating one; this instance passes that
		// handle to nativeDestroy in finalize, so the handle's lifetime becomes tied to this
		// instance.
		mHandle = handle;
		Logger.d(TAG, "Parameter Handle = " + handle);
	}	

	/**
	 * 内部使用，获取原生对象句柄
	 */
	long get() {		
		// There is no zero check here, so callers receive 0 when no native object exists and must
		// handle it themselves. The handle is only usable while this instance is reachable, since
		// finalize destroys it.
		return mHandle;
	}	
	
	/**
	 * 获取距离维保还有多少里程
	 * 
	 * @return 距离维保还有的里程(km)
	 */
	public int getMileageToMaintenance() {
		if (mHandle != 0) {
			return nativeGetMileageToMaintenance(mHandle);
		}

		else {
			Logger.e(TAG,
			            "[getMileageToMaintenance] -> Native Object is NULL!");
			return 0;
		}
	}

	/**
	 * 获取当前所处里程区间
	 * 
	 * @return 当前所处的里程区间
	 */
	public int getCurrentMileageInterval() {
		if (mHandle != 0) {
			return nativeGetCurrentMileageInterval(mHandle);
		}

		else {
			Logger.e(TAG,
			            "[getCurrentMileageInterval] -> Native Object is NULL!");
			return 0;
		}
	}

	/**
	 * 获取下次维修保养日
	 * 
	 * @return 下次维修保养时间
	 */
	public DateTime getNextMaintenanceDate() {
		if (mHandle != 0) {
			return nativeGetNextMaintenanceDate(mHandle);
		}

		else {
			Logger.e(TAG,
			            "[getNextMaintenanceDate] -> Native Object is NULL!");
			// The fallback date has every field 0, which callers can test for to detect that no
			// native object exists.
			return new DateTime((short) 0, (short) 0, (short) 0, (short) 0,
			            (short) 0, (short) 0);
		}
	}

	/**
	 * 获取本次维保方案所要维保的项目及费用列表
	 * 
	 * @return 维修保养项目列表
	 */
	public MaintenanceTask[] getTasks() {
		if (mHandle != 0) {
			return nativeGetTasks(mHandle);
		}

		else {
			Logger.e(TAG, "[getTasks] -> Native Object is NULL!");
			// An empty array rather than null lets callers loop over the result without a null
			// check.
			return new MaintenanceTask[0];
		}
	}
		
	/**
     * 判断是否使用了默认维保方案
     * 
     * @return 是否使用默认维保方案
     * 
     */
    public boolean isDefaultSchemeUsed() {
       if (mHandle != 0) {
            return nativeIsDefaultSchemeUsed(mHandle);
        }
        else {
            Logger.e(TAG, "[isDefaultSchemeUsed] -> Native Object is NULL!");
            // Here false means there is no native object, which reads the same as a non-default
            // scheme being in use.
            return false;
        }	    
	}    

	/**
	 * 获取本次维修保养总花费(元)
	 * 
	 * @return 本次维修保养的总花费
	 */
	public double getTotalPrice() {
		if (mHandle != 0) {
			return nativeGetTotalPrice(mHandle);
		}

		else {
			Logger.e(TAG, "[getTotalPrice] -> Native Object is NULL!");
			return 0.0;
		}
	}	
	
    /**
     * 获取维护状态标签，根据标签取值使用Tag.XXX进行判识。<br>
     * <ul> 
     * <li>Tag.invalid: 无效
     * <li>Tag.nextMaintenanceDateEstimatedByMileage: 下次维保日期根据里程估算
     * <li>Tag.nextMaintenanceDateEstimatedByTime: 下次维保日期根据时间估算
     * <li>Tag.overdue: 已经超过最低维修保养期
     * </ul>
     * 
     * @return 维护状态标签
     * @see Tag
     */	
    public int getTag() {
        if (mHandle != 0) {
            return nativeGetTag(mHandle);
        }
        else {
            Logger.e(TAG, "[getTag] -> Native Object is NULL!");
            // A missing native object reads as an invalid state.
            return Tag.invalid;
        }
    }
    
    /**
     * 获取当前维保周期的到期完成百分比
     * 
     * @return 当前维保周期的到期完成百分比
     */
    public double getProgressPercentage() {
        if (mHandle != 0) {
            return nativeGetProgressPercentage(mHandle);
        }
        else {
            Logger.e(TAG, "[getProgressPercentage] -> Native Object is NULL!");
            return 0.0;
        }
    }

    /**
     * 获取超过循环期数
     * 
     * @return 超过循环期数
     */
    public int getOverduePeriodCount() {
        if (mHandle != 0) {
            return nativeGetOverduePeriodCount(mHandle);
        }
        else {
            Logger.e(TAG, "[getOverduePeriodCount] -> Native Object is NULL!");            
            return 0;
        }
    }

    /**
     * 获取超过里程
     * 
     * @return 超过里程(km)
     */
    public int getOverdueMileage() {
        if (mHandle != 0) {
            return nativeGetOverdueMileage(mHandle);
        }
        else {
            Logger.e(TAG, "[getOverdueMileage] -> Native Object is NULL!");            
            return 0;
        }
    }    
    
    /**
     * 获取超过时间
     * 
     * @return 超过时间(月)
     */
    public long getOverdueTime() {
        if (mHandle != 0) {
            // Unlike the other overdue getters this one returns a long; the fallback 0 widens to
            // 0L.
            return nativeGetOverdueTime(mHandle);
        }
        else {
            Logger.e(TAG, "[getOverdueTime] -> Native Object is NULL!");            
            return 0;
        }
    }         

	@Override
	protected void finalize () throws Throwable {
	    try {
	        // The finally block ensures the superclass finalizer still runs if nativeDestroy
	        // throws.
	        nativeDestroy(mHandle);
	    } finally {
	        super.finalize ();
	    }
	}	
	

}
