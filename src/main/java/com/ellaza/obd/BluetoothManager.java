/*
 * Manages Bluetooth Classic discovery and a single RFCOMM serial link for the OBD layer as one
 * lazily built singleton, and reports progress to a ConnectManager.Listener. init must run first
 * on the main thread: it picks up the default adapter, checks permissions, creates the handlers
 * and registers one receiver that turns discovery broadcasts into scan events. connectDevice
 * checks the adapter and state, and may switch the adapter on and defer itself to
 * BluetoothAdapterHandler polling; otherwise it starts a thread that runs createSocket, whose
 * outcome reaches the listener as BluetoothHandler messages. sendAndReceiveData and getATIresponse
 * do blocking byte I/O one call at a time, and an I/O exception tears the link down and posts a
 * disconnected event. mConnectionState has its own lock, while the socket, streams and device are
 * guarded by MSYNCSOCKET, and cleanup unregisters the receiver and resets the fields.
 */
package com.ellaza.obd;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Lint's NewApi check is silenced for the whole class; the one version-dependent socket call in
 * createSocket is guarded by an explicit SDK_INT test instead.
 */
@SuppressLint("NewApi")
public class BluetoothManager extends ConnectManager {
	private static final String TAG = "[BluetoothManager]";
	/**
	 * Copied into enableTimeout at the end of the class, so while this stays false no
	 * TimeoutThread is started and every startCommand/endCommand bracket is skipped.
	 */
	private static final boolean TESTING = false;
	
	/**
	 * SPP-UUID
	 */
	private static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

	/*--------------------------------------------------------------------------*
	 | Class constructor & Singleton...
	 *--------------------------------------------------------------------------*/
	/**
	 * 一个专门用来初始化单例的类（不能被继承）
	 */
	private static class SingletonHolder {
		/**
		 * The JVM initializes this holder class only on the first getInstance call and runs that
		 * initialization once, so exactly one manager is built lazily without explicit locking.
		 */
		public static final BluetoothManager instance = new BluetoothManager();
	};

	/**
	 * 获取单例
	 * @return
	 */
	public static BluetoothManager getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * 构造方法
	 */
	private BluetoothManager() {
		// Field initializers run before this body, so mLogcatThread already holds a new thread
		// here; init, startScanDevices, createSocket and connectDevice replace it when it is null
		// or no longer alive, because a finished Thread cannot be started again.
		mLogcatThread.start();
	}

	/*--------------------------------------------------------------------------*
	 | Setter & Getter...
	 *--------------------------------------------------------------------------*/
	/**
	 * 设置事件监听器.
	 * @param listener - 事件监听器
	 * @param userData - 用户数据
	 */
	void setListener(ConnectManager.Listener listener, Object userData) {
		// Plain writes with no lock; the receiver and all handlers read these fields later on the
		// main thread, and the connect thread reads mListener only to decide whether to post a
		// message.
		mListener = listener;
		mUserData = userData;
	}

	/*--------------------------------------------------------------------------*
	 | Initialize & Cleanup...
	 *--------------------------------------------------------------------------*/
	@Override
	public void init(Context context, Listener listener, Object userData) {
	    // Restarts logging when an earlier cleanup stopped the thread, since cleanup calls
	    // stopRequest but leaves the field set.
	    if(null == mLogcatThread || !mLogcatThread.isAlive()) {
			mLogcatThread = new LogcatThread();
			mLogcatThread.start();
		}
		// 强制使用当前线程就是 `MAIN-THREAD`
		NativeEnv.enforceMainThread();
		
		// 初始化数据
		mHasBluetoothAdminPermission = false;
		// Both flags are reset before detection so that calling init again recomputes them instead
		// of keeping a previous session's values.
		mHasBluetoothAdapter = false;
		mContext = context;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// 获取默认本地蓝牙适配器
		if (mBluetoothAdapter != null) {
			mHasBluetoothAdapter = true;
		} else {
			Logger.w(TAG, "No *BLUETOOTH ADAPTER* found!");
		}

		// Each init replaces the list of reported MACs, so devices reported in an earlier session
		// are reported again.
		mFoundedDeviceMacs = new ArrayList<String>();

		// 检查权限,获取默认本地蓝牙适配器
		// 在AndroidManifest.xml中增加权限
		// <uses-permission android:name="android.permission.BLUETOOTH_ADMIN" />
		// <uses-permission android:name="android.permission.BLUETOOTH" />
		if (PackageManager.PERMISSION_GRANTED != mContext.checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH)) {
			// 缺少最基本的权限直接抛出异常
			throw new RuntimeException("Missing the permission: android.permission.BLUETOOTH!");
		} else {
			// BLUETOOTH is mandatory (its absence throws above), while BLUETOOTH_ADMIN only gates
			// automatic enabling in startScanDevices, connectDevice, enableAdapter and
			// resetAdapterToLastStatus; mInitializeState records whether the adapter was on at
			// init so resetAdapterToLastStatus can restore it, and it stays false without the
			// admin permission.
			if (PackageManager.PERMISSION_GRANTED == mContext.checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH_ADMIN)) {
				mHasBluetoothAdminPermission = true;
				if (mHasBluetoothAdapter) {
					mInitializeState = mBluetoothAdapter.isEnabled();
					Logger.e(TAG, "Current *BLUETOOTH ADAPTER* is enabled: " + mInitializeState);
				}
			} else {
				Logger.w(TAG, "No permission(android.permission.BLUETOOTH_ADMIN) to administrate the BLUETOOTH automatically!");
			}
		}

		// Only true when TESTING is true; otherwise mTimeoutThread stays null and the I/O methods
		// never consult it.
		if (enableTimeout) {
			mTimeoutThread = new TimeoutThread();
			mTimeoutThread.setName("OBDTimeoutThread");
			mTimeoutThread.setDaemon(true);
			mTimeoutThread.start();
		}

		// 设置监听器
		setListener(listener, userData);
		// Handle
		mHandler = new BluetoothHandler(BluetoothManager.getInstance());
		// 设置定时器
		mBluetoothAdapterHandler = new BluetoothAdapterHandler(BluetoothManager.getInstance());
		// 设置蓝牙通信超时定时器
		mBluetoothSocketTimeoutHandler = new BluetoothSocketTimeoutHandler(BluetoothManager.getInstance());

		// 事件广播接收机
		mBroadcastReceiver = new BroadcastReceiver() {
			// Delivered on the main thread because the receiver is registered without a Handler.
			// Scan state moves NONE or FINISHED to STARTED in startScanDevices, to SCANNING on
			// DISCOVERY_STARTED, and to FINISHED on DISCOVERY_FINISHED or in cancelScanDevices;
			// found devices are reported only while SCANNING.
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
					Logger.d(TAG, "### BluetoothAdapter.ACTION_DISCOVERY_STARTED ###");
					if (mListener != null) {
						Logger.d(TAG, "Before - Listener.onEvent(BluetoothManager.Event.scanStatred)");
						mListener.onEvent(Event.scanStatred, null, mUserData);
						Logger.d(TAG, "After - Listener.onEvent(BluetoothManager.Event.scanStatred)");
					} else {
						Logger.w(TAG, "[BluetoothAdapter.ACTION_DISCOVERY_STARTED] Listener is null!");
					}
					// Any discovery-started broadcast moves the state to SCANNING, and this
					// happens even when no listener is set.
					mScanningState = SCANNING_STATE_SCANNING;
				} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					Logger.d(TAG, "### BluetoothDevice.ACTION_FOUND ###");
					// 如果没有开始扫描,则不继续.
					if (mScanningState != SCANNING_STATE_SCANNING) {
						// Found results that arrive before DISCOVERY_STARTED, or after the scan
						// has finished, are dropped here.
						Logger.w(TAG, "### Not Scanning! ###");
						return;
					}
					BluetoothDevice foundedDeivce = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (foundedDeivce != null) {
						// Duplicate suppression: the MAC is recorded only after the listener has
						// been called, so when the same device is found twice during a scan only
						// the first result is reported; with no listener nothing is recorded and
						// nothing is reported.
						if (!mFoundedDeviceMacs.contains(foundedDeivce.getAddress())) {
							// 回调
							Logger.d(TAG, "Name: " + foundedDeivce.getName() + "; Address: " + foundedDeivce.getAddress());
							if (mListener != null) {
								Logger.d(TAG, "Before - Listener.onEvent(BluetoothManager.Event.deviceFound)");
								mListener.onEvent(Event.found, foundedDeivce, mUserData);
								mFoundedDeviceMacs.add(foundedDeivce.getAddress());
								Logger.d(TAG, "After - Listener.onEvent(BluetoothManager.Event.deviceFound)");
							} else {
								Logger.w(TAG, "[BluetoothDevice.ACTION_FOUND] Listener is null!");
							}
						}
					}
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					Logger.d(TAG, "### BluetoothAdapter.ACTION_DISCOVERY_FINISHED ###");
					// 如果扫描已经结束或者没有开始扫描都不继续.
					if (mScanningState == SCANNING_STATE_FINISHED || mScanningState != SCANNING_STATE_SCANNING) {
						// Only the SCANNING state passes this test; NONE, STARTED and FINISHED all
						// return here, which also drops the system broadcast that follows
						// cancelScanDevices.
						Logger.w(TAG, "Scanning has been finished or not start scanning!");
						return;
					}
					if (mListener != null) {
						Logger.d(TAG, "Before - Listener.onEvent(BluetoothManager.Event.scanFinished)");
						// The state becomes FINISHED before the callback, and the MAC list is
						// cleared after it; with no listener the state stays SCANNING and the list
						// is kept.
						mScanningState = SCANNING_STATE_FINISHED;
						mListener.onEvent(Event.scanFinished, null, mUserData);
						mFoundedDeviceMacs.clear();
						Logger.d(TAG, "After - Listener.onEvent(BluetoothManager.Event.scanFinished)");
					} else {
						Logger.w(TAG, "[BluetoothAdapter.ACTION_DISCOVERY_FINISHED] Listener is null!");
					}
				} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
					Logger.d(TAG, "### BluetoothAdapter.ACTION_STATE_CHANGED ###");
					// The adapter's on/off transitions are only logged here; resuming a deferred
					// scan or connect is done by BluetoothAdapterHandler polling, not by this
					// broadcast.
					int currentState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
					int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);
					Logger.d(TAG, "Current State: " + currentState);
					Logger.d(TAG, "Previous State: " + previousState);
					
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
					if (state == BluetoothAdapter.STATE_ON) {
						Logger.e(TAG, "BluetoothAdapter.isEnabled() = " + mBluetoothAdapter.isEnabled());
					} else if (state == BluetoothAdapter.STATE_OFF) {
						Logger.e(TAG, "BluetoothAdapter.isEnabled() = " + mBluetoothAdapter.isEnabled());
					}
				} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
					Logger.d(TAG, "### BluetoothDevice.ACTION_ACL_CONNECTED ###");
				} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
					Logger.d(TAG, "### BluetoothDevice.ACTION_ACL_DISCONNECTED ###");
				}

				// A second, independent chain: none of its actions appear in the chain above, so
				// at most one branch of the two chains runs for any broadcast.
				if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
					Logger.d(TAG, "### BluetoothAdapter.ACTION_SCAN_MODE_CHANGED ###");
					int currentState = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_NONE);
					int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE, BluetoothAdapter.SCAN_MODE_NONE);
					Logger.d(TAG, "Current Scan Mode: " + currentState);
					Logger.d(TAG, "Previous Scan Mode: " + previousState);
				} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
					Logger.d(TAG, "### BluetoothDevice.ACTION_BOND_STATE_CHANGED ###");
					int currentState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
					int previousState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
					Logger.d(TAG, "Current Bond Mode: " + currentState);
					Logger.d(TAG, "Previous Bond Mode: " + previousState);
				} else if (BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE.equals(action)) {
					Logger.d(TAG, "### BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE ###");
				} else if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(action)) {
					Logger.d(TAG, "### BluetoothAdapter.ACTION_REQUEST_ENABLE ###");
				}
			}
		};

		// 注册广播接收机并设置暗滤器
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		// One registration per action, all with the same receiver object; the single
		// unregisterReceiver call in cleanup removes every one of them.
		mContext.registerReceiver(mBroadcastReceiver, filter);
		filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		mContext.registerReceiver(mBroadcastReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mContext.registerReceiver(mBroadcastReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		mContext.registerReceiver(mBroadcastReceiver, filter);
		filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		mContext.registerReceiver(mBroadcastReceiver, filter);
		filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		mContext.registerReceiver(mBroadcastReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		mContext.registerReceiver(mBroadcastReceiver, filter);
		filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		mContext.registerReceiver(mBroadcastReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		mContext.registerReceiver(mBroadcastReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		mContext.registerReceiver(mBroadcastReceiver, filter);
	}

	/*--------------------------------------------------------------------------*
	 | BluetoothAdapter...
	 *--------------------------------------------------------------------------*/

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ellaza.obd.ConnectManager#startLeScan()
	 */
	@Override
	public boolean startLeScan() {
		// The LE-named entry point runs the classic discovery below.
		return startScanDevices();
	}

	/**
	 * 开始扫描设备
	 * 
	 * @return true - 扫描开始成功 false - 扫描开始失败
	 */
	boolean startScanDevices() {
		Logger.d(TAG, "startScanDevices");

	    if(null == mLogcatThread || !mLogcatThread.isAlive()) {
			mLogcatThread = new LogcatThread();
			mLogcatThread.start();
		}
		
		// 强制使用当前线程就是 `MAIN-THREAD`
		NativeEnv.enforceMainThread();

		// With no adapter, scanFailed is reported with a null payload and false is returned.
		if (!mHasBluetoothAdapter) {
			Logger.w(TAG, "[startScanDevices] No *BLUETOOTH ADAPTER* found!");
			if (mListener != null) {
				Logger.d(TAG, "Before - Listener.onEvent(BluetoothManager.Event.scanFailed)");
				mListener.onEvent(Event.scanFailed, null, mUserData);
				Logger.d(TAG, "After - Listener.onEvent(BluetoothManager.Event.scanFailed)");
			} else {
				Logger.w(TAG, "[startScanDevices] Listener is null!");
			}
			return false;
		}
		if (adapterIsEnabled()) {
			// 结束此适配器的所有操作,例如连接等
			if (mBluetoothAdapter.isDiscovering()) {
				// An ongoing discovery is cancelled and the MAC list is cleared, so a restarted
				// scan reports every device again.
				mBluetoothAdapter.cancelDiscovery();
			}
			mFoundedDeviceMacs.clear();
			boolean startDiscovery = mBluetoothAdapter.startDiscovery();
			// STARTED is set whatever startDiscovery returns; the receiver moves it to SCANNING
			// only when the system broadcasts DISCOVERY_STARTED.
			mScanningState = SCANNING_STATE_STARTED;
			return startDiscovery;
		} else {
			Logger.w(TAG, "[startScanDevices] Now *BLUETOOTH ADAPTER* is disenabled!");
			if (mHasBluetoothAdminPermission) {
				Logger.w(TAG, "[startScanDevices] Has permission android.permission.BLUETOOTH_ADMIN, enable automactically!");
				// true is returned although scanning starts only after the adapter turns on and the
				// handler calls startScanDevices again.
				Message msg = mBluetoothAdapterHandler.obtainMessage();
				// The handler re-checks the adapter 500 ms after enable() and keeps polling until
				// the adapter is ON, then calls this method again with the adapter enabled.
				msg.what = SHOULD_SCAN;
				mBluetoothAdapter.enable();
				mBluetoothAdapterHandler.sendMessageDelayed(msg, BluetoothAdapterHandler.BLUETOOTH_ADAPTER_STATE_DELAY);
				return true;
			} else {
				if (mListener != null) {
					Logger.d(TAG, "Before - Listener.onEvent(BluetoothManager.Event.scanFailed)");
					// Adapter off and no admin permission: scanFailed carries an adapterOff
					// ErrorInfo and no retry is scheduled.
					mListener.onEvent(Event.scanFailed, new ErrorInfo(Error.adapterOff,
							"*BLUETOOTH ADAPTER* turned off now!", null), mUserData);
					Logger.d(TAG, "After - Listener.onEvent(BluetoothManager.Event.scanFailed)");
				} else {
					Logger.w(TAG, "[startScanDevices] Listener is null!");
				}
				return false;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ellaza.obd.ConnectManager#stopLeScan()
	 */
	@Override
	public void stopLeScan() {
		// The LE-named stop runs the classic cancel below.
		cancelScanDevices();
	}

	/**
	 * 取消扫描设备
	 */
	void cancelScanDevices() {
		// 强制使用当前线程就是 `MAIN-THREAD`
		NativeEnv.enforceMainThread();
		Logger.d(TAG, "calcelScanDevices");
		if (!mHasBluetoothAdapter) {
			Logger.w(TAG, "[calcelScanDevices] No *BLUETOOTH ADAPTER* found!");
			return;
		}
		// 结束所有操作
		if (mBluetoothAdapter.isDiscovering()) {
			// scanFinished is reported here directly rather than waiting for the system broadcast;
			// because the state becomes FINISHED, the DISCOVERY_FINISHED broadcast that follows is
			// dropped by the receiver, so the listener sees scanFinished once.
			mBluetoothAdapter.cancelDiscovery();
		}
		if (mListener != null) {
			mListener.onEvent(Event.scanFinished, null, mUserData);
			mFoundedDeviceMacs.clear();
			// With no listener the state and MAC list are left unchanged, so the later system
			// broadcast is then the one that is skipped as well.
			mScanningState = SCANNING_STATE_FINISHED;
		} else {
			Logger.w(TAG, "[calcelScanDevices] Listener is null!");
		}
	}

	/*--------------------------------------------------------------------------*
	 | BluetoothDevice...
	 *--------------------------------------------------------------------------*/
	/**
	 * 设置连接状态
	 * 
	 * @param state - 连接状态
	 */
	private void setConnectionState(int state) {
		// A dedicated lock, separate from MSYNCSOCKET, because the state is read and written from
		// the main thread, the connect thread and the I/O callers.
		synchronized (mConnectionStateSyncObject) {
			mConnectionState = state;
		}
	}

	/**
	 * 返回连接状态
	 * 
	 * @return int
	 */
	protected int getConnectionState() {
		synchronized (mConnectionStateSyncObject) {
			return mConnectionState;
		}
	}

	/**
	 * 连接设备
	 * 
	 * @param address - 连接设备的物理地址
	 */
	void connectDevice(String address) {
		// A direct call is always a first attempt, so connectStarted is reported and the state is
		// reset to WAIT_START.
		connectDevice(address, false);
	}

	@Override
	public void connect(String address) {
		connectDevice(address);
	}

	/**
	 * 创建蓝牙通道
	 * 
	 * @param useReflection - 是否启用反射实现
	 * @param port - 端口号
	 * @return boolean - 是否成功
	 */
	private boolean createSocket(boolean useReflection, int port) {
		
		// While OTA_INFLUSHING is true no socket is attempted; the connect thread then reports
		// connectFailed through failedToConnect(String).
		if (OTA_INFLUSHING) {
			return false;
		}
		
	    if(null == mLogcatThread || !mLogcatThread.isAlive()) {
			mLogcatThread = new LogcatThread();
			mLogcatThread.start();
		}
		
		boolean connectSuccessful = false;

		// The SPP-UUID path creates a socket only when the state is WAIT_START and moves it to
		// CONNECTING; the reflective path opens the given RFCOMM channel without checking or
		// changing the state.
		if (!useReflection) {
			// 开始连接ClientSocket
			try {
				synchronized (MSYNCSOCKET) {
					// In any other state no new socket is created, and the code below proceeds
					// with whatever mBluetoothSocket holds.
					if (CONNECTION_STATE_WAIT_START == getConnectionState()) {
						setConnectionState(CONNECTION_STATE_CONNECTING);
						// Create an insecure RFCOMM socket on API 10 and above
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
							Logger.d(TAG, "Use createInsecureRfcommSocketToServiceRecord, SDK_INT: " + Build.VERSION.SDK_INT);
							mBluetoothSocket = mBluetoothDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString(SPP_UUID));
						} else { // Create an RFCOMM socket for API older
									// than VERSION 10
							Logger.d(TAG, "Use createRfcommSocketToServiceRecord, SDK_INT: " + Build.VERSION.SDK_INT);
							mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString(SPP_UUID));
						}
					} else {
						Logger.w(TAG, "[BluetoothAdapterHandler] State is incorrect, need CONNECTION_STATE_WAIT_START(" + CONNECTION_STATE_WAIT_START + "), current: " + getConnectionState());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 反射
			try {
				// createRfcommSocket(int) is looked up by name, and any lookup or invocation
				// failure leaves mBluetoothSocket as it was.
				Method m = mBluetoothDevice.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
				mBluetoothSocket = (BluetoothSocket) m.invoke(mBluetoothDevice, port);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mBluetoothSocket != null) {
			try {
				// 这个可能会抛出一个Exception.
				Logger.d(TAG, "Before - connectDevice BluetoothSocke.connect()");
				// connect() blocks until the link is up or throws, which is why this runs on the
				// dedicated connect thread started by connectDevice.
				mBluetoothSocket.connect();
				Logger.d(TAG, "After - connectDevice BluetoothSocke.connect()");
				if (useReflection) {
					Logger.e(TAG, "Connect " + mBluetoothDevice.getAddress() + " succeed use port " + port);
				} else {
					Logger.e(TAG, "COnnect " + mBluetoothDevice.getAddress() + " succeed use UUID");
				}
				// The streams, the success message and the CONNECTED state are published together
				// under MSYNCSOCKET, so the I/O methods never see CONNECTED while the streams are
				// unset.
				synchronized (MSYNCSOCKET) {
					// 这个可能会抛出一个Exception.
					mInputStream = mBluetoothSocket.getInputStream();
					mOutputStream = mBluetoothSocket.getOutputStream();

					if (mListener != null) {
						// 回调`连接成功`消息.
						Message msg = mHandler.obtainMessage();
						// Sending connectSucc through mHandler delivers the connected event on the
						// looper thread that ran init, not on this connect thread.
						msg.what = Event.connectSucc;
						// The device address becomes the connectSucc payload that BluetoothHandler
						// passes to the listener.
						msg.obj = mBluetoothDevice.getAddress();
						msg.sendToTarget();
					} else {
						Logger.w(TAG, "[createSocket] Listener is null!");
					}

					setConnectionState(CONNECTION_STATE_CONNECTED);

					connectSuccessful = true;
				}

			} catch (Exception e) {
				// 连接或获取输入/输出流时抛出了异常
				e.printStackTrace();
				// A failure in connect() or in getting either stream counts as a failed
				// connection.
				Logger.e(TAG, "jdoe Error on connect the blue-tooth socket!");
				// 没有得到输入/输出流不认为是连接成功了!
				connectSuccessful = false;
			}
		} else {
			Logger.e(TAG, "Error on creating the blue-tooth socket!");
		}

		Logger.e(TAG, "[createSocket] Use Reflection: " + useReflection + "; " + "Successfully: " + connectSuccessful);

		// On failure the socket and streams are closed and the device is forgotten; the caller
		// then reports connectFailed.
		synchronized (MSYNCSOCKET) {
			// 连接失败则清理
			if (!connectSuccessful) {
				Logger.w(TAG, "createSocket : closeSocket-jdoe Error on close the socket!");
				closeSocket();
				mBluetoothDevice = null;
			}
		}

		return connectSuccessful;
	}

	/**
	 * Closes the output stream, the input stream and then the socket, nulling each field even when
	 * close throws; every caller in this class holds MSYNCSOCKET while calling it.
	 */
	private void closeSocket() {

		if (null != mOutputStream) {
			try {
				mOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mOutputStream = null;
		} else {
			Logger.w(TAG, "[closeSocket] mOutputStream is null!");
		}

		if (null != mInputStream) {
			try {
				mInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mInputStream = null;
		} else {
			Logger.w(TAG, "[closeSocket] mInputStream is null!");
		}

		if (null != mBluetoothSocket) {
			try {
				mBluetoothSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
				Logger.w(TAG, "[closeSocket] Error on close the socket!");
			}
			mBluetoothSocket = null;
		}
		
	}

	/**
	 * Called from the connect thread. It sets DISCONNECTED and posts connectFailed with
	 * createConnectionFailed, so the listener runs on the handler's thread.
	 */
	private void failedToConnect(String address) {
		// DISCONNECTED is set before the message is posted, so by the time the listener hears
		// connectFailed the I/O methods already refuse to run.
		setConnectionState(CONNECTION_STATE_DISCONNECTED);

		if (mListener != null) {
			// 回调`连接失败`消息.
			Logger.d(TAG, "Before - Send BluetoothManager.Event.connectFailed to MAIN-THREAD!");
			Message msg = mHandler.obtainMessage();
			msg.what = Event.connectFailed;
			msg.obj = new ErrorInfo(Error.createConnectionFailed, "Error on creating the connection to " + address, address);
			msg.sendToTarget();
			Logger.d(TAG, "End - Send BluetoothManager.Event.connectFailed to MAIN-THREAD!");
		} else {
			Logger.w(TAG, "[failedToConnect] Listener is null!");
		}
	}

	/**
	 * Calls the listener synchronously on the current thread and leaves the connection state
	 * unchanged; connectDevice uses it for failures detected before the connect thread starts.
	 */
	private void failedToConnect(ErrorInfo error) {
		if (mListener != null) {
			Logger.d(TAG, "[failedToConnect] Before - Listener.onEvent(BluetoothManager.Event.connectFailed)");
			mListener.onEvent(Event.connectFailed, error, mUserData);
			Logger.d(TAG, "[failedToConnect] After - Listener.onEvent(BluetoothManager.Event.connectFailed)");
		} else {
			Logger.w(TAG, "[startAndFailedToConnect] Listener is null!");
		}
	}

	/**
	 * 连接设备
	 * 
	 * @param tryAddress - 连接设备的物理地址
	 * @param isAdapterReady - 是否已准备就绪
	 */
	void connectDevice(String tryAddress, boolean isAdapterReady) {
		
		// While OTA_INFLUSHING is true the request is dropped silently, with no events.
		if (OTA_INFLUSHING) {
			return;
		}
		
	    if(null == mLogcatThread || !mLogcatThread.isAlive()) {
			mLogcatThread = new LogcatThread();
			mLogcatThread.start();
		}
		
		// 强制使用当前线程就是 `MAIN-THREAD`
		NativeEnv.enforceMainThread();
		Logger.d(TAG, "connectDevice, address: " + tryAddress);

		// 添加对再次连接的支持.
		if (mBluetoothDevice != null) {
			// Reconnecting first tears down the current link; disconnectDevice only acts when a
			// socket exists and the state is not DISCONNECTED.
			disconnectDevice();
		}

		// 连接前停止扫描
		if (mHasBluetoothAdapter && mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}

		Logger.d(TAG, "[connectDevice] connectStarted");
		// The first call sets WAIT_START and reports connectStarted. createSocket and the adapter
		// handler both require WAIT_START before they proceed.
		if (!isAdapterReady) {
			// WAIT_START is the gate: createSocket, the SHOULD_CONNECT handler and the check below
			// all require it before proceeding.
			setConnectionState(CONNECTION_STATE_WAIT_START);

			if (mListener != null) {
				mListener.onEvent(Event.connectStarted, tryAddress, mUserData);
			} else {
				Logger.w(TAG, "[connectDevice] Listener is null!");
			}

			if (!mHasBluetoothAdapter) {
				Logger.w(TAG, "[connectDevice] No *BLUETOOTH ADAPTER* found!");
				failedToConnect(new ErrorInfo(Error.noAdapter, "No *BLUETOOTH ADAPTER* found!", tryAddress));
				return;
			}
		}

		Logger.w(TAG, "[connectDevice] mBluetoothAdapter.getState():" + mBluetoothAdapter.getState());

		// Any state other than ON, including TURNING_ON, defers the connect.
		if (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
			Logger.w(TAG, "[connectDevice] No *BLUETOOTH ADAPTER* is enabled!");
			if (mHasBluetoothAdminPermission) {
				Logger.w(TAG, "[connectDevice] Has permission android.permission.BLUETOOTH_ADMIN, enable automactically!");

				// 记下待连接的地址，适配器打开后再连接
				mPendingMacAddress = tryAddress;

				// The address is kept in mPendingMacAddress, and SHOULD_CONNECT is
				// posted. The handler retries every 500 ms and resumes the connect once the
				// adapter is ON.
				Message msg = mBluetoothAdapterHandler.obtainMessage();
				msg.what = SHOULD_CONNECT;
				if (mBluetoothAdapter.enable()) {
					Logger.w(TAG, "[connectDevice] mBluetoothAdapter.enable() true");
				} else {
					Logger.w(TAG, "[connectDevice] mBluetoothAdapter.enable() false");
				}
				mBluetoothAdapterHandler.sendMessageDelayed(msg, BluetoothAdapterHandler.BLUETOOTH_ADAPTER_STATE_DELAY);
				return;
			} else {
				if (mListener != null) {
					// Without admin permission an adapterOff error is reported synchronously and
					// the state stays WAIT_START.
					failedToConnect(new ErrorInfo(Error.adapterOff, "*BLUETOOTH ADAPTER* turned off now!", tryAddress));
				} else {
					Logger.w(TAG, "[connectDevice] Listener is null!");
				}
				return;
			}
		}

		// Reached both on a first attempt and when the handler resumes one; anything other than
		// WAIT_START means the attempt was overtaken, so hasBeenDisconnected is reported.
		if (getConnectionState() != CONNECTION_STATE_WAIT_START) {
			if (mListener != null) {
				failedToConnect(new ErrorInfo(Error.hasBeenDisconnected, "Connection has been disconnected!", tryAddress));
			} else {
				Logger.w(TAG, "[connectDevice] Listener is null!");
			}
			return;
		}

		// 传入的MAC地址合法性检验
		if (!BluetoothAdapter.checkBluetoothAddress(tryAddress)) {
			Logger.w(TAG, "IllegalArguments: " + tryAddress + "is not a valid Bluetooth address!");
			failedToConnect(new ErrorInfo(Error.invalidDeviceAddress, "IllegalArguments: " + tryAddress + "is not a valid Bluetooth address!", tryAddress));
			return;
		}

		Logger.d(TAG, "Device Address: " + tryAddress);
		// 获得tryAddress的蓝牙设备
		synchronized (MSYNCSOCKET) {
			// Published under MSYNCSOCKET because createSocket and the I/O error paths read and
			// clear mBluetoothDevice under the same lock.
			mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(tryAddress);
		}

		if (mBluetoothDevice == null) {
			Logger.w(TAG, "Remote device is not existent, address: " + tryAddress);
			failedToConnect(new ErrorInfo(Error.remoteDeviceNotExist, "Remote device is not existent, address: " + tryAddress, tryAddress));
			return;
		} else {
			// The blocking connect runs on its own thread so the main thread returns at once;
			// tryAddress is captured for the failure report.
			mConnectThread = new Thread(new Runnable() {
				public void run() {
					Logger.d(TAG, "Begin connecting, address: " + tryAddress);

					boolean isSuccessful = false;

					// isSuccessful starts false, so the SPP-UUID attempt always runs and is the
					// only attempt made here.
					if (!isSuccessful) {
						// 使用*SPP-UUID连接*
						isSuccessful = createSocket(false, 0);
					}

					if (!isSuccessful) {
						// The String variant sets DISCONNECTED and posts connectFailed to the
						// handler thread instead of calling the listener from this thread.
						failedToConnect(tryAddress);
					}
				}
			});

			mConnectThread.setName("BluetoothSocket");
			mConnectThread.start();
		}
	}

	/**
	 * Synchronized on the manager, so this and getATIresponse run one command at a time. It
	 * returns null when not connected or on an I/O error, "" when terminateChar is 0 (write only),
	 * and otherwise the bytes read up to the terminator.
	 */
	private synchronized String sendAndReceiveData(byte[] sendMsg, byte terminateChar) {
		String recivedMsg = null;

		try {
			if (getConnectionState() == CONNECTION_STATE_CONNECTED) {
				StringBuilder recivedMsgBuffer = new StringBuilder();

				int i = 0;

				char ch;

				// With timeouts enabled, the exchange is bracketed by startCommand and endCommand
				// so the watchdog can disconnect a command that hangs.
				if (enableTimeout) {
					if (mTimeoutThread == null) {
						Logger.e(TAG, "sendAndReceiveData TimeoutThread is null!");
						return recivedMsg;
					}
					mTimeoutThread.startCommand();
				}

				if (sendMsg != null) {
					Logger.d(TAG, "[sendAndReceiveData] Before - write msg: " + new String(sendMsg));
					// 这个可能会抛出一个Exception.
					mOutputStream.write(sendMsg);
					mOutputStream.flush();

					Logger.d(TAG, "[sendAndReceiveData] After - write msg.");
				}

				// Reads one byte at a time and maps each byte to one char. For example, with
				// terminateChar '>' and incoming bytes "41 0C\r>", the loop returns "41 0C\r" and
				// sendAndReceive trims it to "41 0C".
				if (terminateChar != 0) {

					Logger.d(TAG, "[sendAndReceiveData] Before - read msg.");
					// 这个可能会抛出一个Exception.
					byte b;
					i = mInputStream.read();
					b = (byte) i;
					ch = (char) b;

					// 读到结束字符或流结束为止
					while (i > 0) {
						// The terminator is consumed but not included in the result.
						if (b == terminateChar) {
							break;
						}

						recivedMsgBuffer.append(ch);
						
						// read() returns -1 at end of stream; the loop test i > 0 also stops on a
						// 0 byte, leaving the text gathered so far.
						i = mInputStream.read();
						b = (byte) i;
						ch = (char) b;
					}
					
					// 总是可以得到接收的消息,如果一切正常的话,它不可能为null.
					recivedMsg = recivedMsgBuffer.toString();

					Logger.d(TAG, "[sendAndReceiveData] After - read msg: " + recivedMsg);
					if (sendMsg != null) {
						Logger.d(TAG, "CMD: " + new String(sendMsg) + "RESULT: " + recivedMsg );
					}
				} else {
					// A send-only call returns "" rather than null, which is how sendData reports
					// success.
					recivedMsg = "";
				}
				
                if (enableTimeout) {
                	mTimeoutThread.endCommand();
                }
                return recivedMsg;
			} else {
				// A state other than CONNECTED returns null here without posting any disconnected
				// event.
				Logger.e(TAG, "[sendAndReceiveData] InputStream or OutputStream is null!");
				if (getConnectionState() != CONNECTION_STATE_CONNECTED) {
					Logger.e(TAG, "[sendAndReceiveData] CONNECTION STATE: " + getConnectionState());
					return recivedMsg;
				}
			}
		} catch (Exception e) {
			// Any exception from write, flush or read closes the socket and streams and forgets
			// the device under MSYNCSOCKET.
			synchronized (MSYNCSOCKET) {
				e.printStackTrace();
				Logger.w(TAG, "[sendAndReceiveData] closeSocket-Error on sending or receiving data!");

				closeSocket();
				
				mBluetoothDevice = null;
			}
		}

		// 连接状态与非CONNECTION_STATE_DISCONNECTED才发送
		if (getConnectionState() != CONNECTION_STATE_DISCONNECTED) {
			// This is reached only after the catch above has run, because every other path has
			// already returned. The state check keeps the disconnected message from going
			// out twice when disconnectDevice has already set DISCONNECTED.
			setConnectionState(CONNECTION_STATE_DISCONNECTED);
			// The disconnected event goes through mHandler, so the listener runs on the handler's
			// thread rather than on the caller's.
			if (mListener != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = Event.disconnected;
				msg.obj = null;
				msg.sendToTarget();
				Logger.w(TAG, "Send message `disconnected`!");
			} else {
				Logger.w(TAG, "[sendAndReceiveData] Listener is null!");
			}
		}
		return recivedMsg;
	}
	
	
	//只获取ATI的返回值 
	synchronized String getATIresponse(byte[] sendMsg, byte terminateChar) {
		String recivedMsg = null;
		int i = 0;

		try {
			if (getConnectionState() == CONNECTION_STATE_CONNECTED) {
				StringBuilder recivedMsgBuffer = new StringBuilder();

				if (enableTimeout) {
					if (mTimeoutThread == null) {
						Logger.e(TAG, "sendAndReceiveData TimeoutThread is null!");
						return recivedMsg;
					}
					mTimeoutThread.startCommand();
				}

				if (sendMsg != null) {
					Logger.d(TAG, "[sendAndReceiveData] Before - write msg: " + new String(sendMsg));
					// 这个可能会抛出一个Exception.
					mOutputStream.write(sendMsg);
					mOutputStream.flush();

					Logger.d(TAG, "[sendAndReceiveData] After - write msg.");
				}

				if (terminateChar != 0) {

					Logger.d(TAG, "[sendAndReceiveData] Before - read msg.");
					// 这个可能会抛出一个Exception.
					
					byte b;
					i = mInputStream.read();
					
					b = (byte) i;
					char ch = (char) b;
					
					// 读到结束字符、流结束或ATI应答标识为止
					while (i > 0) {
                       
						if (b == terminateChar) {
							break;
						}
						
						recivedMsgBuffer.append(ch);									
						// The buffer is rebuilt as a String after every byte so the marker test
						// sees all the text read so far.
						recivedMsg = recivedMsgBuffer.toString();
						
						if (recivedMsg.contains("MAPBAR4\r") || recivedMsg.contains("BLV3.0\r")) {
							break;
						}
                       
						i = mInputStream.read();
						
						b = (byte) i;
						ch = (char) b;
					}
					
					// 总是可以得到接收的消息,如果一切正常的话,它不可能为null.
					recivedMsg = recivedMsgBuffer.toString();

					Logger.d(TAG, "[sendAndReceiveData] After - read msg: " + recivedMsg);
					if (sendMsg != null) {
						Logger.d(TAG, "CMD: " + new String(sendMsg) + "RESULT: " + recivedMsg );
					}

				} else {
					recivedMsg = "";
				}
				
                if (enableTimeout) {
                	mTimeoutThread.endCommand();
                }
                return recivedMsg;
			} else {
				Logger.e(TAG, "[sendAndReceiveData] InputStream or OutputStream is null!");
				if (getConnectionState() != CONNECTION_STATE_CONNECTED) {
					Logger.e(TAG, "[sendAndReceiveData] CONNECTION STATE: " + getConnectionState());
					return recivedMsg;
				}
			}
		} catch (Exception e) {
			synchronized (MSYNCSOCKET) {
				// This error path closes only the socket and nulls it; unlike sendAndReceiveData
				// it leaves mInputStream and mOutputStream set.
				if (mBluetoothSocket != null) {
					try {
						mBluetoothSocket.close();
						mBluetoothSocket = null;
					} catch (IOException e1) {
						e1.printStackTrace();
						Logger.w(TAG, "[sendAndReceiveData] Error on close the socket!");
					}
				}
				mBluetoothDevice = null;
			}
			e.printStackTrace();
			Logger.w(TAG, "[sendAndReceiveData] Error on sending or receiving data!");
		}

		// 连接状态与非CONNECTION_STATE_DISCONNECTED才发送
		if (getConnectionState() != CONNECTION_STATE_DISCONNECTED) {
			// As in sendAndReceiveData, the disconnected event is posted only when the state was
			// not already DISCONNECTED.
			setConnectionState(CONNECTION_STATE_DISCONNECTED);
			if (mListener != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = Event.disconnected;
				msg.obj = null;
				msg.sendToTarget();
				Logger.w(TAG, "Send message `disconnected`!");
			} else {
				Logger.w(TAG, "[sendAndReceiveData] Listener is null!");
			}
		}
		
		return recivedMsg;
	}
	
	@Override
	public boolean sendData(String message) {
		Logger.d(TAG, "[sendData] Send message: " + message);
		// A terminator of 0 means no read, so the result is true exactly when the write and flush
		// completed while connected.
		return sendAndReceiveData(message.getBytes(), (byte) 0) != null;
	}

	@Override
	public boolean sendData(byte[] sendMsg) {
		Logger.d(TAG, "[sendData] Send byte: " + sendMsg);
		// Logging a byte array prints its identity, not its contents.
		return sendAndReceiveData(sendMsg, (byte) 0) != null;
	}

	@Override
	public String recevieData(byte endChar) {
		//这里发送的数据传入的是null
		String message = sendAndReceiveData(null, endChar);
		Logger.d(TAG, "[recevieData] Received message: " + message);
		// trim removes surrounding whitespace, including a trailing carriage return, and null is
		// passed through unchanged.
		if (message != null) {
			message = message.trim();
		}
		return message;
	}

	@Override
	public String sendAndReceive(String sendData, byte endChar) {
		Logger.d(TAG, "[sendAndReceive] Send message: " + sendData);
		// The string is sent with the platform default charset, and the reply is trimmed like
		// recevieData's.
		String recevieData = sendAndReceiveData(sendData.getBytes(), endChar);
		Logger.d(TAG, "[sendAndReceive] Received message: " + recevieData);
		if (recevieData != null) {
			recevieData = recevieData.trim();
		}
		return recevieData;
	}

	/**
	 * Used by TimeoutThread: the empty message makes BluetoothSocketTimeoutHandler call
	 * disconnectDevice on the thread that ran init, where enforceMainThread holds.
	 */
	private void disconnectDeviceInMainThread() {
		if (mBluetoothSocketTimeoutHandler != null) {
			mBluetoothSocketTimeoutHandler.sendEmptyMessage(0);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ellaza.obd.ConnectManager#disconnect()
	 */
	@Override
	public void disconnect() {
		// Public entry point for the main-thread teardown below.
		disconnectDevice();
	}

	/**
	 * 断开设备连接.只有设备已经连接了才可断开设备.
	 */
	void disconnectDevice() {
		// 强制使用当前线程就是 `MAIN-THREAD`
		NativeEnv.enforceMainThread();

		Logger.d(TAG, "disconnectDevice");
		// With no adapter nothing is torn down and no event is sent.
		if (!mHasBluetoothAdapter) {
			Logger.w(TAG, "[disconnectDevice] No *BLUETOOTH ADAPTER* found!");
			return;
		}
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		// 只有未断开且mBluetoothSocket不为null时才断开
		if (getConnectionState() != CONNECTION_STATE_DISCONNECTED && mBluetoothSocket != null) {

			// Only a connection that is not DISCONNECTED and still has a socket is torn down. The
			// address is read before mBluetoothDevice is cleared, and the listener gets disconnected
			// outside the lock.
			String address = null;

			synchronized (MSYNCSOCKET) {
				Logger.e(TAG, "[disconnectDevice] closeSocket-jdoe Device is  close!");

				closeSocket();

				// The address is read before mBluetoothDevice is cleared, so the event below can
				// carry it.
				address = mBluetoothDevice.getAddress();

				mBluetoothDevice = null;

				// DISCONNECTED is set inside the lock so the I/O error paths, which check the
				// state, do not post a second disconnected event.
				setConnectionState(CONNECTION_STATE_DISCONNECTED);
			}

			// The listener is called directly on the main thread with the address, unlike the
			// handler-posted disconnected event from the I/O methods, whose payload is null.
			if (mListener != null) {
				mListener.onEvent(Event.disconnected, address, mUserData);
			} else {
				Logger.w(TAG, "[disconnectDevice] Listener is null!");
			}
		} else {
			// Covers a link that is already DISCONNECTED, or one still waiting or connecting with
			// no socket yet; neither is torn down.
			Logger.w(TAG, "Don't connected! Connection State: " + getConnectionState());
		}
	}

	/**
	 * 检查设备是否拥有蓝牙适配器
	 * 
	 * @return boolean - 是否拥有蓝牙适配器
	 */
	boolean hasAdapter() {
		// Set by init and reset by cleanup, so false before init as well as when no adapter
		// exists.
		return mHasBluetoothAdapter;
	}

	/**
	 * 是否有修改蓝牙适配器状态的权限
	 * 
	 * @return boolean - 是否有修改蓝牙适配器状态的权限
	 */
	boolean hasAdminPermission() {
		return mHasBluetoothAdminPermission;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ellaza.obd.ConnectManager#adapterIsEnabled()
	 */
	@Override
	public boolean adapterIsEnabled() {
		// Reads the adapter live; with no adapter it reports false.
		if (mHasBluetoothAdapter) {
			return mBluetoothAdapter.isEnabled();
		} else {
			Logger.w(TAG, "[adapterIsEnabled] No *BLUETOOTH ADAPTER* found!");
		}

		return false;
	}

	/**
	 * 重新读取蓝牙适配器的状态到BluetoothManager变量中
	 * 
	 * @return boolean - 是否成功
	 */
	boolean reInitAdapterState() {
		// Re-records the adapter's current on/off state as the state that resetAdapterToLastStatus
		// will restore.
		if (mHasBluetoothAdapter) {
			mInitializeState = mBluetoothAdapter.isEnabled();
			return true;
		}
		return false;
	}

	/**
	 * 返回蓝牙适配器到上一次使用时的状态
	 * 
	 * @return boolean - 是否成功
	 */
	boolean resetAdapterToLastStatus() {
		// 强制使用当前线程就是 `MAIN-THREAD`
		NativeEnv.enforceMainThread();

		// 检查是否存在蓝牙适配器
		if (!mHasBluetoothAdapter) {
			Logger.w(TAG, "[resetAdapterToLastStatus] No *BLUETOOTH ADAPTER* found!");
			return false;
		}

		// 检查管理权限
		if (!mHasBluetoothAdminPermission) {
			Logger.w(TAG, "[resetAdapterToLastStatus] No permission(android.permission.BLUETOOTH_ADMIN) to administrate the BLUETOOTH automatically！");
			return false;
		}

		// 如果前后2个状态不相等则进行状态修改,否则状态相等则直接返回
		if (mBluetoothAdapter.isEnabled() != mInitializeState) {
			if (!mInitializeState) {
				// 关闭蓝牙适配器
				mBluetoothAdapter.disable();
			} else {
				// 启用蓝牙适配器
				mBluetoothAdapter.enable();
			}
		}

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ellaza.obd.ConnectManager#enableAdapter(boolean)
	 */
	@Override
	public boolean enableAdapter(boolean enabled) {
		// 强制使用当前线程就是 `MAIN-THREAD`
		NativeEnv.enforceMainThread();

		// 检查是否存在蓝牙适配器
		if (!mHasBluetoothAdapter) {
			Logger.w(TAG, "[enableAdapter] No *BLUETOOTH ADAPTER* found!");
			return false;
		}

		// 检查管理权限
		if (!mHasBluetoothAdminPermission) {
			Logger.w(TAG, "[enableAdapter] No permission(android.permission.BLUETOOTH_ADMIN) to administrate the BLUETOOTH automatically！");
			return false;
		}

		// 设置适配器状态
		if (enabled) {
			// 当前蓝牙适配器必须是OFF状态才有效！
			if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
				Logger.d(TAG, "[enableAdapter] Enable the Bluetooth adapter!");
				// 启用蓝牙适配器
				return mBluetoothAdapter.enable();
			}
			Logger.d(TAG, "[enableAdapter] Status of adapter: " + mBluetoothAdapter.getState());
		} else {
			Logger.d(TAG, "[enableAdapter] Disable the Bluetooth adapter!");
			// 关闭蓝牙适配器
			return mBluetoothAdapter.disable();
		}

		return false;
	}

	@Override
	public void cleanup() {
		// Cancel bluetooth broadcast receiver.
		if (null != mContext) {
			// mContext is nulled at the end of cleanup, so a second cleanup skips the unregister
			// instead of unregistering a receiver that is no longer registered.
			mContext.unregisterReceiver(mBroadcastReceiver);
		}

		// The link is torn down while the listener is still set, so the listener still receives
		// disconnected.
		if (mBluetoothDevice != null) {
			// 断开设备
			disconnectDevice();
		}

		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.cancelDiscovery();
			}
			// The recorded initial state is only logged here; the adapter is not switched back.
			if (mHasBluetoothAdminPermission)
				Logger.e(TAG, "Initialized *BLUETOOTH ADAPTER* state: " + (mInitializeState ? "enable" : "disable"));
		}

		if (enableTimeout) {
			try {
				if (mTimeoutThread != null) {
					// cancel interrupts the watchdog's wait so its loop sees mNeedStop and exits.
					mTimeoutThread.cancel();
					mTimeoutThread = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 结束日志输出线程.
		if (mLogcatThread != null) {
			if (mLogcatThread.isAlive()) {
				// The thread object is kept; the next init or scan starts a new one because this
				// one will no longer be alive.
				mLogcatThread.stopRequest();
			}
		}

		// 清理所有变量.
		if (null != mFoundedDeviceMacs) {
			mFoundedDeviceMacs.clear();
		}
		// After this the context, adapter and MAC list are null, so init must run again before
		// scanning or connecting.
		mFoundedDeviceMacs = null;
		mContext = null;
		mBluetoothAdapter = null;
		mInitializeState = false;
		mHasBluetoothAdapter = false;
		mHasBluetoothAdminPermission = false;
		mBroadcastReceiver = null;
		mListener = null;
		mUserData = null;
		mPendingMacAddress = null;
	}

	/*--------------------------------------------------------------------------*
	 | Fields
	 *--------------------------------------------------------------------------*/
	
	/**
	 * Context上下文
	 */
	private Context mContext = null;
	/**
	 * 蓝牙适配器
	 */
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * 蓝牙设备
	 */
	private BluetoothDevice mBluetoothDevice = null;
	/**
	 * 输入流
	 */
	private InputStream mInputStream = null;
	/**
	 * 输出流
	 */
	private OutputStream mOutputStream = null;
	/**
	 * 蓝牙通道
	 */
	private BluetoothSocket mBluetoothSocket = null;

	/**
	 * 当前开始状态
	 */
	private boolean mInitializeState = false;
	/**
	 * 是否拥有蓝牙适配器
	 */
	private boolean mHasBluetoothAdapter = false;
	/**
	 * 是否拥有修改蓝牙适配器的权限
	 */
	private boolean mHasBluetoothAdminPermission = false;

	/**
	 * 蓝牙接收机
	 */
	private BroadcastReceiver mBroadcastReceiver = null;

	/**
	 * 事件监听器
	 */
	private Listener mListener = null;
	/**
	 * 事件监听器时必要的附加数据
	 */
	private Object mUserData = null;
	/**
	 * 尝试连接的设备MAC地址
	 */
	private String mPendingMacAddress = null;

	/**
	 * 蓝牙连接线程
	 */
	private Thread mConnectThread;

	/**
	 * Handler, Event-Thread <--> Main-Thread
	 */
	private BluetoothHandler mHandler = null;
	/**
	 * 定时器
	 */
	private BluetoothAdapterHandler mBluetoothAdapterHandler = null;
	/**
	 * 连接超时定时器
	 */
	private BluetoothSocketTimeoutHandler mBluetoothSocketTimeoutHandler = null;

	/**
	 * 扫描状态：未开始。
	 */
	private static final int SCANNING_STATE_NONE = 0x0000;
	/**
	 * 扫描状态：已经开始。
	 */
	private static final int SCANNING_STATE_STARTED = 0x0001;
	/**
	 * 扫描状态：已经完成。
	 */
	private static final int SCANNING_STATE_FINISHED = 0x0002;
	/**
	 * 扫描状态：正在扫描。
	 */
	private static final int SCANNING_STATE_SCANNING = 0x0003;

	/**
	 * 当前状态
	 */
	private int mScanningState = SCANNING_STATE_NONE;
	/**
	 * 发现过的设备Mac.
	 */
	private ArrayList<String> mFoundedDeviceMacs = null;

	/**
	 * 连接状态：断开
	 */
	private final static int CONNECTION_STATE_DISCONNECTED = 0x00;
	/**
	 * 连接状态：等待连接
	 */
	private final static int CONNECTION_STATE_WAIT_START = 0x01;
	/**
	 * 连接状态：正在连接远程设备
	 */
	private final static int CONNECTION_STATE_CONNECTING = 0x02;
	/**
	 * 连接状态：已经连接
	 */
	protected final static int CONNECTION_STATE_CONNECTED = 0x03;
	/**
	 * 扫描Message
	 */
	private static final int SHOULD_SCAN = 0;
	/**
	 * 连接Message
	 */
	private static final int SHOULD_CONNECT = 1;
	/**
	 * 同步对象
	 */
	private static final String MSYNCSOCKET = "MSYNCSOCKET";

	/**
	 * 连接状态同步对象
	 */
	private final Object mConnectionStateSyncObject = new Object();
	/**
	 * 当前连接状态
	 */
	private int mConnectionState = CONNECTION_STATE_DISCONNECTED;

	/**
	 * 命令超时时间
	 */
	private static final long OBD_COMMAND_TIMEOUT = 30000;

	/**
	 * A watchdog with a wait/notify handshake on MTIMEOUTSYNC. startCommand sets the flags and
	 * wakes run, which then waits up to OBD_COMMAND_TIMEOUT (30000 ms); endCommand clears the
	 * flags, wakes run and waits until run notifies back. If the wait runs its full 30 s with
	 * mNeedCloseSocket still true, the device is disconnected on the main thread; for example, a
	 * command sent at 0 s with no reply by 30 s ends the link.
	 */
	@Deprecated
	private static class TimeoutThread extends Thread {
		private static final String MTIMEOUTSYNC = "MTIMEOUTSYNC";
		public boolean mNeedCloseSocket = false;
		private boolean mNeedStop = false;
		private boolean mWaitForCommand = false;
		
		@Override
		public synchronized void start() {
			Logger.e(TAG, "TimeoutThread starting...");
			// start arms both flags before the thread runs, so cancel's reset of mNeedCloseSocket
			// and mNeedStop is what disarms it.
			mNeedCloseSocket = true;
			mNeedStop = false;
			super.start();
		}

		public void run() {
			// No Runnable was given to this Thread, so super.run() returns immediately and the
			// loop below is the whole body.
			super.run();
			Logger.e(TAG, "TimeoutThread statted now");
			while (true) {
				synchronized (MTIMEOUTSYNC) {
					try {
						if (mNeedStop) {
							break;
						}
						if (mWaitForCommand) {
							// Returns early when endCommand notifies, in which case
							// mNeedCloseSocket is already false and no disconnect happens.
							MTIMEOUTSYNC.wait(OBD_COMMAND_TIMEOUT);
							if (mNeedCloseSocket) {
								Logger.e(TAG, "TimeoutThread timeout!!!!");
								Logger.e(TAG, "TimeoutThread before disconnect device!");
								// 命令超时，在主线程断开设备
								BluetoothManager.getInstance().disconnectDeviceInMainThread();
								Logger.e(TAG, "TimeoutThread after disconnect device!");
							}
							// Releases the endCommand caller, which waits for this notify before
							// the next command may start.
							MTIMEOUTSYNC.notifyAll();
						}
						// The idle wait until the next startCommand, endCommand or interrupt.
						MTIMEOUTSYNC.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		public void startCommand() {
			Logger.e(TAG, "startCommand");
			synchronized (MTIMEOUTSYNC) {
				// Both flags are set under the monitor before waking run, so run reads them
				// consistently.
				mWaitForCommand = true;
				mNeedCloseSocket = true;
				MTIMEOUTSYNC.notifyAll();
			}
		}

		public void endCommand() {
			Logger.e(TAG, "endCommand");
			synchronized (MTIMEOUTSYNC) {
				mWaitForCommand = false;
				mNeedCloseSocket = false;
				MTIMEOUTSYNC.notifyAll();
				try {
					// Blocks the I/O caller until the watchdog has left its timed wait and
					// notified, keeping each command's start and end paired.
					MTIMEOUTSYNC.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * The interrupt turns the pending wait into an InterruptedException, which is caught; the
		 * loop then re-checks mNeedStop and exits.
		 */
		public void cancel() {
			Logger.e(TAG, "TimeoutThread cancel!");
			mNeedCloseSocket = false;
			mNeedStop = true;
			this.interrupt();
		}
	}
	/**
	 * OTA正在刷写中！！
	 */
	protected static boolean OTA_INFLUSHING = false;
	
	/**
	 * 通信超时后在主线程断开设备的Handler
	 */
	private static class BluetoothSocketTimeoutHandler extends Handler {

		/**
		 * A weak reference, so the handler does not keep the manager reachable; a message that
		 * arrives after the manager is gone is ignored.
		 */
		private WeakReference<BluetoothManager> mBluetoothManager;

		public BluetoothSocketTimeoutHandler(BluetoothManager bluetoothManager) {
			mBluetoothManager = new WeakReference<BluetoothManager>(bluetoothManager);
		}

		@Override
		public void handleMessage(Message msg) {
			// The timeout message carries no data; any message triggers the disconnect.
			BluetoothManager bluetoothManager = mBluetoothManager.get();
			if (bluetoothManager != null) {
				Logger.e(TAG, "Before disconnecting device!");
				
				bluetoothManager.disconnectDevice();
				
				Logger.e(TAG, "After disconnecting device!");
			}
		}
	}

	/**
	 * 主线程Handler
	 */
	private static class BluetoothHandler extends Handler {

		private WeakReference<BluetoothManager> mBluetoothManager;

		/**
		 * The no-argument Handler constructor binds to the current thread's Looper; init creates
		 * it, so events are delivered on the thread that ran init, which enforceMainThread makes
		 * the main thread.
		 */
		public BluetoothHandler(BluetoothManager bluetoothManager) {
			mBluetoothManager = new WeakReference<BluetoothManager>(bluetoothManager);
		}

		@Override
		public void handleMessage(Message msg) {
			BluetoothManager bluetoothManager = mBluetoothManager.get();
			if (bluetoothManager != null) {
				if (bluetoothManager.mListener != null) {
					// msg.what carries the event code and msg.obj the payload, such as the address
					// for connectSucc, an ErrorInfo for connectFailed and null for disconnected.
					bluetoothManager.mListener.onEvent(msg.what, msg.obj, bluetoothManager.mUserData);
				} else {
					Logger.w(TAG, "[BluetoothHandler] Listener is null!");
				}
			}
		}
	}

	/**
	 * Drives the deferred scan or connect started while the adapter was off, using SHOULD_SCAN or
	 * SHOULD_CONNECT as msg.what.
	 */
	private static class BluetoothAdapterHandler extends Handler {

		/**
		 * 等待蓝牙适配器状态切换时，再次检查的延迟时间(ms)
		 */
		private static final long BLUETOOTH_ADAPTER_STATE_DELAY = 500;

		private WeakReference<BluetoothManager> mBluetoothManager;

		public BluetoothAdapterHandler(BluetoothManager bluetoothManager) {
			mBluetoothManager = new WeakReference<BluetoothManager>(bluetoothManager);
		}

		/**
		 * This polls the adapter every BLUETOOTH_ADAPTER_STATE_DELAY ms. While the adapter is not
		 * STATE_ON, it retries enable() only if the adapter has settled (not TURNING_ON or
		 * TURNING_OFF) and the admin permission is held. It then reposts the same what. Once the
		 * adapter is ON, SHOULD_SCAN restarts the scan and SHOULD_CONNECT connects the pending address.
		 */
		@Override
		public void handleMessage(Message msg) {
			BluetoothManager bluetoothManager = mBluetoothManager.get();
			if (bluetoothManager != null) {
				// A null adapter, for example after cleanup, counts as not ON, so polling
				// continues.
				if (bluetoothManager.mBluetoothAdapter == null
						|| bluetoothManager.mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {

					if (bluetoothManager.mBluetoothAdapter != null) {
						int state = bluetoothManager.mBluetoothAdapter.getState();
						// During TURNING_ON or TURNING_OFF no new enable() is issued; the handler
						// just waits for the transition to settle.
						if (state != BluetoothAdapter.STATE_TURNING_ON && state != BluetoothAdapter.STATE_TURNING_OFF) {
							if (bluetoothManager.mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
								if (bluetoothManager.mHasBluetoothAdminPermission) {
									Logger.d(TAG, "Attempt to enable the blue-tooth adapter!");
									bluetoothManager.mBluetoothAdapter.enable();
								}
							}
						} else {
							if (state == BluetoothAdapter.STATE_TURNING_OFF) {
								Logger.d(TAG, "Blue-tooth adapter is turning off!");
							} else {
								Logger.d(TAG, "Blue-tooth adapter is turning on!");
							}
						}
					} else {
						Logger.e(TAG, "Blue-tooth adapter is null!");
					}

					// Reposts with the same what and no retry limit. For example, if the adapter
					// turns on 1.2 s after the first enable(), the polls at 0.5 s and 1.0 s see it
					// still off, and the poll at 1.5 s resumes the work.
					Message sendMsg = bluetoothManager.mBluetoothAdapterHandler.obtainMessage();
					sendMsg.what = msg.what;
					bluetoothManager.mBluetoothAdapterHandler.sendMessageDelayed(sendMsg, BLUETOOTH_ADAPTER_STATE_DELAY);
				} else {
					Logger.d(TAG, "[BluetoothAdapterHandler] ADAPTER_STATE: OPENED connectDevice msg.what:" + msg.what);

					switch (msg.what) {
					case SHOULD_SCAN:
						// 启动发现之旅.
						bluetoothManager.startScanDevices();
						break;
					case SHOULD_CONNECT:
						// 适配器已打开，连接待连接的设备
						int connectionState = bluetoothManager.getConnectionState();
						// Resumes only if no disconnect or other attempt has moved the state since
						// connectDevice deferred.
						if (CONNECTION_STATE_WAIT_START == connectionState) {
							// Passing true skips resetting WAIT_START and resending the
							// connectStarted event, so the listener sees that event once per
							// attempt. The pending address is cleared only after the call.
							bluetoothManager.connectDevice(bluetoothManager.mPendingMacAddress, true);
							bluetoothManager.mPendingMacAddress = null;
						} else {
							Logger.w(TAG, "[BluetoothAdapterHandler] State is incorrect, need CONNECTION_STATE_WAIT_START("
									+ CONNECTION_STATE_WAIT_START + "), current: " + connectionState);
						}
						break;
					default:
						// Only SHOULD_SCAN and SHOULD_CONNECT are ever posted to this handler.
						throw new RuntimeException("[BluetoothAdapterHandler] Should not reach here!");
					}
				}
			}
		}
	}
	
	private TimeoutThread mTimeoutThread = null;
	/**
	 * Static and copied from TESTING at class initialization, so it applies to the single instance
	 * for the life of the process.
	 */
	private static boolean enableTimeout = TESTING;
	
	/**
	 * 蓝牙日志输出线程
	 */
	private LogcatThread mLogcatThread = new LogcatThread();
}
