/*
 * Reacts to broadcasts by starting background services, and appends a text log of what it did. A
 * connectivity-change broadcast leads to onHandleMessage, which starts SyncService only when the
 * native network check reports Wi-Fi. Any other broadcast starts CompactObdService unless the
 * native check says it is already running. Each step is logged both through Logger and, via
 * writeLog, to a file on a background thread.
 */
package com.ellaza.obd;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class WakeupSyncServiceReceiver extends BroadcastReceiver {
	
	private static final String TAG = "[WakeupSyncServiceReceiver]";
	
	public void onHandleMessage(Context context) {
		int ret = NativeEnv.getNetworkStatus(context);
		// 2 means wifi
		if (ret == 2) {	
			Logger.d(TAG, "Current status is wifi!");
			
			Intent serviceIntent = new Intent(context, SyncService.class);
			context.startService(serviceIntent);
		} else {
			Logger.w(TAG, "Current status is: " + ret + "; not wifi!");
			writeLog("Current status is not wifi!\r\n");
		}
	}
	
    /**
     * write log.
     * 
     * @param   content
     *          log string.
     */
    public synchronized static void writeLog(final String content) {
        // write the log on a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts its own thread. Entries stay whole because writeLogRun holds
                // the class lock, but their order in the file follows the order in which threads
                // get that lock, not the order of calls.
                writeLogRun(content);
            }
        }).start();
    }
    
    /**
     * Synchronized on the class, the same monitor writeLog uses, so only one thread appends at a
     * time.
     */
    public synchronized static void writeLogRun(final String content) {
        
    	// check whether the path exist
        File file = new File(Config.DEFAULT_APP_PATH);
        // The mkdirs result is not checked. If the folder cannot be made, createNewFile below
        // throws, and the exists check then skips the write.
        if (!file.exists()) {
            file.mkdirs();
        }
        
        // check whether the file exist
        file = new File(Config.DEFAULT_APP_PATH + "/wakeupservice.txt");
        FileWriter fw = null;
        if(!file.exists()) {
    		try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        // Checked again because createNewFile may have failed; in that case the entry is dropped
        // after printing the stack trace.
        if (file.exists()) {
            // add date string to log file
            Locale locale = Locale.getDefault();
            long systemTime = System.currentTimeMillis();
            // The kk pattern gives hours 1 to 24, so the midnight hour prints as 24. The content
            // passed in must bring its own line ending, as every caller's \r\n does.
            String logTime = "[" + new SimpleDateFormat(
                "yyyy-MM-dd kk:mm:ss", locale).format(new Date(systemTime))
                + "] ";

            // write content to log file
            try {
                // Passing true opens the file in append mode, so earlier entries are kept.
                fw = new FileWriter(file, true);
                fw.write(logTime);
                fw.write(content);
                fw.flush();
                fw.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
        }
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent leaves this label, which never equals the connectivity action, so it falls
		// into the compact-service branch. A null getAction result does the same.
		String action = "unknown";
		
		if (intent != null) {
			action = intent.getAction();
		}
		
		Logger.d(TAG, "Begin wakeup the service, action: " + action);
		writeLog("Action: " + action + "\r\n");
		
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			Logger.d(TAG, "SyncService!");
			writeLog("Attempt to start synchronize service\r\n");
			onHandleMessage(context);
		} else {
			Logger.d(TAG, "Attempt to start compact service!");
            writeLog("Attempt to start compact service\r\n");
			
			// When the native check reports the service running, the method returns early without
			// starting anything.
			boolean ret = NativeEnv.isServiceRunning(context, CompactObdService.class.getName());
			if (ret) {
				Logger.d(TAG, CompactObdService.class.getName() + " has been running!");
	            writeLog(CompactObdService.class.getName() + " has been running!\r\n");
	            return;
			} else {
				Logger.d(TAG, "Compact service!");
				
				// Start compact service in auto restart mode,
				// without waiting for signal or connecting.
				Intent serviceIntent = new Intent("com.ellaza.obd.COMPACT_SERVICE");
				// Binding the intent to this package makes the action resolve only within this
				// app; newer Android releases reject implicit intents passed to startService.
				serviceIntent.setPackage(context.getPackageName());
				serviceIntent.putExtra("autoRestart", true);
				serviceIntent.putExtra("needWaitForSignal", false);
				serviceIntent.putExtra("needConnect", false);
				final ComponentName name = context.startService(serviceIntent);
				Logger.d(TAG, "Start service: " + name.toString());
	            writeLog(name.toString() + "\r\n");
			}
		}
		
		Logger.d(TAG, "End wakeup the service");
	}
}
