/*
 * Implements ConnectManager over a local serial port and serves it as one shared instance. init
 * opens the port and its streams and stores the listener. connect, startLeScan and disconnect only
 * report events to that listener and do not touch the port. sendAndReceive is the call that writes
 * a command and reads the reply. init must run before getSerialPort, connect, startLeScan and
 * sendAndReceive, because they use the context, listener or streams it sets; cleanup closes the
 * port and reports disconnection.
 */
package com.ellaza.obd;

import android.content.Context;
import android.content.SharedPreferences;

import android_serialport_api.SerialPort;
import android_serialport_api.SerialPortFinder;

import com.ellaza.android.log.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public class SerialPortManager extends ConnectManager {

	public SerialPortFinder mSerialPortFinder = new SerialPortFinder();
	// 调用本类接口的对象们
	private ConnectManager.Listener mListener = null;
	private Object mUserData = null;
	/**
	 * Device address sent with connect and disconnect events, because a serial port has no address
	 * of its own.
	 */
	public static String testAddress = "8C:DE:52:D4:40:F2";

	private static final String TAG = "SerialPortManager";
	private Context mContext;

	/**
	 * Holder idiom: the instance is built on the first getInstance call, and class initialization
	 * guarantees it is created once.
	 */
	private static class SingletonHolder {
		public static final SerialPortManager instance = new SerialPortManager();
	}

	public static SerialPortManager getInstance() {

		Log.i(TAG, " SerialPortManager getInstance()   == ");
		return SingletonHolder.instance;
	}

	protected SerialPort mSerialPort;
	protected OutputStream mOutputStream;
	protected InputStream mInputStream;
	protected ReadThread mReadThread;

	@Override
	public boolean adapterIsEnabled() {
		Log.i(TAG, "adapterIsEnabled   == ");

		return true;
	}

	@Override
	public boolean enableAdapter(boolean enabled) {
		Log.i(TAG, "enableAdapter   == ");
		return true;
	}

	@Override
	public void init(Context context, Listener listener, Object userData) {
		Log.i(TAG, "init == ");
		// mContext is stored first because getSerialPort reads shared preferences through it.
		mContext = context;
		try {
			mSerialPort = getSerialPort();
			if (mSerialPort == null) {
				Log.i(TAG, "init mSerialPort == null == ");
			}
			mOutputStream = mSerialPort.getOutputStream();
			if (mOutputStream == null) {
				Log.i(TAG, "init mOutputStream == null == ");
			}
			mInputStream = mSerialPort.getInputStream();
			mReadThread = new ReadThread();
		} catch (SecurityException e) {
			Log.e(TAG, "You do not have read/write permission to the serialport");
		} catch (IOException e) {
			Log.e(TAG, "The serial port can not be opened for an unknown reason");
		} catch (InvalidParameterException e) {
			Log.e(TAG, "Please configure your serial port first");
		}
		// The listener is stored even when opening the port failed, so events still reach the
		// caller.
		setListener(listener, userData);
	}

	private void setListener(ConnectManager.Listener listener, Object userData) {
		mListener = listener;
		mUserData = userData;
	}

	@Override
	public void cleanup() {
		Log.i(TAG, "cleanup   == ");
		// disconnected is sent while mListener is still set. The fields are cleared only after that.
		if (mReadThread != null) {
			mReadThread.interrupt();
		}
		closeSerialPort();
		if (mListener != null) {
			mListener.onEvent(Event.disconnected, testAddress, mUserData);
		}
		mSerialPort = null;
		mListener = null;
		mUserData = null;
	}

	public void closeSerialPort() {
		Log.i(TAG, "closeSerialPort   == ");
		if (mSerialPort != null) {
			mSerialPort.close();
			mSerialPort = null;
		}
	}

	public SerialPort getSerialPort() throws SecurityException, IOException,
			InvalidParameterException {
		Log.i(TAG, "getSerialPort   == ");
		// An open port is returned as it is; a new one is opened only after cleanup or
		// closeSerialPort has cleared the field.
		if (mSerialPort == null) {
			/* Read serial port parameters */
			SharedPreferences sp = mContext.getSharedPreferences(
					"android_serialport_api.sample_preferences",
					Context.MODE_PRIVATE);

			String path = "";
			int baudrate = -1;

			/* Check parameters */
			path = sp.getString("DEVICE", "");
			System.out.println(path + "===================");
			baudrate = Integer.decode(sp.getString("BAUDRATE", "-1"));
			// 串口设备与波特率固定，不使用配置值
			path = "/dev/ttyMT1";
			baudrate = 115200;

			if ((path.length() == 0) || (baudrate == -1)) {
				throw new InvalidParameterException();
			}

			/* Open the serial port */
			mSerialPort = new SerialPort(new File(path), baudrate, 0);
		}
		return mSerialPort;
	}

	@Override
	public void connect(String device) {
		Log.i(TAG, "connect  mac == " + device);
		// Both events are sent at once and nothing is opened; the device argument is only logged.
		mListener.onEvent(Event.connectStarted, testAddress, null);
		mListener.onEvent(Event.connectSucc, testAddress, null);
	}

	private void DisplayError(int resId) {
	}

	protected void onDataReceived(final byte[] buffer, final int size) {
		Log.i(TAG, "onDataReceived  == " + new String(buffer, 0, size));
	}

	@Override
	public boolean startLeScan() {
		Log.i(TAG, "startLeScan  == ");
		// No scan is performed. scanStatred, scanFinished and found are reported in that order, and
		// the method always returns true.
		mListener.onEvent(Event.scanStatred, null, mUserData);
		mListener.onEvent(Event.scanFinished, null, mUserData);
		mListener.onEvent(Event.found, null, mUserData);
		return true;
	}

	@Override
	public void stopLeScan() {
		Log.i(TAG, "stopLeScan  == ");
	}

	@Override
	public void disconnect() {
		if (mListener != null) {
			mListener.onEvent(Event.disconnected, testAddress, mUserData);
		}
		Log.i(TAG, "disconnect  == ");
	}

	@Override
	public String sendAndReceive(String message, byte stopFlag) {

		Log.i(TAG, "sendAndReceive cmd == " + message);
		String response = null;
		// Command bytes use the platform default charset, and the reply is then read one byte at a
		// time.
		byte[] buffer = message.getBytes();
		// 响应以提示符'>'结束
		int promptChar = '>';
		byte c;
		int ch = 0;
		try {
			StringBuilder responseMsg = new StringBuilder();
			if (buffer != null) {
				mOutputStream.write(buffer);
				mOutputStream.flush();
			}
			if (promptChar != 0) {
				ch = mInputStream.read();
				c = (byte) ch;
				// Reading stops at the prompt, at end of stream (-1) or at a zero byte. For the
				// input "41 0C\r>" the result is "41 0C\r", without the prompt. Each byte is
				// widened to a char, so only single-byte text maps directly.
				while (ch > 0 && c != promptChar) {
					responseMsg.append((char) c);
					ch = mInputStream.read();
					c = (byte) ch;
				}
				response = responseMsg.toString();
			} else {
				response = "";
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "sendAndReceive e.getMessage() == " + e.getMessage());
		}
		// This is reached only when writing or reading threw, and response is then still null.
		return response;
	}

	/**
	 * sendData and recevieData do no I/O; they log and return a fixed value.
	 */
	@Override
	public boolean sendData(String obdCmd) {
		Log.i(TAG, "sendData cmd == " + obdCmd);
		return true;
	}

	@Override
	public boolean sendData(byte[] buffer) {
		Log.i(TAG, "sendData == ");
		return true;
	}

	@Override
	public String recevieData(byte stopFlag) {
		Log.i(TAG, "recevieData == ");
		return "";
	}

	/**
	 * Each pass reads up to 64 bytes and hands them to onDataReceived, which only logs them as
	 * text. The loop ends on interrupt, on a null input stream or on the first IOException.
	 */
	class ReadThread extends Thread {

		@Override
		public void run() {
			super.run();
			while (!isInterrupted()) {
				int size;
				try {
					byte[] buffer = new byte[64];
					if (mInputStream == null)
						return;
					size = mInputStream.read(buffer);
					if (size > 0) {
						onDataReceived(buffer, size);
					}
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

}
