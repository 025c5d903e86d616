/*
 * Stand-in for the OBD adapter, a device that can't be had here: it answers the commands the SDK
 * sends as an ELM327-style adapter would (no echo, no spaces, lines ending in \r, every reply
 * ending with '>', NO DATA for a PID it has no value for, the ECU's address before each data line
 * while headers are on), from values given at start and changeable while it runs. It is reached
 * as a serial port: socat makes a pseudo-terminal, linked at the path the serial port replacement
 * is pointed at, and relays it to this class.
 */
package com.ellaza.standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
public class ObdAdapter implements AutoCloseable {
	/** No value: the adapter answers NO DATA for that PID */
	public static final int NONE = -1;

	public volatile String version = "ELM327 v1.5";
	/** The protocol number the vehicle answers on; 0 answers none */
	public volatile int protocol = 6;
	public volatile int rpm = NONE;
	public volatile int speed = NONE;
	public volatile int coolantTemperature = NONE;
	public volatile float voltage = 12.6f;
	/** Percent */
	public volatile int throttle = NONE;
	/** Percent */
	public volatile int fuelLevel = NONE;
	/** Percent */
	public volatile int engineLoad = NONE;
	/** Grams per second; negative for none */
	public volatile float maf = NONE;
	public volatile int intakeAirTemperature = NONE;
	/** kPa */
	public volatile int manifoldPressure = NONE;
	/** Evaporative system vapour pressure, Pa */
	public volatile int evapPressure = NONE;
	/** km */
	public volatile int distanceSinceCodesCleared = NONE;
	/** Stored and pending trouble codes, such as "P0133" */
	public volatile String[] dtcs = new String[0];
	public volatile String[] pendingDtcs = new String[0];

	private final Process mSocat;
	private final File mLink;
	/** Holds the terminal open, so that socat outlives the SDK closing and reopening the port */
	private final FileOutputStream mHold;
	private int mSetProtocol = 0;
	private boolean mHeaders = false;

	/**
	 * Starts the adapter behind a pseudo-terminal linked at the given path, and points the serial
	 * port replacement at it.
	 */
	public ObdAdapter(File link) throws IOException {
		mLink = link;
		link.delete();
		mSocat = new ProcessBuilder("socat", "PTY,link=" + link.getAbsolutePath() + ",rawer,wait-slave",
				"STDIO").redirectError(ProcessBuilder.Redirect.INHERIT).start();
		for (int i = 0; i < 100 && !link.exists(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		if (!link.exists()) {
			throw new IOException("socat made no pseudo-terminal at " + link);
		}
		mHold = new FileOutputStream(link);
		System.setProperty("serialport.device", link.getAbsolutePath());
		Thread thread = new Thread(this::serve, "ObdAdapter");
		thread.setDaemon(true);
		thread.start();
	}

	private void serve() {
		InputStream in = mSocat.getInputStream();
		OutputStream out = mSocat.getOutputStream();
		StringBuilder line = new StringBuilder();
		try {
			for (int ch = in.read(); ch != -1; ch = in.read()) {
				if (ch != '\r') {
					line.append((char) ch);
					continue;
				}
				String command = line.toString().replace(" ", "").trim().toUpperCase();
				line.setLength(0);
				if (command.isEmpty()) {
					continue;
				}
				String reply = answer(command);
				if (mHeaders && !command.startsWith("AT") && Character.isDigit(reply.charAt(0))) {
					reply = "7E8" + reply;
				}
				out.write((reply + "\r\r>").getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
		} catch (IOException e) {
			// socat ended: the serial port was closed
		}
	}

	/** The reply to one command, without the prompt */
	String answer(String command) {
		if (command.startsWith("AT")) {
			String at = command.substring(2);
			if (at.equals("Z") || at.equals("I")) {
				return version;
			} else if (at.equals("RV")) {
				return String.format("%.1fV", voltage);
			} else if (at.equals("DPN")) {
				return "A" + mSetProtocol;
			} else if (at.equals("DP")) {
				return "AUTO, PROTOCOL " + mSetProtocol;
			} else if (at.startsWith("SP")) {
				mSetProtocol = Integer.parseInt(at.substring(2), 16);
			} else if (at.startsWith("H")) {
				mHeaders = at.equals("H1");
			}
			return "OK";
		}
		if (protocol == 0 || (mSetProtocol != 0 && mSetProtocol != protocol)) {
			return "NO DATA";
		}
		if (command.equals("03")) {
			return troubleCodes("43", dtcs);
		} else if (command.equals("07")) {
			return troubleCodes("47", pendingDtcs);
		} else if (command.equals("04")) {
			dtcs = new String[0];
			pendingDtcs = new String[0];
			return "44";
		} else if (command.length() == 4 && command.startsWith("01")) {
			int pid = Integer.parseInt(command.substring(2), 16);
			int[] data = pidData(pid);
			if (data == null) {
				return "NO DATA";
			}
			StringBuilder reply = new StringBuilder(String.format("41%02X", pid));
			for (int b : data) {
				reply.append(String.format("%02X", b & 0xFF));
			}
			return reply.toString();
		}
		return "?";
	}

	private boolean isCan() {
		return protocol >= 6 && protocol <= 9;
	}

	/** CAN replies give the count first; the others pad the codes with 0000 */
	private String troubleCodes(String header, String[] codes) {
		StringBuilder reply = new StringBuilder(header);
		if (isCan()) {
			reply.append(String.format("%02X", codes.length));
		}
		for (String code : codes) {
			int letter = "PCBU".indexOf(code.charAt(0));
			reply.append(String.format("%04X", (letter << 14) | Integer.parseInt(code.substring(1), 16)));
		}
		if (!isCan()) {
			for (int i = codes.length; i == 0 || i % 3 != 0; i++) {
				reply.append("0000");
			}
		}
		return reply.toString();
	}

	private int[] pidData(int pid) {
		switch (pid) {
		case 0x00:
		case 0x20:
		case 0x40:
			return supported(pid);
		case 0x01:
			return new int[] { (dtcs.length > 0 ? 0x80 : 0) | dtcs.length, 0, 0, 0 };
		case 0x04:
			return percent(engineLoad);
		case 0x05:
			return temperature(coolantTemperature);
		case 0x0B:
			return manifoldPressure == NONE ? null : new int[] { manifoldPressure };
		case 0x0C:
			return rpm == NONE ? null : new int[] { rpm * 4 >> 8, rpm * 4 };
		case 0x0D:
			return speed == NONE ? null : new int[] { speed };
		case 0x0F:
			return temperature(intakeAirTemperature);
		case 0x10:
			int flow = Math.round(maf * 100);
			return maf < 0 ? null : new int[] { flow >> 8, flow };
		case 0x11:
			return percent(throttle);
		case 0x1C:
			return new int[] { 6 };
		case 0x2F:
			return percent(fuelLevel);
		case 0x31:
			return distanceSinceCodesCleared == NONE ? null
					: new int[] { distanceSinceCodesCleared >> 8, distanceSinceCodesCleared };
		case 0x32:
			return evapPressure == NONE ? null : new int[] { evapPressure * 4 >> 8, evapPressure * 4 };
		default:
			return null;
		}
	}

	private static int[] percent(int value) {
		return value == NONE ? null : new int[] { value * 255 / 100 };
	}

	private static int[] temperature(int value) {
		return value == NONE ? null : new int[] { value + 40 };
	}

	/** The bitmap of the PIDs after base that have a value */
	private int[] supported(int base) {
		long bits = 0;
		for (int i = 1; i <= 32; i++) {
			int pid = base + i;
			boolean has = (i == 32) ? hasAnyAfter(pid) : pidData(pid) != null;
			if (has) {
				bits |= 1L << (32 - i);
			}
		}
		return new int[] { (int) (bits >> 24), (int) (bits >> 16), (int) (bits >> 8), (int) bits };
	}

	private boolean hasAnyAfter(int base) {
		for (int pid = base + 1; pid <= base + 32; pid++) {
			if (pid % 0x20 != 0 && pidData(pid) != null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void close() {
		try {
			mHold.close();
		} catch (IOException e) {
			// already closed
		}
		mSocat.destroy();
		mLink.delete();
		System.clearProperty("serialport.device");
	}
}
