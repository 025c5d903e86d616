/*
 * Replacement for the serial port library (android_serialport_api), whose served builds carry
 * only ARM .so files for Android: the device is opened with plain file streams. The system
 * property "serialport.device" points any device path at another file, such as the OBD adapter
 * stand-in's.
 */
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
	public static final String DEVICE_PROPERTY = "serialport.device";

	private final FileInputStream mInputStream;
	private final FileOutputStream mOutputStream;

	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
		String path = System.getProperty(DEVICE_PROPERTY);
		File file = path == null ? device : new File(path);
		mInputStream = new FileInputStream(file);
		mOutputStream = new FileOutputStream(file);
	}

	public InputStream getInputStream() {
		return mInputStream;
	}

	public OutputStream getOutputStream() {
		return mOutputStream;
	}

	public void close() {
		try {
			mInputStream.close();
			mOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
