/*
 * Flashes a firmware file onto the OBD box over Bluetooth, by one of two paths. flash() drives the
 * transfer itself: sendMessage connects an RFCOMM socket to the session's OBD MAC, then mHandler
 * runs two 50 ms loops, MSG_CHECK_BT reconnecting a dropped socket and MSG_ATBOOT starting atBoot
 * workers until the box answers 0x15. After that, flush streams the file in acknowledged packets,
 * and on success reboot closes the link. upgradeBox() instead hands the work to Manager, listening
 * for its connection events before beginUpgradeBox starts Manager.upgradeBox. Both paths report
 * results only through the stored UpgradeCallback.
 */
package com.ellaza.obd;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ellaza.android.log.Log;
import com.ellaza.android.log.LogTag;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Acts as a Manager.Listener only while upgradeBox waits for the box; the flash() path is driven
 * by mHandler and worker threads instead.
 */
public class FirmwareFlash
				implements Manager.Listener {
	
	/**
	 * The context is used only by closeblue, to stop CompactObdService after a failed connect.
	 */
	public FirmwareFlash(Context context) {
		mContext = context;
	}
	
	private static final String TAG = LogTag.OTA.getTagName();
	private static final boolean D = true;

	private String mConnectedDeviceName = null;
	private StringBuffer mOutStringBuffer;
	private BluetoothAdapter mBluetoothAdapter = null;
	private Button button_bin;
	private Button button_view;
	/**
	 * mVersionInfo and mUpgradeCallback are overwritten by each flash or upgradeBox call, and
	 * later steps on worker and handler threads read whichever pair was stored last.
	 */
	private Firmware.VersionInfo mVersionInfo;
	private Firmware.UpgradeCallback mUpgradeCallback;
	private Context mContext;
	/**
	 * Sends ATI on the current socket and reads one byte at a time until the '>' prompt, which is
	 * kept, or until the end of the stream; zero bytes are dropped. On IOException the socket is
	 * closed and nulled, and the returned text ends with an error marker instead of a reply. With
	 * no connected socket, only the marker is returned.
	 */
	@TargetApi(14)
	protected String viewOsVersionRun() {
		StringBuffer outBuffer = new StringBuffer();
		if(null != mBluetoothSocket
			&& mBluetoothSocket.isConnected()) {
			try {
				byte[] buffer = new byte[1024];
				int bytes = 0;
				OutputStream out = mBluetoothSocket.getOutputStream();
				out.write(CMD_ATI.getBytes("UTF-8"));
				out.flush();
			
				InputStream is = mBluetoothSocket.getInputStream();
					
				int bt = 0;
				// read the reply up to the '>' prompt
				while (0 <= (bt = is.read())) {
					if(0 == bt) {
						continue;
					}
					if(0x3E == bt) {
						outBuffer.append((char)bt);
						break;
					}
					// Control bytes are appended as decimal numbers, so a CR LF line ending
					// becomes the text 1310.
					if(bt < 32) {
						outBuffer.append(bt);
					} else {
						outBuffer.append((char)bt);
					}
				}
				Log.d(TAG, "viewOsVersionRun:"+outBuffer.toString() + "___out___");
			} catch(IOException e) {
				e.printStackTrace();
				Log.d(TAG, "viewOsVersionRun IOException");
				try {
					if(null != mBluetoothSocket) {
						mBluetoothSocket.close();
					}

				} catch (IOException e2) {
					e2.printStackTrace();
				}
				// Nulling the field lets checkBt or connectBt open a fresh socket on their next
				// call.
				mBluetoothSocket = null;
				outBuffer.append("viewOsVersionRun IOException");
			}
		} else {
			Log.d(TAG, "viewOsVersionRun !isConnected");
			outBuffer.append("viewOsVersionRun !isConnected");
		}
		return outBuffer.toString();
	}
	
	
	/**
	 * Service UUID for the insecure RFCOMM socket that connectBt opens.
	 */
	public static final UUID MY_UUID_INSECURE =
			UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// Message types handled by mHandler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names for message data
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
	private static final int REQUEST_ENABLE_BT = 3;
	private static final int FILE_SELECT_CODE = 4;
	
	public static final String CMD_ATI = "ATI\r\n";
	/**
	 * Sent by atBoot to request boot mode, and again by reboot after the image has been written.
	 */
	public static final String CMD_ATBOOT = "ATBOOT\r";
	
	/**
	 * These values go through the same switch as the MESSAGE_ constants 1 to 5, so they must not
	 * collide; MSG_FLUSH and MSG_DEFAULT reach only the default branch.
	 */
	private static final int MSG_DEFAULT = 0;
	private static final int MSG_ATBOOT = 11;
	protected static final int MSG_CONNECT_BT = 12;
	protected static final int MSG_CHECK_BT = 13;
	protected static final int MSG_FLUSH = 14;
	
	/**
	 * Every packet handed to UploadSeg is exactly this many bytes, and flush zero-pads the last
	 * one.
	 */
	private static final int PACKET_SIZE = 256;

	/**
	 * The box must enter boot mode within this many ATBOOT polls, 50 ms apart.
	 */
	private static final int MAX_ATBOOT_POLLS = 200;
	
	/**
	 * A string constant used only as a lock, held around the ATBOOT write and around the flush
	 * call in atBoot.
	 */
	private static final String FLUSHING_W = "FLUSHING_W";
	
	private Button mSendButton;
	private ListView mConversationView;
	private EditText mOutEditText;
	/**
	 * Set when upgradeBox starts, and cleared when the Manager path fails, hands the upgrade to
	 * Manager after connectedForUpgrade, or reports any upgrade event.
	 */
	private boolean mIsUpgrading = false;
	
	/**
	 * Stores info and callback before sendMessage so that atBoot and flush can read them later. If
	 * the session has no OBD MAC, sendMessage returns and the callback is never called.
	 */
	public void flash(final Firmware.VersionInfo info, final Firmware.UpgradeCallback callback) {
		mVersionInfo = info;
		mUpgradeCallback = callback;
		sendMessage(mVersionInfo.getBinFile().getAbsolutePath());
	}
	 
	
	/**
	 * Connects to the box and starts the reboot/flash sequence.
	 * 
	 * @param bin_file_path
	 *            Path of the firmware file to flash.
	 */
	private void sendMessage(String bin_file_path) {
		// Read again from the session on every call; connectBt connects to this address.
		mMacAddress = SessionInfo.getCurrent().obdMac;
		if(TextUtils.isEmpty(mMacAddress)) {
			return;
		}
		this.bin_file_path = bin_file_path;

		if(TextUtils.isEmpty(this.bin_file_path)) {
			return;
		}
		// A socket left over from an earlier run is closed first, so connectBt opens a new one.
		if(null != mBluetoothSocket) {
			try {
				mBluetoothSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mBluetoothSocket = null;
		}
		// Resets per-run state: inflash false lets atBoot send again, and atBootPolls restarts the
		// poll budget at zero.
		inflash = false;
		atBootPolls = 0;
		// Runs on the caller's thread and blocks in connect until the box accepts or refuses; a
		// refusal leaves the socket null for MSG_CHECK_BT to retry.
		connectBt();
		mHandler.obtainMessage();
		
		mHandler.sendEmptyMessage(MSG_FLUSH);
		
		Message msg1 = mHandler.obtainMessage();
		msg1.what = MESSAGE_WRITE;
		msg1.obj = ("REBOOTING").getBytes();
		mHandler.sendMessage(msg1);
		// Both loops start after 500 ms and then repeat every 50 ms, the reconnect loop keeping a
		// socket ready for each boot poll.
		mHandler.sendEmptyMessageDelayed(MSG_ATBOOT, 500);
		mHandler.sendEmptyMessageDelayed(MSG_CHECK_BT, 500);
	}

	// Drives the reboot/flash sequence
	private final Handler mHandler = new Handler() {
		// The Handler was built without a Looper argument, so it runs on the Looper of the thread
		// that created this object, and connectBt reached through MSG_CHECK_BT blocks that thread
		// while it connects.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				if(D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				break;
			case MESSAGE_WRITE:
				// Status texts from sendMessage, atBoot and flush arrive here as bytes and are
				// decoded with the platform default charset.
				byte[] writeBuf = (byte[]) msg.obj;
				// construct a string from the buffer
				String writeMessage = new String(writeBuf);
				break;
			case MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;
				// construct a string from the valid bytes in the buffer
				String readMessage = new String(readBuf, 0, msg.arg1);
				break;
			case MSG_ATBOOT:
				// Reschedules itself, so polling continues while atBoot blocks on its read, but
				// starts a worker only when the last one has ended. A box that is not in boot mode
				// after MAX_ATBOOT_POLLS polls fails the flash.
				if (++atBootPolls > MAX_ATBOOT_POLLS) {
					// Poll 201 arrives about 10.5 s after sendMessage: 500 ms to the first poll
					// plus 200 gaps of 50 ms. Both loops stop here, since MSG_ATBOOT is not
					// rescheduled on this branch.
					mHandler.removeMessages(MSG_CHECK_BT);
					if (null != mUpgradeCallback) {
						mUpgradeCallback.onFlashResult(Firmware.UpgradeCallback.STATUSCODE_FLASH_FAILED, null);
					}
					break;
				}
				mHandler.sendEmptyMessageDelayed(MSG_ATBOOT, 50);
				if (null == atBootThread || !atBootThread.isAlive()) {
					atBootThread = new Thread(new Runnable() {
						public void run() {
							atBoot();
						}
					});
					atBootThread.start();
				}
				break;
			case MSG_CONNECT_BT:
				connectBt();
				break;
			case MSG_CHECK_BT:
				// Rescheduled before checkBt, so the loop survives a failed connect; only the 0x15
				// reply in atBoot and the poll limit remove it.
				mHandler.sendEmptyMessageDelayed(MSG_CHECK_BT, 50);
				checkBt();
				break;
			default:
				break;
			}
		}
	};
	private String mMacAddress;
	private BluetoothDevice mBluetoothDevice;
	private BluetoothSocket mBluetoothSocket;
	private Thread listenInThread;
	/**
	 * Set while connectBt is connecting, so another call returns at once instead of opening a
	 * second socket.
	 */
	private boolean connecting;
	/**
	 * True from the 0x15 reply until flush ends; while it is set, atBoot and reboot return without
	 * touching the socket.
	 */
	private boolean inflash;
	private String bin_file_path;
	/**
	 * Counts MSG_ATBOOT runs since the last sendMessage and is compared with MAX_ATBOOT_POLLS.
	 */
	private int atBootPolls;
	private Thread atBootThread;
	
    /**
     * Each run sends ATBOOT and makes one read, looking only at the first byte. 0x15 stops both
     * handler loops and streams the image through flush on this same worker. Any other byte is
     * only logged, and the next poll tries again. On IOException the socket is closed and nulled,
     * and the MSG_CHECK_BT loop reconnects it.
     */
    @TargetApi(14)
	private synchronized void atBoot() {
		Log.d(TAG, "atBoot in");
		if(inflash) {
			return;
		}
		if(null != mBluetoothSocket
				&& mBluetoothSocket.isConnected()) {
			try {
				byte[] buffer = new byte[1024];
				int bytes = 0;
				synchronized(FLUSHING_W) {
					OutputStream out = mBluetoothSocket.getOutputStream();
					out.write(CMD_ATBOOT.getBytes("UTF-8"));
					out.flush();
				}
				InputStream is = mBluetoothSocket.getInputStream();
				StringBuffer inBuffer = new StringBuffer();
				// The read blocks until the box answers, so a silent box keeps this worker alive
				// and later polls start no new one.
				if((bytes = is.read(buffer)) >0) {
					byte b = buffer[0];
					if(0x15 == b) { // box is in boot mode, ready for the image
						mHandler.removeMessages(MSG_ATBOOT);
						mHandler.removeMessages(MSG_CHECK_BT);
						inflash = true;
						Log.d(TAG, "___out0x15___" + MyByte.toHexString(b) + "___out___");
						inBuffer.append(b);
					} else if(0x3E == b) {
						inBuffer.append(MyByte.toHexString(b));
					} else if(b < 32) {
						inBuffer.append(MyByte.toHexString(b));
					} else {
						inBuffer.append(MyByte.toHexString(b));
					}
				}
				Log.d(TAG, "___out_strBuf___" + inBuffer.toString() + "___out___");
				Log.d(TAG, "atBoot done");
				synchronized(FLUSHING_W) {
					// flush runs on this worker, so this call returns only after the whole image
					// has been sent or has failed.
					if(inflash) {
						Message msg1 = mHandler.obtainMessage();
						msg1.what = MESSAGE_WRITE;
						msg1.obj = ("flushing bin started...").getBytes();
						mHandler.sendMessage(msg1);
						flush(bin_file_path);
					}
				}
			} catch(IOException e) {
				e.printStackTrace();
				Log.d(TAG, "atBoot IOException");
				try {
					if(null != mBluetoothSocket) {
						mBluetoothSocket.close();
					}

				} catch (IOException e2) {
					e2.printStackTrace();
				}
				mBluetoothSocket = null;
			}
		} else {
			Log.d(TAG, "atBoot !isConnected");
		}

		Log.d(TAG, "atBoot out");
	}

	
	/**
	 * Streams the file in PACKET_SIZE packets and waits for one reply after each. Only byte 0 of
	 * the reply is checked, and any byte other than 0x06 fails the flash. Example: a 1000-byte
	 * file gives 4 packets. The last one carries 232 file bytes and 24 zero bytes.
	 */
	private synchronized void flush(String filepath) {
		// Without a connected socket, the flash fails at once and the file is never opened.
		if(null != mBluetoothSocket
				&& mBluetoothSocket.isConnected()) {
			// The file stream is closed on every exit. A missing file throws an IOException and
			// reports STATUSCODE_FLASH_FAILED through the catch below.
			try (FileInputStream fis = new FileInputStream(filepath)) {
				OutputStream out = mBluetoothSocket.getOutputStream();
				byte[] buffer = new byte[1024];
				File file = new File(filepath);

				byte[] packet_buf = new byte[PACKET_SIZE];
				int packet_cnt = 1;
				int packet_len = 0;

				// UploadSeg receives the total file length once, then each padded packet before it
				// is written.
				UploadSeg uploadSeg = new UploadSeg(file.length());
				while((packet_len = fis.read(packet_buf))>0) {
					// pad the last packet with zeros
					if(packet_len < PACKET_SIZE) {
						for(int i=packet_len;i<PACKET_SIZE;i++) {
							packet_buf[i] = 0;
						}
					}
					uploadSeg.setData(packet_buf);
					uploadSeg.swUpBootWrite((byte)packet_cnt, out);
					Log.d(TAG, "___seg0___" + uploadSeg.toString() + "___seg1___");

					// Each packet waits for the box's reply before the next is read from the file,
					// so only one packet is ever unanswered.
					mBluetoothSocket.getInputStream().read(buffer);
					Log.d(TAG, "___flushing0___" + Integer.toHexString(buffer[0] & 0xff) + "___flushing1___");
					Log.d(TAG, "___rsp.start___" + UploadSeg.bytes2String(buffer) + "\n___rsp.end___");
					if(0x06 !=buffer[0]) { // CHR_ACK
						throw new IOException("Packet not acknowledged: " + Integer.toHexString(buffer[0] & 0xff));
					}
				}

				// After the loop, one more write goes out with the value 4 in place of the packet
				// count, reusing the last packet's data; its reply is logged but not checked.
				uploadSeg.swUpBootWrite((byte)4, out);
				
				Log.d(TAG, "___seg0_0x04___" + uploadSeg.toString() + "___seg1___");

				mBluetoothSocket.getInputStream().read(buffer);
				Log.d(TAG, "___flushed0___" + Integer.toHexString(buffer[0] & 0xff) + "___flushed1___");
				Log.d(TAG, "___rsp.start___" + UploadSeg.bytes2String(buffer) + "\n___rsp.end___");

				Log.d(TAG, "flush done");
				
				Message msg1 = mHandler.obtainMessage();
				msg1.what = MESSAGE_WRITE;
				msg1.obj = ("flushing bin done.").getBytes();
				mHandler.sendMessage(msg1);
				// Cleared before reboot, which returns without doing anything while inflash is
				// set.
				inflash = false;
				// reboot closes the socket before the success result is reported.
				reboot();
		if (null != mUpgradeCallback) {
			mUpgradeCallback.onFlashResult(Firmware.UpgradeCallback.STATUSCODE_FLASH_OK, null);
		}				
			} catch(IOException e) {
				// A packet that is not acknowledged also lands here. The socket stays open, and
				// atBoot has already stopped both handler loops, so nothing retries.
				e.printStackTrace();
				Log.d(TAG, "flush failed");
				Message msg1 = mHandler.obtainMessage();
				msg1.what = MESSAGE_WRITE;
				msg1.obj = ("flushing bin failed.").getBytes();
				mHandler.sendMessage(msg1);
				if (null != mUpgradeCallback) {
					mUpgradeCallback.onFlashResult(Firmware.UpgradeCallback.STATUSCODE_FLASH_FAILED, null);
				}
			}
		} else {
			Log.d(TAG, "flush null != mBluetoothSocket && mBluetoothSocket.isConnected()");
			Message msg1 = mHandler.obtainMessage();
			msg1.what = MESSAGE_WRITE;
			msg1.obj = ("flushing bin socket failed.").getBytes();
			mHandler.sendMessage(msg1);
			if (null != mUpgradeCallback) {
				mUpgradeCallback.onFlashResult(Firmware.UpgradeCallback.STATUSCODE_FLASH_FAILED, null);
			}
		}

		// Reached on every path, so inflash is false once flush returns.
		inflash = false;
	}
    
	/**
	 * Sends ATBOOT once more without reading a reply, then closes and nulls the socket whether or
	 * not the write succeeded.
	 */
	private void reboot() {
		Log.d(TAG, "reboot in");
		if(inflash) {
			return;
		}
		if(null != mBluetoothSocket
				&& mBluetoothSocket.isConnected()) {
			try {
				byte[] buffer = new byte[1024];
				int bytes = 0;
				OutputStream out = mBluetoothSocket.getOutputStream();
				out.write(CMD_ATBOOT.getBytes("UTF-8"));
				out.flush();
				
				Log.d(TAG, "atBoot BluetoothSocket.close()");
				try {
					if(null != mBluetoothSocket) {
						mBluetoothSocket.close();
					}

				} catch (IOException e2) {
					e2.printStackTrace();
				}
				mBluetoothSocket = null;
			} catch(IOException e) {
				e.printStackTrace();
				Log.d(TAG, "atBoot IOException");
				try {
					if(null != mBluetoothSocket) {
						mBluetoothSocket.close();
					}

				} catch (IOException e2) {
					e2.printStackTrace();
				}
				mBluetoothSocket = null;
			}
		} else {
			Log.d(TAG, "reboot !isConnected");
		}

		Log.d(TAG, "reboot out");
	}

	protected void checkBt() {
		if(null == mBluetoothSocket
				|| !mBluetoothSocket.isConnected()) {
			connectBt();
		}
	}
	
	/**
	 * Resolves the device again only when the MAC changes, then opens an insecure RFCOMM socket if
	 * none is connected, storing it only once connect succeeds. A call that finds connecting set
	 * returns at once and leaves the flag alone; every other call clears it at the end.
	 */
	protected void connectBt() {
		
		// getRemoteDevice needs a well-formed MAC address in mMacAddress.
		if(null == mBluetoothDevice
				|| !mBluetoothDevice.getAddress().equals(mMacAddress)) {
		    final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			mBluetoothDevice = bluetoothAdapter.getRemoteDevice(mMacAddress);
		}

		if(null == mBluetoothSocket
				|| !mBluetoothSocket.isConnected()) {
			if(connecting) {
				return;
			}
			connecting = true;
			
			// A socket that exists but is no longer connected is closed before it is replaced.
			if(null != mBluetoothSocket) {
				try {
					mBluetoothSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mBluetoothSocket = null;
			}
			BluetoothSocket tmp = null;

			try {
				tmp = mBluetoothDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID_INSECURE);

				// This is a blocking call and will only return on a
				// successful connection or an exception
				if(!tmp.isConnected()) {
					tmp.connect();
					if(tmp.isConnected()) {
						mBluetoothSocket = tmp;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failed connect calls closeblue, which stops BluetoothManager and
				// CompactObdService before the next MSG_CHECK_BT attempt.
				closeblue(mBluetoothDevice);

				// Close the socket
				try {
					if(null != tmp) {
						tmp.close();
					}

				} catch (IOException e2) {
					e2.printStackTrace();
				}
				mBluetoothSocket = null;
			}

		}
		connecting = false;
	}
	
	
	private void closeblue(BluetoothDevice mibeacon)
	{
		BluetoothManager.OTA_INFLUSHING = true;
		BluetoothManager.getInstance().cleanup();
		Intent in = new Intent(mContext,
				CompactObdService.class);
		mContext.stopService(in);
	}
	
	/**
	 * The listener is registered before the state is checked so that no event is missed. If the
	 * reader thread is running, the upgrade starts on event 92. If the box is connected and idle,
	 * the listener is removed and it starts now. Otherwise it starts on event 87, or fails on event
	 * 3. If openDevice returns false, the listener is removed and the flash fails at once.
	 */
	public void upgradeBox(Firmware.VersionInfo info, Firmware.UpgradeCallback callback) {
		mVersionInfo = info;
		mUpgradeCallback = callback;
		mIsUpgrading = true;
		//验证是否已经通过蓝牙连上
		Manager.getInstance().addListener(this);
		Log.e("zc", "upgradeBox");
		if (Manager.getInstance().isBluetoothConnected()) {
			Log.e("zc", "bluetoothIsConnected");
			//连上的情况下  进行状态判断
			if (Manager.getInstance().isDataReaderThreadRunning()) {
				Log.e("zc", "dataReaderThreadIsRunning");
				//如果数据读取线程进程没有关闭  那么先将其关闭  
				Manager.getInstance().stopReadThreadForUpgrage();
			}else {
				Log.e("zc", "dataReaderThreadIsNotRunnig");
				//在没开启  在进行升级操作
				Manager.getInstance().removeListener(this);
				beginUpgradeBox();
			}
		}else {
			//如果没有连接蓝牙的情况下  进行蓝牙连接 
			Log.e("zc", "begin bluetoothIsNotConnected");
			Manager.getInstance().prepareUpgradeBox();
			// As in sendMessage, the MAC comes from the session at call time.
			mMacAddress = SessionInfo.getCurrent().obdMac;
			// A true return leaves this listener registered, so the outcome arrives later through
			// onEvent.
			if(!Manager.getInstance().openDevice(mMacAddress)) {
				Log.e("zc", "openDeviceSuccessed");
				Manager.getInstance().removeListener(this);
				if (null != mUpgradeCallback) {
					mUpgradeCallback.onFlashResult(Firmware.UpgradeCallback.STATUSCODE_FLASH_FAILED, null);
				}
				mIsUpgrading = false;
			}
 
		}
		
		
	}
	
	/**
	 * Progress comes as a percent of 100, and failed or failed_readFile is a failure. mIsUpgrading
	 * is cleared after every event, including progress events.
	 */
	private void beginUpgradeBox() {
		// Only the absolute path of the file in mVersionInfo is passed to Manager.
		String str = mVersionInfo.getBinFile().getAbsolutePath();
		Manager.getInstance().upgradeBox(str, new Upgrade() {
			
			public void onEvent(int type, int value) {
				switch (type) {
				case Upgrade.Event.started:
					if (null != mUpgradeCallback) {
						mUpgradeCallback.onFlashProgress(1, 100);
					}
					Log.e("zc", "Flash started"); 
					break;
 
				case Upgrade.Event.succ:
					if (null != mUpgradeCallback) {
						Log.e("zc", "Flash success!"); 
						mUpgradeCallback.onFlashResult(Firmware.UpgradeCallback.STATUSCODE_FLASH_OK, null);
					}
					break;
				case Upgrade.Event.progress:
					if (null != mUpgradeCallback) {
						Log.e("zc", "Flash progress");  
						mUpgradeCallback.onFlashProgress(value, 100);
					}
					break;
				case Upgrade.Event.failed:
				case Upgrade.Event.failed_readFile:
					if (null != mUpgradeCallback) {
						Log.e("zc", "Flash failed!!!");  
						mUpgradeCallback.onFlashResult(Firmware.UpgradeCallback.STATUSCODE_FLASH_FAILED, null);
					}
					
					break;

				default:
					break;
				}
				mIsUpgrading = false;
			}
		}); 
		
	}

	/**
	 * Handles Manager connection events only for the upgradeBox path. readerThreadClosed starts
	 * the upgrade before removing this listener, while connectedForUpgrade removes it first.
	 */
	@Override
	public void onEvent(int type, Object obj) { 
		switch (type) {
		case Manager.Event.obdConnectFailed:
			Log.d(TAG, "EVENT_obdConnectFailed");
			Log.d(TAG, "Manager.getInstance().removeListener");
			Log.d(TAG, "Flash failed!!!");  
			mUpgradeCallback.onFlashResult(Firmware.UpgradeCallback.STATUSCODE_FLASH_FAILED, null);
			Manager.getInstance().removeListener(this);
			mIsUpgrading = false;
			break;
		case Manager.Event.connectedForUpgrade:
			Log.d(TAG, "EVENT_connectedForUpgrade");
			Log.d(TAG, "Manager.getInstance().removeListener");
			Manager.getInstance().removeListener(this);
			beginUpgradeBox(); 
			// Cleared as soon as the upgrade is handed to Manager.
			mIsUpgrading = false;
			break;
		case Manager.Event.readerThreadClosed:
			Log.d(TAG, "EVENT_readerThreadClosed");
			beginUpgradeBox(); 
			Manager.getInstance().removeListener(this);
			break;
		default:
			break;
		}
	}
    
	
}
