/*
 * Copies this process's logcat output into a timestamped file under log in the SDK root, on a
 * daemon thread, until stopRequest() or until logcat ends. stopRequest and run share mProcess
 * under the thread's own lock. A stop requested before the process starts keeps it from starting,
 * and one requested after destroys it.
 */
package com.ellaza.obd;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 将本进程的logcat输出复制到SDK根目录下的log文件夹，直到stopRequest()
 */
final class LogcatThread extends Thread {
	private static final String TAG = "[LogcatThread]";

	private volatile boolean mStopRequested = false;
	private Process mProcess = null;

	LogcatThread() {
		super("LogcatThread");
		// Daemon, so a running copy does not keep the process alive.
		setDaemon(true);
	}

	void stopRequest() {
		mStopRequested = true;
		// Destroying logcat ends the blocking read in run, which setting the flag alone would not
		// do.
		synchronized (this) {
			if (mProcess != null) {
				mProcess.destroy();
			}
		}
	}

	@Override
	public void run() {
		String root = NativeEnv.getRootDirectory();
		if (root == null) {
			Logger.w(TAG, "No root directory, logcat is not saved.");
			return;
		}
		File dir = new File(root, "log");
		dir.mkdirs();
		File file = new File(dir, "logcat_" + System.currentTimeMillis() + ".txt");
		try {
			synchronized (this) {
				// Checked under the same lock stopRequest takes, so a stop that came first is seen
				// here before logcat is launched.
				if (mStopRequested) {
					return;
				}
				mProcess = new ProcessBuilder("logcat", "-v", "time", "--pid",
						String.valueOf(android.os.Process.myPid())).redirectErrorStream(true).start();
			}
			InputStream is = mProcess.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			// The flag is checked after each read, so the copy stops at the next chunk after a
			// stop request.
			for (int len = is.read(buf); len > 0 && !mStopRequested; len = is.read(buf)) {
				os.write(buf, 0, len);
				// Each chunk is flushed, so the file stays current if the process dies.
				os.flush();
			}
			os.close();
		} catch (IOException e) {
			Logger.w(TAG, "logcat is not saved: " + e.getMessage());
		} finally {
			// Destroys logcat on every exit path, including an IOException.
			synchronized (this) {
				if (mProcess != null) {
					mProcess.destroy();
				}
			}
		}
	}
}
