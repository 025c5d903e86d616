/*
 * Android service that starts native sync code and passes its upload-finished event on to the trip
 * sync service. onCreate prepares NativeEnv. onStartCommand performs the one-time native
 * initialization and registers this service as a listener, and later start intents with notify=1
 * prompt the native side. onDestroy undoes registration and cleanup in reverse order. The static
 * mInited flag is shared by all instances and records whether the native part is live.
 */
package com.ellaza.obd;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NativeEnvParams;

public final class SyncService extends Service implements Manager.Listener {
	// Constants
	private static final String TAG = "SyncService";
	
	// Fields	
	private static boolean mInited = false;
	private String mPrivateDataPath = null;
	private static String mChannel = null;
	
	// Native interfaces	
	private static native void nativeInit(String privateDataPath);
	private static native void nativeCleanup();	
	private static native void nativeNotify();
    private static native void nativeSyncAddListener(Manager.Listener listener);
    private static native void nativeSyncRemoveListener(Manager.Listener listener);
    
    /**
     * Returns null when the application info or its meta-data is missing, or when the package
     * lookup fails. A non-null channel string is cached in the static field. A missing key stores
     * null, so the lookup repeats on the next call.
     */
    private String getChannel() {
        if (mChannel == null) {
            Context context = this.getApplicationContext();
            try {
                ApplicationInfo ai = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai == null || ai.metaData == null) {
                    return null;
                }
                
                mChannel = ai.metaData.getString("UMENG_CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return null;
            }           
        }
        
        return mChannel;
    }
		
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		Logger.d(TAG, "onCreate() - Begin");
		super.onCreate();
		
		// Initialize NativeEnv
		if (!mInited) {
		    NativeEnv.init(this, new NativeEnvParams(Config.DEFAULT_APP_PATH, "obd", 200, null, null, getChannel()));
			Logger.setLevel(14);
			Logger.setPackage(33);
		} else {
			Logger.e(TAG, "Has been initialized somewhere!");
		}		
				
		Logger.d(TAG, "onCreate() - End");
	}
	
	@Override
    public void onDestroy() {
        // Teardown mirrors setup in reverse: listener removal, then native cleanup, then
        // NativeEnv. It is skipped when onStartCommand never completed initialization.
        if (mInited) {
            mInited = false;
            nativeSyncRemoveListener(this);
            nativeCleanup();
            NativeEnv.cleanup();
        } else {
            Logger.d(TAG, "[onDestroy] -> Uninitialized");
        }
        
        super.onDestroy();
    }
	
	public int onStartCommand(Intent intent, int flags, int startId) {
	    if (!mInited) {

	    	// The parent of getFilesDir() is the app's private data directory, which is what
	    	// nativeInit receives.
	    	mPrivateDataPath = this.getApplicationContext().getFilesDir().getParentFile().getAbsolutePath();
	    	Logger.e(TAG, "Private Data Path: " + mPrivateDataPath);
	        Logger.e(TAG, "Before nativeInit(mPrivateDataPath)");

			nativeInit(mPrivateDataPath);

	        // The listener is added only after nativeInit, and mInited is set last. If either step
	        // throws, the flag stays false and the next start command retries.
	        nativeSyncAddListener(this);
            Logger.e(TAG, "After nativeInit(mPrivateDataPath)");
	    
            mInited = true;
		}
		
		// 收到notify=1时通知同步服务
		if (mInited && intent != null && intent.getIntExtra("notify", 0) == 1) {
			nativeNotify();
		}
			
		// START_STICKY asks the system to recreate the service after it is killed. Such a restart
		// can deliver a null intent, which the notify check above tolerates.
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
	    // Binding is not supported; the service is driven only through start commands.
	    return null;
	}
	
	/**
	 * Each call sends a start command with ACTION_AUTO_SYNC. If TripSyncService is already
	 * running, that command goes to its onStartCommand and no second instance is created.
	 */
	private void onFinishUpload() {
		Intent intent = new Intent(this, TripSyncService.class);
	    intent.setAction(TripSyncService.ACTION_AUTO_SYNC);
	    this.startService(intent);
	}
	
	@Override
	public void onEvent(int event, Object extra) {
	    Logger.i(TAG, "onEvent event = " + event);
        // Only uploadDone is acted on; every other event is logged and ignored.
        switch (event) {
        case Manager.Event.uploadDone:
            onFinishUpload();
            break;
        default:
            break;
        }
	}
}
