/*
 * Connects a native layer to an OBD device over a Bluetooth or serial link. init checks
 * permissions, may turn on the Bluetooth adapter, registers a ConnectManager listener that
 * forwards scan and connection events to native callbacks, and then calls nativeInit. A
 * DeviceThread creates and initializes a Device, then polls it in a loop and reports trip, data,
 * checkup, DTC, distance and custom-command results through sendEvent, whose main-thread callback
 * yields -1 once the static mInited flag is cleared. cleanup clears that flag first, stops the
 * thread, and then releases the connection manager, the adapter and the native side.
 */
package com.ellaza.obd;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

import java.util.UUID;

/**
 * Single instance reached through getInstance; mDevice is shared between the reading thread and
 * code running on the main thread.
 */
public final class DeviceService {
    private static final String TAG = "DeviceService";
    
    /**
     * Codes passed as the first argument of nativeOnEvent by the ConnectManager listener in init.
     */
    protected static final class Event {
        public static final int connectStarted = 0;
        public static final int connectSucc = 1;
        public static final int connecteFailed = 2;
        public static final int disconnect = 3;
        public static final int deviceInfoReceived = 4;
        public static final int scanDeviceFinished = 5;
        public static final int scanDeviceFailed = 6;
    }
    
    /**
     * Codes and payloads passed to nativeOnServiceEvent by sendEvent; the reading thread reuses
     * one instance and overwrites event and data before each send.
     */
    protected static final class ServiceEvent {
        public static final int dataPrepared = 2;
        public static final int tripStarted = 3;
        public static final int tripStopped = 4;
        public static final int disconnectManually = 5;
        /**
         * Negative codes report failures; dataPreparedFailed carries the ObdInitError code as an
         * Integer.
         */
        public static final int dataPreparedFailed = -2;
        /**
         * Sent when the device turns invalid and mDisconnectManaully is false.
         */
        public static final int disconnectTimeout = -4;
        /**
         * Codes from 1001 upward are sent from the polling loop, at most once each per pass.
         */
        public static final int dataUpdated = 1001;
        public static final int carCheckedUp = 1002;
        public static final int clearDTC = 1003;
        public static final int extraData = 1004;
        public static final int customCmd = 1005;
        
        public int event;
        public Object data;
        
        public ServiceEvent(int eventArg, Object dataArg) {
            event = eventArg;
            data = dataArg;
        }
        
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ServiceEvent [event=");
            builder.append(event);
            builder.append(", data=");
            builder.append(data);
            builder.append("]");
            return builder.toString();
        }
    }
    
    /**
     * Results of Device.init(): none and interrupt stop the retry loop at once, and the other
     * codes are retried until NUMBER_OF_ATTEMPT runs out and are then reported with
     * dataPreparedFailed.
     */
    protected static class ObdInitError {
        static final int none = 0;
        
        static final int rpmInvalid = 1;
        static final int noSupportedProtocol = 2;
        static final int other = 3;
        static final int interrupt = 4;
        static final int invalidDevice = 5;
    }
    
    /**
     * Runs once per start: it initializes a fresh Device and then polls it until it is stopped,
     * the device turns invalid, or a send returns -1.
     */
    private static class DeviceThread extends Thread {
        /**
         * Total number of init attempts, so a failing device gets one retry.
         */
        private static final long NUMBER_OF_ATTEMPT = 2;
        
        /**
         * Pause in milliseconds between passes, used only when the device is not new hardware.
         */
        private static final long OBD_READING_THREAD_INTERVAL = 200;
        
        /**
         * Checked before each pass; needStop sets it from another thread.
         */
        private boolean mNeedStop = false;
        /**
         * Per-thread flag, separate from the service's static mInited, so init runs only on the
         * first call to run.
         */
        private boolean mInited = false;
        private int mDeviceType = Manager.DeviceType.realDevice;
        
        public DeviceThread() {}
        
        public DeviceThread(int deviceType) {
            this();
            mDeviceType = deviceType;
        }
        
        /**
         * A failed init still falls through to the loop; the failure path marks the device invalid
         * through disconnectObdDevice only if that call affects device.valid.
         */
        @Override
        public void run() {
            DeviceService service = getInstance();
            Device device = null;
            // Starts as a failure event with null data; every later send reuses this same object.
            ServiceEvent event = new ServiceEvent(ServiceEvent.dataPreparedFailed, null);
            
            if (!mInited) {
                // Stored in the service before init, so needStop and the synchronized block below
                // work on the same object.
                service.mDevice = new Device(mDeviceType);
                device = service.mDevice;
                int initError = ObdInitError.none;
                
                // Example: the first init returns rpmInvalid (1) and is logged, the second returns
                // none, so the loop breaks with initError 0.
                for (int i = 0; i < NUMBER_OF_ATTEMPT; i++) {
                    initError = device.init();
                    if (initError == ObdInitError.none
                            || initError == ObdInitError.interrupt) {
                        break;
                    }
                    Logger.e(TAG, "Failed to initialize! initerror: "
                            + initError);
                }
                
                Logger.d(TAG, "[DeviceThread] initialize error: "
                        + initError);
                if (initError == ObdInitError.none
                        || initError == ObdInitError.interrupt) {
                    // On interrupt nothing is sent, but mInited is still set and the loop is still
                    // entered.
                    if (initError == ObdInitError.interrupt) {
                        Logger.d(TAG, "[DeviceThread] Interrupted!");
                    }
                    else {
                        event.event = ServiceEvent.dataPrepared;
                        event.data = null;
                        service.sendEvent(event);
                    }
                }
                else {
                    // Example: two attempts that both return noSupportedProtocol send
                    // dataPreparedFailed (-2) with Integer 2, after disconnection has been posted
                    // to the main thread.
                    Logger.d(TAG, "[DeviceThread] Before disconnecting the device in main thread!");
                    NativeEnv.runInMainThread(new NativeEnv.RunInMainThread() {
                        @Override
                        public int onRun(Object data) {
                            getInstance().disconnectObdDevice();
                            return 0;
                        }
                    }, null);
                    
                    event.event = ServiceEvent.dataPreparedFailed;
                    event.data = new Integer(initError);
                    service.sendEvent(event);
                    Logger.d(TAG, "[DeviceThread] After disconnecting the device in main thread!");
                }
                
                mInited = true;
            }
            
            while (!mNeedStop) {
                if (device.valid) {
                    // Only a request made before this update has its result in this pass.
                    boolean customCommandRequested = device.needCustomCommand;
                    // Locks the same Device that device refers to, so update cannot overlap other
                    // code that locks it.
                    synchronized (service.mDevice) {
                        device.update();
                    }
                    
                    // New hardware waiting on a callback skips the rest of the pass with no events
                    // and no sleep, so a pending custom command stays open until a later pass.
                    if (service.mDevice.isNewHardware
                            && service.mDevice.shouldCallback) {
                        service.mDevice.needCheckup = false;
                        continue;
                    }
                    
                    int state = Manager.getInstance().getState();
                    // dataPrepared with rpm above 0 sends tripStarted and then dataUpdated on
                    // every pass.
                    if (state == Manager.State.dataPrepared
                            && device.data.rpm > 0) {
                        event.event = ServiceEvent.tripStarted;
                        event.data = device.data;
                        // A -1 result means cleanup has begun, so the thread ends without sending
                        // anything more.
                        if (service.sendEvent(event) == -1) {
                            break;
                        }
                        
                        event.event = ServiceEvent.dataUpdated;
                        event.data = device.data;
                        if (service.sendEvent(event) == -1) {
                            break;
                        }
                    }
                    else if (state == Manager.State.onTrip
                            || state == Manager.State.tripStoppedManually) {
                        if (device.needStopTrip) {
                            // Zeroed before sending so the last data update shows the vehicle
                            // stopped.
                            device.data.rpm = 0;
                            device.data.speed = 0;
                            
                            event.event = ServiceEvent.dataUpdated;
                            event.data = device.data;
                            if (service.sendEvent(event) == -1) {
                                break;
                            }
                            
                            event.event = ServiceEvent.tripStopped;
                            event.data = null;
                            if (service.sendEvent(event) == -1) {
                                break;
                            }
                        }
                        else {
                            event.event = ServiceEvent.dataUpdated;
                            event.data = device.data;
                            if (service.sendEvent(event) == -1) {
                                break;
                            }
                        }
                    }
                    
                    // The flag is cleared before the send, so a request is answered only once even
                    // if the send stops the loop.
                    if (device.needCheckup) {
                        device.needCheckup = false;
                        
                        event.event = ServiceEvent.carCheckedUp;
                        event.data = device.data;
                        if (service.sendEvent(event) == -1) {
                            break;
                        }
                    }
                    
                    // Clear DTC memory data in entity 'Data'.
                    device.clearDTCInData();
                    
                    // The request flag is cleared right after clearDTCs, and the result code goes
                    // out as an Integer with clearDTC.
                    if (device.needClearDTCs) {
                        int err = device.clearDTCs();
                        device.needClearDTCs = false;
                        
                        event.event = ServiceEvent.clearDTC;
                        event.data = new Integer(err);
                        if (service.sendEvent(event) == -1) {
                            break;
                        }
                    }
                    
                    // The distance is sent as an Integer with extraData, and the flag is cleared
                    // so it is read once per request.
                    if (device.needDistanceSinceCodeCleared) {
                        int distance = device.getDisanceSinceCodeCleared();
                        device.needDistanceSinceCodeCleared = false;
                        
                        event.event = ServiceEvent.extraData;
                        event.data = new Integer(distance);
                        if (service.sendEvent(event) == -1) {
                            break;
                        }
                    }
                    
                    // endCustomCommandRequest runs only after a send that did not return -1.
                    if (customCommandRequested) {
                        event.event = ServiceEvent.customCmd;
                        event.data = device.customCommandResult;
                        if (service.sendEvent(event) == -1) {
                            break;
                        }
                        
                        device.endCustomCommandRequest();
                    }
                    
                    // An interrupt during the sleep is caught and printed and does not end the
                    // loop; the thread stops only through mNeedStop, an invalid device or a -1
                    // send.
                    if (!device.isNewHardware) {
                        try {
                            sleep(OBD_READING_THREAD_INTERVAL);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    // Invalid device: a disconnect event is sent unless the state is onTrip or
                    // tripStoppedManually, and the loop always exits. The manual flag is reset only
                    // when that send does not return -1.
                    int state = Manager.getInstance().getState();
                    if (state != Manager.State.onTrip
                            && state != Manager.State.tripStoppedManually) {
                        // mDisconnectManaully is set by disconnectObdDevice and selects which of
                        // the two disconnect codes goes out.
                        event.event = service.mDisconnectManaully
                                ? ServiceEvent.disconnectManually
                                : ServiceEvent.disconnectTimeout;
                        event.data = null;
                        if (service.sendEvent(event) != -1) {
                            service.mDisconnectManaully = false;
                        }
                    }
                    break;
                }
            }
        }
        
        @Override
        public synchronized void start() {
            // Resets both flags just before the thread starts, so run always performs init.
            mNeedStop = false;
            mInited = false;
            super.start();
        }
        
        /**
         * Also marks the shared device invalid, so a pass that is already past the loop check goes
         * into the invalid-device branch and exits.
         */
        public void needStop() {
            mNeedStop = true;
            getInstance().mDevice.valid = false;
        }
    }

    /**
     * Delay in milliseconds before a deferred connect runs through ConnectHandler.
     */
    private static final long CONNECT_DELAY = 5000;
    /**
     * Returned by the sendEvent callback when the service is not initialized; the reading thread
     * stops when it gets it.
     */
    private static final int OBD_CLEANUPED_FLAG = -1;
    
    /**
     * Set at the end of init after nativeInit and cleared at the start of cleanup; most operations
     * refuse to run while it is false.
     */
    private static boolean mInited = false;
    
    /**
     * Without this permission init never enables the adapter.
     */
    private boolean mHasBluetoothAdminPermission = false;
    /**
     * When true, init may enable the adapter and cleanup may disable it.
     */
    private boolean mAutoControlBluetoothAdapter = true;
    private ConnectHandler mConnectHandler = null;
    private DeviceThread mObdThread = null;
    /**
     * Written by DeviceThread.run and read by needStop.
     */
    private Device mDevice = null;
    private int mDeviceType = 0;
    /**
     * Set by disconnectObdDevice; cleared only after a disconnect event is sent that does not
     * return -1.
     */
    private boolean mDisconnectManaully = false;
    private ConnectManager mConnectManager;
    /**
     * When true, getATIResponse marks the whole service as initialized.
     */
    private boolean testSerial = false;
    
    /**
     * Holder idiom: the instance is built when SingleHolder is first loaded, and the JVM runs
     * class initialization only once.
     */
    static DeviceService getInstance() {
        return SingleHolder.instance;
    }
    
    private static native void nativeInit(DeviceService instanceArg);
    private static native void nativeCleanup();
    private static native void nativeOnEvent(int event, String data);
    private static native void nativeOnServiceEvent(int event, Object data);
    private static native void nativeOnDeviceInfoReceived(String name, String address);
    
    private DeviceService() {
        mConnectManager = ConnectManager.getInstance();
    }
    
    private static final class SingleHolder {
        public static final DeviceService instance = new DeviceService();
    }
    
    /**
     * Created in init with no looper argument, so it runs on the looper of the thread that called
     * init; each message carries the address in obj and connects directly.
     */
    private static final class ConnectHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            getInstance().connectObdDevice((String)msg.obj, true);
        }
    }
    
    /**
     * Same as init(context, true), so the service controls the adapter itself.
     */
    public void init(Context context) {
        getInstance().init(context, true);
    }

    /**
     * A second call only logs; the static flag keeps one initialization until cleanup.
     */
    public void init(Context context, boolean autoControlBluetoothAdpt) {
        if (!mInited) {
            Logger.d(TAG, "Begin - init");
            mAutoControlBluetoothAdapter = autoControlBluetoothAdpt;
            mConnectHandler = new ConnectHandler();
            
            // Throws before mInited is set, so init can be called again after the permission is
            // granted.
            if (PackageManager.PERMISSION_GRANTED != context
                    .checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH)) {
                throw new RuntimeException(
                        "Missing the permission: android.permission.BLUETOOTH!");
            }
            
            if (PackageManager.PERMISSION_GRANTED == context
                    .checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN)) {
                mHasBluetoothAdminPermission = true;
            }
            
            if (mHasBluetoothAdminPermission && mAutoControlBluetoothAdapter) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null && !adapter.isEnabled()) {
                    // Records in Manager that this code turned the adapter on, so cleanup knows it
                    // may turn it off; a failed flag write is only logged and the adapter is
                    // enabled anyway.
                    Manager manager = Manager.getInstance();
                    if (!manager.setAdapterEnabledFlag(true)) {
                        Logger.w(TAG, "[init] Set adapter flag failed!");
                    }
                    else {
                        Logger.d(TAG,
                                "[init] Set adapter flag successfully!");
                    }
                    
                    Logger.e(TAG, "Enable adapter!");
                    adapter.enable();
                }
            }
            
            mConnectManager.init(context, new ConnectManager.Listener() {

                @Override
                public void onEvent(int what, Object data, Object extra) {

                    Log.i(TAG,
                            "whw mConnectManager.init  event == "
                                    + what);
                    // Codes from ConnectManager. An unknown code throws.
                    switch (what) {
                    case ConnectManager.Event.scanStatred:
                        Logger.d(TAG,
                                "ConnectManager.Event.scanStatred");
                        break;
                    case ConnectManager.Event.scanFinished:
                        Logger.d(TAG,
                                "ConnectManager.Event.scanFinished");
                        nativeOnEvent(Event.scanDeviceFinished,
                                null);
                        break;
                    case ConnectManager.Event.scanFailed:
                        Logger.d(TAG,
                                "ConnectManager.Event.scanFailed");
                        nativeOnEvent(Event.scanDeviceFailed, null);
                        break;
                    case ConnectManager.Event.found:
                        Logger.d(TAG,
                                "ConnectManager.Event.found");
                        // data may be null when the link is the serial port.
                        BluetoothDevice device = (BluetoothDevice) data;

                        Log.i(TAG,
                                "BluetoothBLE.Event.found"

                                + "  nativeOnDeviceInfoReceived == ");

                         // The serial port finds no device: it reports SerialPortManager.testAddress.
                         nativeOnDeviceInfoReceived(device != null ? device.getName() : SerialPortManager.testAddress,
                                 device != null ? device.getAddress() : SerialPortManager.testAddress);

                        break;
                    case ConnectManager.Event.connectFailed:
                        // For connectFailed the payload is an ErrorInfo, and only its data field,
                        // cast to String, reaches native code.
                        ConnectManager.ErrorInfo info = (ConnectManager.ErrorInfo) data;
                        nativeOnEvent(Event.connecteFailed,
                                (String) info.data);
                        break;
                    case ConnectManager.Event.disconnected:
                        String address = (String) data;
                        nativeOnEvent(Event.disconnect, address);
                        break;
                    case ConnectManager.Event.connectStarted:

                        Log.i(TAG,
                                "ConnectManager.Event.connectStarted  == ");

                        nativeOnEvent(Event.connectStarted,
                                (String) data);
                        break;
                    case ConnectManager.Event.connectSucc:
                        Log.i(TAG,
                                "ConnectManager.Event.connectSucc (String) data == "
                                        + data);

                        nativeOnEvent(Event.connectSucc,
                                (String) data);
                        break;

                    default:
                        throw new RuntimeException(
                                "[ConnectManager.Listener.onEvent] UNKNOW EVENT: "
                                        + "event(" + what
                                        + "), Shouldn't reach here!");
                    }
                }
            }, null);
            
            // Native code gets the instance before mInited becomes true.
            nativeInit(SingleHolder.instance);
            mInited = true;
            Logger.d(TAG, "End - init");
        }
        else {
            Logger.e(TAG, "Has initialized somewhere!");
        }
    }
    
    /**
     * mInited is cleared first so any main-thread callback from sendEvent returns -1; the thread
     * is then stopped before the connection manager and native side are released.
     */
    public void cleanup() {
        if (mInited) {
            Logger.d(TAG, "Begin - cleanup");
            mInited = false;
            
            stopObdThread();
            
            mConnectManager.cleanup();
            
            if (mAutoControlBluetoothAdapter) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                Manager manager = Manager.getInstance();
                // The adapter is disabled only if the flag says this code enabled it and it is
                // still on; the flag is reset to false either way.
                boolean openedBySdk = manager.getAdapterEnabledFlag();
                if (!openedBySdk) {
                    Logger.w(TAG, "Get adapter flag failed!");
                }
                if (adapter != null) {
                    if (openedBySdk && adapter.isEnabled()) {
                        Logger.e(TAG, "Disable adapter!");
                        adapter.disable();
                    }
                }
                
                if (!manager.setAdapterEnabledFlag(false)) {
                    Logger.w(TAG, "[cleanup] Set adapter flag failed, opened by others!");
                }
                else {
                    Logger.d(TAG, "[cleanup] Set adapter flag successfully, opened by others!");
                }
            }
            
            nativeCleanup();
            Logger.d(TAG, "End - cleanup");
        }
        else {
            Logger.e(TAG, "[cleanup] -> Uninitialized!");
        }
    }
    
    /**
     * Called by native code for each connection: starts a new reading thread for a real device.
     */
    private void startObdThread() {
        // Always uses the realDevice type, and the new thread is stored where stopObdThread finds
        // it.
        mObdThread = new DeviceThread(Manager.DeviceType.realDevice);
        mObdThread.start();
    }
    
    /**
     * Called by native code and by cleanup on the main thread. The reading thread may be waiting
     * for the main thread in NativeEnv.runInMainThread, and its sleeps swallow an interrupt, so it
     * is interrupted until it ends.
     */
    private void stopObdThread() {
        // Each pass interrupts and waits up to 50 ms, and the loop ends only when the thread is
        // dead; the reference is then cleared.
        if (mObdThread != null) {
            mObdThread.needStop();
            while (mObdThread.isAlive()) {
                mObdThread.interrupt();
                try {
                    mObdThread.join(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mObdThread = null;
        }
    }
    
    /**
     * Passes the event to NativeEnv.runInMainThread and returns what that call returns; mInited is
     * checked inside the callback, so a cleanup that has already begun turns the send into -1.
     */
    int sendEvent(final ServiceEvent event) {
        return NativeEnv.runInMainThread(new NativeEnv.RunInMainThread() {
            @Override
            public int onRun(Object data) {
                if (!mInited) {
                    return OBD_CLEANUPED_FLAG;
                }
                ServiceEvent serviceEvent = (ServiceEvent) data;
                nativeOnServiceEvent(serviceEvent.event, serviceEvent.data);
                return 0;
            }
        }, event);
    }

    boolean isAdapterEnabled() {
        return ConnectManager.getInstance().adapterIsEnabled();
    }
    
    /**
     * Enabling sets the Manager flag first so cleanup later turns the adapter back off; disabling
     * leaves the flag untouched.
     */
    boolean enableAdapter(boolean enable) {
        if (enable) {
            Manager manager = Manager.getInstance();
            manager.setAdapterEnabledFlag(true);
        }
        
        return ConnectManager.getInstance().enableAdapter(enable);
    }
    
    /**
     * If CompactObdService is running and the adapter is on, the connect is deferred by
     * CONNECT_DELAY through the handler; otherwise it runs at once.
     */
    private void connectObdDevice(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (NativeEnv.isServiceRunning(CompactObdService.class.getName())
                && adapter != null && adapter.isEnabled()) {
            connectObdDevice(address, false);
        }
        else {
            connectObdDevice(address, true);
        }
    }
    
    /**
     * Discovery is cancelled in both paths. A deferred request comes back through ConnectHandler
     * with directly true, so mInited is checked again when it actually runs.
     */
    private void connectObdDevice(String address, boolean directly) {
        Logger.d(TAG, "connectObdDevice: directly = " + directly);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        
        if (directly) {
            Logger.d(TAG, "connectObdDevice, directly");
            if (adapter != null && !adapter.isEnabled()) {
                // Records that the adapter was off, so cleanup may turn it off again.
                Manager manager = Manager.getInstance();
                manager.setAdapterEnabledFlag(true);
            }
            if(mInited) {
                mConnectManager.connect(address);
            }
            else {
                Logger.e(TAG, "[connectObdDevice] -> Uninitialized!");
            }
        }
        else {
            Logger.d(TAG, "connectObdDevice, delay");
            Message msg = mConnectHandler.obtainMessage();
            msg.what = 0;
            msg.obj = address;
            mConnectHandler.sendMessageDelayed(msg, CONNECT_DELAY);
        }
    }

    /**
     * Sets the adapter flag when the adapter is off, then starts an LE scan only if initialized;
     * results come back through the listener registered in init.
     */
    private void scanObdDeviceList() {
        Logger.d(TAG, "scanObdDeviceList");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            Manager manager = Manager.getInstance();
        manager.setAdapterEnabledFlag(true);
        }

        if(mInited) {
            mConnectManager.startLeScan();
        }
        else {
            Logger.e(TAG, "[scanObdDeviceList] -> Uninitialized!");
        }
    }

    private void cancelScanObdDeviceList() {
        Logger.d(TAG, "cancelScanObdDeviceList");
        if (mInited) {
            mConnectManager.stopLeScan();
        }
        else {
            Logger.e(TAG, "[cancelScanObdDeviceList] -> Uninitialized!");
        }

    }
    
    /**
     * The manual flag is set only after an initialized disconnect, so the reading thread reports
     * disconnectManually instead of disconnectTimeout.
     */
    private void disconnectObdDevice() {
        Logger.d(TAG, "disconnectObdDevice");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        
        if(mInited) {
            mConnectManager.disconnect();
            mDisconnectManaully = true;
        }
        else {
            Logger.e(TAG, "[disconnectObdDevice] -> Uninitialized!");
        }
    }
    
    
    /**
     * Reads until the byte 0x3E ('>'), and returns null when the service is not initialized.
     */
    String executeCommand(String atCommand) {
        Logger.d(TAG, "executeCommand");
        if(mInited) {
            return mConnectManager.sendAndReceive(atCommand, (byte)0x3E); 
        }
        else {
            Logger.e(TAG, "[executeCommand] -> Uninitialized!");
            return null;
        }
    }
    
    /**
     * Same as executeCommand but with a caller-chosen stop byte.
     */
    String executeCommandWithLimit(String atCommand,byte stopChar) {
        Logger.d(TAG, "executeCommand");
        if(mInited) {
            return mConnectManager.sendAndReceive(atCommand, stopChar); 
        }
        else {
            Logger.e(TAG, "[executeCommand] -> Uninitialized!");
            return null;
        }
    }
    
    /**
     * Sends ATI followed by a carriage return and reads until '>'; when testSerial is true it
     * first sets the static mInited, which unlocks every other method too.
     */
    public String getATIResponse() { 
        Log.d(TAG, "getATIResponse");
        if (testSerial) {
            mInited = true;
        }
        if(mInited) {
            return mConnectManager.sendAndReceive("ATI\r", (byte)0x3E); 
        }
        else {
            Log.e(TAG, "[executeCommand] -> Uninitialized!");
            return null;
        }
    }
    
    /**
     * Returns false without sending when the service is not initialized; otherwise returns
     * ConnectManager's result.
     */
    boolean sendCommandRequest(String atCommand) {
        if(mInited) {
            return mConnectManager.sendData(atCommand); 
        }
        else {
            Logger.e(TAG, "[sendCommandRequest] -> Uninitialized!");
            return false;
        }
    }
    
    /**
     * Byte-array form of sendCommandRequest, with the same uninitialized result.
     */
    boolean sendData(byte[] atCommand) {
        if(mInited) {
            return mConnectManager.sendData(atCommand); 
        }
        else {
            Logger.e(TAG, "[sendDatamandRequest] -> Uninitialized!");
            return false;
        }
    }
    
    
    /**
     * Reads until a carriage return (0x0D), and returns null when the service is not initialized.
     */
    String receiveCommandResponse() {
        if(mInited) {
            return mConnectManager.recevieData((byte)0x0D);
        }
        else {
            Logger.e(TAG, "[receiveCommandResponse] -> Uninitialized!");
            return null;
        }
    }
    
    /**
     * Returns a new random UUID string on each call.
     */
    String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Calls startLeScan without checking mInited or setting the adapter flag, and returns its
     * result.
     */
    public boolean startScan() {
        return mConnectManager.startLeScan();
    }
}
