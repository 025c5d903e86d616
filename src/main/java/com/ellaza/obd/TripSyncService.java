/*
 * Runs trip synchronization as a started Android service that keeps running between requests. Each
 * start intent is queued on a private worker thread, optionally after a delay, where its action is
 * mapped to a message code. That code is then posted to a second handler bound to the thread that
 * ran onCreate, whose callback forwards it to the TripSynchronizer singleton along with that same
 * handler. Both handlers are created in onCreate, so onStart relies on onCreate having run first,
 * and onDestroy quits the worker and drops pending continuation messages.
 */
package com.ellaza.obd;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.ellaza.mapdal.Logger;

public class TripSyncService	extends Service implements Handler.Callback {

	private static final String TAG = "synctrip";
	protected static final String ACTION_AUTO_SYNC = "ACTION_AUTO_SYNC";
	protected static final String ACTION_HAND_SYNC = "ACTION_HAND_SYNC";
	
	/**
	 * Built without a looper, so it binds to the thread that runs onCreate; its messages are
	 * delivered to this class's handleMessage, and it is handed to TripSynchronizer so that
	 * further codes can be posted to it.
	 */
	private Handler mHandler;
	
	/**
	 * Only onStart posts MSG_DEFAULT, to the worker handler; onHandleIntent posts the auto and
	 * hand codes to mHandler.
	 */
	protected static final int MSG_DEFAULT = 0x00;
	protected static final int MSG_WHAT_AUTO_SYNC = 0x01;
	protected static final int MSG_WHAT_HAND_SYNC = 0x02;
	protected static final int MSG_WHAT_CONTINUE_SYNC = 0x0b;
	protected static final int MSG_WHAT_WATCH_UPLOAD = 0x0c;
			
	private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;
	private String mName;
	private boolean mRedelivery;
	/**
	 * Set to true in onCreate, so stopSelfOrKeep returns early and handling a request never stops
	 * the service.
	 */
	private boolean keep;

	public TripSyncService() {
		this(TripSyncService.class.getName()) ;
	}
	
	public TripSyncService(String name) {
		super();
		mName = name;
	}
	
	
	public void onCreate() {
		super.onCreate();
		// With redelivery on, onStartCommand returns START_REDELIVER_INTENT, so the system
		// restarts the service with the last intent if it is killed.
		setIntentRedelivery(true);
		setKeep(true);
		HandlerThread thread = new HandlerThread("TripSyncService[" + mName + "]");
        thread.start();
        
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        mHandler = new Handler(this);
	}

	@Override
    public void onStart(Intent intent, int startId) {
        Message msg = mServiceHandler.obtainMessage();
        msg.what = MSG_DEFAULT;
        // The start id travels in arg1 so the worker can pass it to stopSelfOrKeep once the intent
        // is handled.
        msg.arg1 = startId;
        msg.obj = intent;
        Logger.i(TAG, mName + " " + intent.toString());
        long delayMillis;
        // A positive "delayMillis" extra defers handling; for example, 5000 runs onHandleIntent
        // about five seconds later, while 0 or a missing extra queues it at once.
        if	(null != intent && 0 < (delayMillis = intent.getLongExtra("delayMillis", 0L)))
        	mServiceHandler.sendMessageDelayed(msg, delayMillis);
        else
        	mServiceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return mRedelivery ? START_REDELIVER_INTENT : START_STICKY;
    }

    @Override
    public void onDestroy() {
    	// Quitting the worker looper drops start messages still waiting there, including delayed
    	// ones; on mHandler only MSG_WHAT_CONTINUE_SYNC messages are removed.
    	mServiceLooper.quit();
    	mHandler.removeMessages(MSG_WHAT_CONTINUE_SYNC);
    	Logger.i(TAG, mName + " onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handles start requests on the worker thread.
     */
    private final class ServiceHandler extends Handler {
    	public ServiceHandler(Looper looper) {
    		super(looper);
    	}
    	
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case MSG_DEFAULT:
        		onHandleIntent((Intent)msg.obj);
        		break;
        	default:
        		
        		break;
        	}
        	// Runs after every message, handled or not, so every start id reaches the stop check.
        	stopSelfOrKeep(msg.arg1);
        }
    }
    
    @Override
	public boolean handleMessage(Message msg) {
		Logger.i(TAG, mName + " msg " + msg.toString());
		switch (msg.what) {
		case MSG_WHAT_AUTO_SYNC:
			// Each case passes mHandler so the synchronizer can post follow-up codes back to this
			// callback.
			TripSynchronizer.getInstance(this).autoSyncTripExcute(mHandler);
			break;
		case MSG_WHAT_HAND_SYNC:
			TripSynchronizer.getInstance(this).handSyncTripExcute(mHandler);
			break;
		case MSG_WHAT_CONTINUE_SYNC:
			TripSynchronizer.getInstance(this).continueSyncTripExcute(mHandler);
			break;
		case MSG_WHAT_WATCH_UPLOAD:
			TripSynchronizer.getInstance(this).watchUpload(mHandler);
			break;
		}
		// Returning false lets the Handler fall through to its own handleMessage, which a plain
		// Handler leaves empty.
		return false;
	}
    
    /**
     * Runs on the worker thread and forwards the sync action of the intent
     * to the service's handler.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(Intent)}.
     */
    private void onHandleIntent(Intent intent) {
    	Logger.i(TAG, mName + " onHandleIntent " + intent.toString());
   		String action = intent.getAction();
   		intent.getExtras();
   		// Actions other than these two post nothing, so such an intent only reaches the stop
   		// check.
   		if (ACTION_AUTO_SYNC.equals(action))
   			mHandler.sendEmptyMessage(MSG_WHAT_AUTO_SYNC);
   		if (ACTION_HAND_SYNC.equals(action))
   			mHandler.sendEmptyMessage(MSG_WHAT_HAND_SYNC);
    }


	/**
     * Sets intent redelivery preferences.
     *
     * <p>If enabled is true,
     * {@link #onStartCommand(Intent, int, int)} will return
     * {@link Service#START_REDELIVER_INTENT}, otherwise
     * {@link Service#START_STICKY}.
     */
    private void setIntentRedelivery(boolean enabled) {
        mRedelivery = enabled;
    }
    
    
    /**
     * Sets whether the service keeps running after a request has been handled.
     */
    private void setKeep(boolean keep) {
        this.keep = keep;
    }
    
	/**
     * Stops the service if the most recent request completed, unless keep is set.
     */
	private final void stopSelfOrKeep(int startId) {
		// Because keep is set in onCreate, this returns here, and stopSelf(startId) is reached
		// only if keep is false.
		if	(keep) return;
	    super.stopSelf(startId);
	}
	
}
