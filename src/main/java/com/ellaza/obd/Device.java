/*
 * Talks to an AT-command OBD-II adapter through the DeviceService singleton and turns its text
 * replies into vehicle readings kept in a shared DeviceData. init must run first: doInit resets
 * and configures the adapter, then oldHardwareInit picks a protocol, fills supportFeatures from
 * the supported-PID bitmaps, and reads trouble codes and the VIN. checkAndExecObdCmd01 depends on
 * that bitmap and refuses any PID not flagged in it. Each later update call either drains the
 * adapter's background stream (when isNewHardware) or queries PIDs one by one, writing results
 * into data. Other threads steer polling through volatile flags such as needCheckup, needMoreInfo
 * and needStopTrip, and hand over one-off commands under the customCommandSync lock.
 */
package com.ellaza.obd;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ellaza.mapdal.Logger;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 该类用于表示蓝牙盒子
 *
 */
final class Device {

	/**
	 * Prefix passed to every Logger call in this class so its lines can be filtered.
	 */
	private static final String TAG = "[Device]";
	protected static class CommandLogSystem {
	}
	
	/**
	 * Reply prefixes the parsers search for. Each one is the request's mode plus 0x40, followed by
	 * the PID for mode 01 and 09, so a 0100 request is answered by a line starting 4100.
	 */
	protected enum CommandResponseHeader {
		
		/**
		 * Matches any mode-01 reply line whatever PID it echoes; checkAndExecObdCmd01 uses it to
		 * find the data line in a multi-line reply.
		 */
		OBD01_RESPONSE ("41"),
		OBD01_0100_RESPONSE ("4100"),
		OBD01_0120_RESPONSE ("4120"),
		OBD01_0140_RESPONSE ("4140"),
		OBD01_0160_RESPONSE ("4160"),
		OBD01_0180_RESPONSE ("4180"),
		/**
		 * Header of the 011c reply; the byte after it is parsed into obdStd by oldHardwareInit.
		 */
		OBD01_OBDS_SUPPORTED_RESPONSE ("411C"),
		OBD03_DTCS_RESPONSE ("43"),
		OBD07_PENDING_DTCS_RESPONSE ("47"),
		OBD04_CLEAR_DTCS_RESPONSE ("44"),
		/**
		 * Header of the VIN message-count reply read by getVIN on protocols 1 to 5; the byte after
		 * it becomes vinMessageNumber.
		 */
		OBD09_VIN_MESSAGE_COUNT_RESPONSE ("4901"),
		/**
		 * Header that marks VIN data frames; getVIN skips it together with the one-byte message
		 * counter that follows.
		 */
		OBD09_VIN_RESPONSE ("4902");
		
		/**
		 * The literal header text; toString returns it so headers can go straight into startsWith
		 * and indexOf calls.
		 */
		private String mCommandResponse;
		
		CommandResponseHeader (String commandResponse) {
			mCommandResponse = commandResponse;
		}
		
		@Override
		public String toString () {
			return mCommandResponse;
		}
		
	}
	
	/**
	 * Request strings sent to the adapter. AT entries configure the adapter itself; the rest are
	 * hex mode-plus-PID OBD requests. The size given with a request is how many data bytes
	 * parseResponse must pull from the reply after its 4-character header, and 0 marks replies of
	 * varying length such as DTC lists and the VIN.
	 */
	protected enum Command {
        // basic commands
        AT_RESET_ALL("ATZ"), // reset all
        AT_VERSION_ID("ATI"), // print the version ID
        AT_ECHO_ON("ATE1"), // turn echo on
        AT_ECHO_OFF("ATE0"), // turn echo off
        AT_MEMORY_ON("ATM1"), // turn memory on
        AT_MEMORY_OFF("ATM0"), // turn memory off
        AT_LINEFEED_ON("ATL1"), // turn line-feed on
        AT_LINEFEED_OFF("ATL0"), // turn line-feed off
        AT_PRINT_SPACES_ON("ATS1"), // turn printing of spaces on
        AT_PRINT_SPACES_OFF("ATS0"), // turn printing of spaces off
        AT_HEADERS_ON("ATH1"), // turn headers on
        AT_HEADERS_OFF("ATH0"), // turn headers off
        AT_ADAPTIVE_TIMING_AUTO1("ATAT1"), // adaptive timing mode 1
        AT_INPUT_VOLTAGE("ATRV"), // read the input voltage
        AT_PROTOCOL_DESC("ATDP"), // describe the current protocol
        AT_PROTOCOL_DESC_NUMBER("ATDPN"), // describe the current protocol by number
        AT_SET_PROTOCOL("ATSP"), // set protocol to N
        AT_SET_AUTO_PROTOCOL("ATSP0"), // set protocol to auto
        AT_START_READ_DATA1("ATVS1"),
        AT_START_READ_DATA2("ATVS3"),
        /**
         * Starts the adapter's streaming read that updateNewHardware consumes; it is also resent
         * by newHardwareResumeReadData after a pause, while AT_STOP_READ_DATA pauses it.
         */
        AT_START_READ_DATA3("ATVS7"),
        AT_STOP_READ_DATA("ATVS0"),
        
        // OBD commands
        OBD01_0120_SUPPORTED ("0100", 4),
        /**
         * The bitmap requests each return 4 bytes, 32 bits, describing the next 32 PIDs: 0100
         * covers 01 to 20, 0120 covers 21 to 40, and so on, which fillFeatures maps onto
         * supportFeatures.
         */
        OBD01_2140_SUPPORTED ("0120", 4),
        OBD01_4160_SUPPORTED ("0140", 4),
        OBD01_6180_SUPPORTED ("0160", 4),
        OBD01_81A0_SUPPORTED ("0180", 4),
        OBD01_OBDS_SUPPORTED ("011c", 1),
        
        /**
         * Two data bytes A and B; callers compute (A*256+B)/4 with a right shift by 2.
         */
        OBD01_RPM ("010c", 2),
        OBD01_SPEED ("010d", 1),
        OBD01_ENGINE_COOLANT_TEMPERATURE ("0105", 1),
        OBD01_THROTTLE_POSITION ("0111", 1),
        OBD01_INTAKE_AIR_TEMPERAUTRE ("010f", 1),
        OBD01_FUEL_INPUT_LEVEL ("012f", 1),
        OBD01_MAF ("0110", 2),
        OBD01_INTAKE_MANIFOLD_ABS_PRESSURE ("010b", 1),
        
        // DTCs
        OBD03_DTCS ("03", 0),
        OBD07_PENDING_DTCS ("07", 0), // 未决故障码
        /**
         * Four data bytes; getDTCs keeps only the low 7 bits of the first byte as the stored-code
         * count.
         */
        OBD01_DTCS_COUNT ("0101", 4),
        
        // checkup
        OBD01_ENGINE_RUN_TIME ("011f", 2),
        OBD01_DISTANCE_SINCE_CODE_CLEARED ("0131", 2),
        OBD01_TIME_SINCE_CODE_CLEARED ("014e", 2),
        OBD01_DISTANCE_SINCE_MIL_ON ("0121", 2),
        OBD01_CATALYST_TEMP_B1S1 ("013c", 2),
        OBD01_CATALYST_TEMP_B2S1 ("013d", 2),
        OBD01_CATALYST_TEMP_B1S2 ("013e", 2),
        OBD01_CATALYST_TEMP_B2S2 ("013f", 2),
        OBD01_ENGINE_LOAD("0104", 1),
        OBD01_ACCELERATOR_PEDAL_POSITION_D ("0149", 1),
        OBD01_ACCELERATOR_PEDAL_POSITION_E ("014a", 1),
        OBD01_ACCELERATOR_PEDAL_POSITION_F ("014b", 1),
        OBD01_SHORT_TERM_FUEL("0106", 1),
        OBD01_LONG_TERM_FUEL("0107", 1),
        OBD01_O2SENSOR_STATUS("0113", 1),
        OBD01_O2SENSOR_VOLTAGE_B1S1 ("0114", 2),
        OBD01_O2SENSOR_VOLTAGE_B1S2 ("0115", 2),
        OBD01_O2SENSOR_VOLTAGE_B1S3 ("0116", 2),
        OBD01_O2SENSOR_VOLTAGE_B1S4 ("0117", 2),
        OBD01_O2SENSOR_VOLTAGE_B2S1 ("0118", 2),
        OBD01_O2SENSOR_VOLTAGE_B2S2 ("0119", 2),
        OBD01_O2SENSOR_VOLTAGE_B2S3 ("011a", 2),
        OBD01_O2SENSOR_VOLTAGE_B2S4 ("011b", 2),

        /**
         * One data byte holding how many VIN messages follow on protocols 1 to 5.
         */
        OBD09_VIN_MESSAGE_COUNT ("0901", 1),
        /**
         * Built with the one-argument constructor, so its response size is 0 and getVIN parses the
         * reply itself.
         */
        OBD09_VIN ("0902"),
        
        /**
         * Mode 04 request; clearDTCs treats a reply line starting 44 as success.
         */
        OBD04_CLEAR_DTCS("04");
		
		private String mCommand;
		/**
		 * Read by checkAndExecObdCmd01 callers through getResponseSize and passed on as the byte
		 * count for parseResponse.
		 */
		private int mResponseSize = 0; // 0: vary; > 0: data bytes number needed
		
		Command (String command) {
			mCommand = command;
			mResponseSize = 0;
		}
		
		Command (String command, int responseSize) {
			mCommand = command;
			mResponseSize = responseSize;
		}
		
		@Override
		public String toString () {
			return mCommand;
		}
		
		/**
		 * 用于返回本枚举中的命令字符串
		 * @return 命令字符串
		 */
		public String toCommand () {
			return mCommand + "\r"; // 加上`\r`，让设备认为这是一条完整的命令
		}
		
		/**
		 * 用于返回本枚举中的命令字符串，并在其后附加子命令
		 * @param subCommand 子命令，为null时等同于{@link #toCommand()}
		 * @return 命令字符串
		 */
		public String toCommand (String subCommand) {
			// A null subcommand falls back to the plain form; for example, AT_SET_PROTOCOL with
			// "6" yields "ATSP6" followed by the carriage return.
			if (subCommand == null) {
				return toCommand ();
			}
			return mCommand + subCommand + "\r"; // 加上`\r`，让设备认为这是一条完整的命令
		}
		
		/**
		 * 用于返回相应命令在回复时所对应数据的个数
		 * @return 数据的个数，其中返回值为0表示其回复数据的大小不定
		 */
		public int getResponseSize () {
			return mResponseSize;
		}
		
	}
	
	/**
	 * 命令的回复
	 */
	protected final static class CommandResponse {
		
		/**
		 * mResponseType: 0 OK, otherwise a Manager.ObdCmdResponseType. mByteResult is filled only by
		 * checkAndExecObdCmd01.
		 */
		protected String mResult;
		/**
		 * Callers read it only after mResponseType is 0 from checkAndExecObdCmd01, because an
		 * invalidData result leaves it null.
		 */
		protected byte[] mByteResult;
		protected int mResponseType;
		
		/**
		 * Both constructors are private, so only Device builds responses; runCommand and
		 * checkAndExecObdCmd01 are the producers.
		 */
		private CommandResponse (String result, int responseType) {
			mResult = result;
			mResponseType = responseType;
		}
		
		private CommandResponse (String result, byte[] byteResult, int responseType) {
			mResult = result;
			mResponseType = responseType;
			mByteResult = byteResult;
		}
		
		@Override
		public String toString () {
			final StringBuilder builder = new StringBuilder ();
			builder.append ("CommandResponse [mResult=").append (mResult).append (", mByteResult=").append (Arrays.toString (mByteResult))
				.append (", mResponseType=").append (mResponseType).append ("]");
			return builder.toString ();
		}
		
	}
	
	/**
	 * 故障码信息：以逗号分隔的故障码字符串及其个数
	 */
	private static class DTCInfo {
		
		/**
		 * Codes joined by commas, each a letter plus four hex digits, for example "P0133,C0300".
		 */
		String dtcs = null;
		/**
		 * Holds the number of codes actually decoded, which can be lower than the count the
		 * vehicle reported.
		 */
		int maxNumber = 0;
		
		public DTCInfo (String dtcString, int dtcNumber) {
			dtcs = dtcString;
			maxNumber = dtcNumber;
		}
		
		@Override
		public String toString () {
			final StringBuilder builder = new StringBuilder ();
			builder.append ("DTCInfo [dtcs=").append (dtcs).append (", maxNumber=").append (maxNumber).append ("]");
			return builder.toString ();
		}
		
	}
	
	/**
	 * Protocol numbers given to ATSP in this order by oldHardwareInit; the first one whose 0100
	 * reply yields a 4100 line is kept. Numbers 6 to 9 are the range fillDTCs, fillPendingDTCs and
	 * getVIN treat as CAN, and they are tried first.
	 */
	private final static int[] ATTEMPT_PROCOTOLS = {
			6, 7, 8, 9, 5, 4, 3, 1, 2
	}; // protocols array to attempt
	private static final String RESPONSE_DATA_ERROR = "DATA ERROR";
	private static final String RESPONSE_CAN_ERROR = "CAN ERROR";
	/**
	 * Matched with startsWith, so every adapter reply beginning with BUS maps to busError in
	 * checkResponse.
	 */
	private static final String RESPONSE_BUS_PREFIX = "BUS";
	private static final String RESPONSE_NO_DATA = "NO DATA";
	private static final String RESPONSE_OK = "OK";
	
	/**
	 * Milliseconds doInit sleeps after ATZ before sending the configuration commands.
	 */
	private static final long DELAY_AFTER_RESET_ALL = 500L;
	private static final int MAX_VIN_LENGTH = 32;
	/**
	 * Indexed by the top two bits of a code's first byte: 0 gives P, 1 C, 2 B, 3 U.
	 */
	private static final byte[] DTC_CHARACTER = {(byte)'P', (byte)'C', (byte)'B', (byte)'U'};
	/**
	 * updateOldHardware logs the voltage reply only while logFramesNumber is below this, i.e. for
	 * the first two frames.
	 */
	private static final int MAX_LOG_FRAME_NUMBER = 2;
	
	/**
	 * Bit values combined in updateOldHardware: invalidRPM and invalidSpeed are ORed into a local
	 * mask, and needStopTrip is raised only when the mask equals both bits together, value 3.
	 */
	private static class NeedStopTrip {
		
		public final static int none = 0;
		public final static int invalidRPM = 1;
		public final static int invalidSpeed = 2;
		public final static int stop = 3;
		
	}
	
	protected int deviceType = 0; // type of the device
	protected boolean valid;
	/**
	 * Volatile because these flags are set from other threads and read by update on the polling
	 * thread without a lock.
	 */
	protected volatile boolean needCheckup = false;
	protected volatile boolean needClearDTCs = false;
	protected volatile boolean needStopTrip = false;
	protected volatile boolean needMoreInfo = false;
	protected volatile boolean hasMoreInfo = false;
	protected volatile boolean needDistanceSinceCodeCleared = false;
	/**
	 * Indexed by PID number 0x00 to 0xFF; true once a bitmap reply marked that PID as supported.
	 * fillFeatures writes indices prefix+1 upward, so index 0 stays false.
	 */
	protected boolean[] supportFeatures = new boolean[256];
	/**
	 * Count of flagged PIDs from index 1 up to the CommandTable length, rebuilt by
	 * oldHardwareInit.
	 */
	protected int supportFeatureNumber = 0;
	/**
	 * Stays -1 until attemptProtocol succeeds; oldHardwareInit treats -1 after the attempt loop as
	 * no usable protocol.
	 */
	protected int protocol = -1; // current protocol to work with
	protected int obdStd = 0; // obd standard
	protected String vin = null;
	/**
	 * Comma-separated two-digit lower-case hex PIDs, for example "04,05,0c", built at the end of
	 * oldHardwareInit.
	 */
	protected StringBuilder supportedObds = new StringBuilder ();
	protected String uuid = null;
	protected String errInfo = null;
	protected boolean errorFlag = false;
	protected long startTime = 0L;
	/**
	 * Uptime at init; data.time is startTime plus uptime elapsed since then, so wall-clock changes
	 * after init do not shift frame times.
	 */
	protected long startTickCount = 0L;
	protected DeviceData data = new DeviceData ();
	protected boolean isCmdSimulate = false;
	protected CommandLogSystem cmdLogSys = new CommandLogSystem ();
	/**
	 * PIDs that are supported and not marked required in CommandTable; the needMoreInfo pass in
	 * updateOldHardware walks them in order.
	 */
	protected ArrayList<Integer> supportedCommands = new ArrayList<Integer> ();
	/**
	 * Sized to supportedCommands by oldHardwareInit; successful extra readings are packed at its
	 * front on each frame.
	 */
	protected CommandResultDesc[] commandResults = null;
	private int logFramesNumber = 0; // test use
	protected boolean isNewHardware = false; // is the hardware version is the new version
	protected boolean shouldCallback = false; // test
	protected boolean needCustomCommand = false;
	/**
	 * Lock shared by both update paths and endCustomCommandRequest, guarding customCommand,
	 * needCustomCommand, customCommandResult and canRunNextCommand.
	 */
	protected Object customCommandSync = new Object ();
	protected String customCommand = null;
	protected boolean canRunNextCommand = false;
	protected CustomCommandResult customCommandResult = null;
	
	/**
	 * 用于实例化设备实例
	 * @param type 设备类型
	 */
	protected Device (int type) {
		deviceType = type;
	}

	private void log (String string, boolean force) {
	}
	
	/**
	 * Shorthand for the unforced form; updateOldHardware passes force true for failed voltage
	 * reads and the stop-trip message.
	 */
	private void log (String string) {
		log (string, false);
	}
	
	/**
	 * check the response whether is a error or not
	 * @param input the trimmed response
	 * @return 0: OK; 1: empty; 2: BUS error; 3: NO DATA; 4: CAN ERROR
	 */
	int checkResponse (String input) {
		
		int responseType = 0;
		
		if (input == null || TextUtils.isEmpty (input)) {
			responseType = Manager.ObdCmdResponseType.empty;
		} else {
			
			char firstCh = input.charAt (0);
			if (firstCh >= '0' && firstCh <= '9') {
				responseType = 0;
			}
			
			if (input.startsWith (Device.RESPONSE_NO_DATA)) {
				responseType = Manager.ObdCmdResponseType.noData;
			} else if (input.startsWith (Device.RESPONSE_CAN_ERROR)) {
				responseType = Manager.ObdCmdResponseType.canError;
			} else if (input.startsWith (Device.RESPONSE_BUS_PREFIX)) {
				responseType = Manager.ObdCmdResponseType.busError;
			}
		}
		
		return responseType;
		
	}
	
	/**
	 * 用于解析命令的回复串，将其解析成要求的字节个数
	 * @param input 待解析的字符串
	 * @param size 要求解析的字节个数
	 * @return 解析后的字节数组，其大小等于size；解析失败时返回null
	 */
	private byte[] parseResponse (String input, int size) {
		
		assert size > 0 : "Size must be a positive number!";
		assert input.length () >= size : "Length is too short: length = " + input.length () + "; size = " + size;
		assert input.length () % 2 == 0 : "Response length is illegal: " + input.length ();
		
		byte[] dataBytes = null;
		// With size of zero or less and assertions off, dataBytes stays null and the loop does not
		// run, so the method returns null.
		if (size > 0) {
			dataBytes = new byte[size];
		}

		int begin = 0, end = begin + 2;
		for (int i = 0; i < size; i++) {
			try {
				// substring throws when input runs out before size pairs, and parseInt throws on
				// non-hex text; both land in the catch below.
				dataBytes[i] = (byte) Integer.parseInt (input.substring (begin, end), 16);
				begin += 2;
				end = begin + 2;
			} catch (Exception e) {
				e.printStackTrace ();
				dataBytes = null;
				break;
			}
		}
		
		return dataBytes;
		
	}
	
	/**
	 * 用于判断该OBD01指令对应的PID是否被设备支持
	 * @param obdCmd 0x01命令字符串
	 * @return true: 该PID被支持
	 */
	private boolean isFeatureSupported (String obdCmd) {
		
		boolean result = false;
		int index = 0;
		
		try {
			index = Integer.parseInt (obdCmd.substring (2).trim (), 16);
		} catch (Exception e) {
			e.printStackTrace ();
			return result;
		}

		if (index < supportFeatures.length) {
			result = supportFeatures[index];
		}
		
		return result;
	}
	
	/**
	 * Returns notSupported without sending anything when the PID is not flagged in supportFeatures.
	 * That makes this only usable after the 01xx bitmaps have been parsed. The first line starting
	 * with "41" is taken whatever PID it echoes. Its 4-character header is dropped, and
	 * responseSize bytes are parsed from the rest. A parse failure gives invalidData and keeps
	 * mResult.
	 */
	private CommandResponse checkAndExecObdCmd01 (String command, int responseSize) {
		assert command.startsWith ("01") : "Command must be started with `01`";
		
		if (!isFeatureSupported (command)) {
			return new CommandResponse (null, Manager.ObdCmdResponseType.notSupported);
		}
		
		CommandResponse response = runCommand (command);
		if (response != null && response.mResponseType == 0) {
			
			String result = response.mResult;
			int index = -1;
			// Find out the required response line!
			while (result != null && !result.startsWith (CommandResponseHeader.OBD01_RESPONSE.toString ())) {
				
				index = result.indexOf ("\r");
				if (index != -1) {
					result = result.substring (index).trim ();
				} else {
					result = null;
				}
				
			}
			
			// Requiring more than 4 characters guarantees some data after the 4-character 41xx
			// header.
			if (result != null && !TextUtils.isEmpty (result) && result.length () > 4) {
				
				// For example "410C1AF8" leaves "1AF8", which parses with size 2 into 0x1A and
				// 0xF8; callers then read RPM as 0x1AF8 shifted right by 2, 6904/4 = 1726.
				response.mResult = result.substring (4).trim (); // 将"41xx"的命令头字节移除
				byte[] temp = parseResponse (response.mResult, responseSize);
				if (temp == null) {
					response.mResponseType = Manager.ObdCmdResponseType.invalidData;
					Logger.e (TAG, "[runCommand] Data is invalid!");
				} else {
					response.mByteResult = temp;
				}
			} else {
				// A reply without any 41 line is replaced by a fresh invalidData response, so the
				// raw text is dropped too.
				response = new CommandResponse (null, Manager.ObdCmdResponseType.invalidData);
			}
			
		}
		
		return response;
		
	}
	
	/**
	 * 用于执行指定的命令并获取其回复
	 * @param command 要执行的命令
	 * @return 返回包含命令回复内容的{@link CommandResponse CommandResponse}实例，其内容不为null
	 */
	CommandResponse runCommand (String command) {
		
		DeviceService service = DeviceService.getInstance ();
		String response = service.executeCommand (command);
		
		CommandResponse result = null;
		int type = 0;
		String content = null;
		if (response == null) {
			type = Manager.ObdCmdResponseType.noResponse;
			Logger.d (TAG, "[runCommand] No response!");
			result = new CommandResponse (null, type);
		} else {
			
			content = response.trim ();
			type = checkResponse (content);
			if (type != 0) {
				Logger.d (TAG, "[runCommand] Error response: " + type);
			}
			result = new CommandResponse (content, type);
			
		}
		
		return result;
		
	}
	
	/**
	 * 用于将命令回复的内容填充到支持的功能数组中
	 * @param prefix 要添加的前缀值，编号
	 * @param data 命令回复的内容，已解析的字节数组
	 */
	private void fillFeatures (int prefix, byte[] data) {
	
		assert data.length == 4;

		int number = 0;
		byte[] temp = data;
		
		number |= ((temp[0] & 0xFF) << 24);
		number |= ((temp[1] & 0xFF) << 16);
		number |= ((temp[2] & 0xFF) << 8);
		number |= (temp[3] & 0xFF);
		
		for (int i = 0; i < 32; i++) {
			// Only unset entries are written, so a second reply, such as a second ECU's line, can
			// add support but never clear it.
			if (!supportFeatures[i + prefix + 1]) {
				supportFeatures[i + prefix + 1] = (number & (1 << (31 - i))) != 0;
			}
		}
		
	}
	
	/**
	 * Finds lines starting with the given header, such as "4100", parses the 8 hex characters
	 * after each into 4 bytes and merges them through fillFeatures at offset. Returns true when at
	 * least one header line was seen, even if its data failed to parse; a null input returns
	 * false.
	 */
	private boolean parseSupportCommands (String resultMsgValue, String result, int offset) {
		boolean found = false;
		String content = null;
		String temp = null;
		
		if (resultMsgValue == null) {
			Logger.e (TAG, "Input string is null!");
			return found;
		}
		
		int index = 0;
		temp = resultMsgValue;
		
		// Skip to the command response result line
		if (!temp.startsWith (result)) {
			index = temp.indexOf ("\r");
			if (index != -1) {
				temp = temp.substring (index).trim ();
			}
		}
		
		while (temp.startsWith (result)) {
			
			found = true;
			
			content = temp.substring (result.length ()).trim ();
			
			byte[] data = parseResponse (content, 4);
			if (data != null) {
				fillFeatures (offset, data);
			}
			
			// Each further reply line, for example from a second ECU, is handled in turn; the
			// search runs in content, the text after the header.
			index = content.indexOf ("\r");
			if (index != -1) {
				temp = content.substring (index).trim ();
			} else {
				break;
			}
		}
		
		return found;
		
	}
	
	/**
	 * 用于将命令回复的内容填充到故障码实例中
	 * @param command 命令字符串
	 * @param result 该命令回复的结果头部字符串
	 * @param number 该命令回复结果中故障码的个数；CAN协议下以回复中的个数为准
	 * @return 存有故障码信息的{@link DTCInfo DTCInfo}实例，若没有故障码，则返回null
	 */
	private DTCInfo fillDTCs (String command, String result, int number) {
		
		DTCInfo dtcInfo = null;
		String content = null;
		StringBuilder dtcsString = null;
		int dtcCounts = number;
		
		CommandResponse response = runCommand (command);
		
		if (response == null || response.mResponseType != 0) {
			Logger.e (TAG, "[fillDTCs] -> Invalid response of command: " + command + ", " + result + " missing!");
			return dtcInfo;
		}
		
		String resultMsgValue = response.mResult;
		int index = resultMsgValue.indexOf (result);
		if (index != -1) {
			
			// Steps over the 2-character header, for example "43".
			index += 2;
			content = resultMsgValue.substring (index);
			// CAN协议下，回复头之后的第一个字节为故障码个数
			if (protocol >= 6 && protocol <= 9 && content.length () > 2) {
				try {
					dtcCounts = Integer.parseInt (content.substring (0, 2), 16);
				} catch (NumberFormatException e) {
					Logger.e (TAG, "[fillDTCs] -> Invalid DTCs number: " + content);
					return dtcInfo;
				}
				index += 2;
				content = resultMsgValue.substring (index);
			}
			Logger.d (TAG, "[fillDTCs] -> DTCs number = " + dtcCounts);
			
			// A count of 0 ends here with null, so on non-CAN protocols a failed 0101 read means
			// no codes are read at all.
			if (dtcCounts == 0) {
				return null;
			} else {
				int counter = 0; // counter of DTC
				char firstCh = ' ';
				byte[] dtc = null; // the DTC
				dtcsString = new StringBuilder ();
				for (; counter < dtcCounts; counter++) {
					if (content.length () == 0) {
						break;
					}
					firstCh = content.charAt (0);
					// Multi-frame replies continue on lines such as "\r1:..."; the frame index up
					// to the colon is skipped, or, without a colon, everything up to the next
					// header.
					if (firstCh == '\r' || firstCh == '\n') { // 移除前导\r
						index = content.indexOf (':');
						if (index != -1) {
							content = content.substring (index + 1);
						} else {
							index = content.indexOf (result);
							if (index != -1) {
								content = content.substring (index + 2);
							}
						}
					}
					// Zero padding ends the list; a code of 0000 is never reported.
					if (content.startsWith ("0000")) { // Did not contain DTCs yet!
						Logger.d (TAG, "DTCs: " + content);
						content = content.substring (4);
						Logger.d (TAG, "DTCs: " + content);
						break;
					} else {
						// Each code takes 4 hex characters; fewer than 4 left ends decoding.
						dtc = content.length () >= 4 ? parseResponse (content, 2) : null; // each DTC takes 2 bytes
						if (dtc == null) {
							break;
						}
						if (counter != 0) {
							dtcsString.append (",");
						}
						// Bytes 0x01 and 0x33 decode as: top two bits 00 give 'P', bits 5 and 4
						// give 0, low nibble 1, then 3 and 3, so "P0133".
						dtcsString.append ((char)DTC_CHARACTER[(dtc [0] & 0xC0) >>> 6]).append (Integer.toHexString ((dtc [0] & 0x30) >>> 4))
							.append (Integer.toHexString (dtc [0] & 0x0F)).append (Integer.toHexString ((dtc [1] & 0xF0) >>> 4))
							.append (Integer.toHexString (dtc [1] & 0x0F));
						
						content = content.substring (4);
					}
					
				}
				
				// Every break happens before the for-loop increment, so counter equals the number
				// of codes appended.
				if (counter > 0) {
					dtcInfo = new DTCInfo (dtcsString.toString (), counter);
				}
				
			}
		} else {
			Logger.e (TAG, "[fillDTCs] -> Invalid response of command: " + command + ", " + result + " missing!");
		}
		
		return dtcInfo;
		
	}
	
	/**
	 * 用于将命令回复的内容填充到未决故障码实例中
	 * @param command 命令字符串
	 * @param result 该命令回复的结果头部字符串
	 * @return 存有故障码信息的{@link DTCInfo DTCInfo}实例，若没有故障码，则返回null
	 */
	private DTCInfo fillPendingDTCs (String command, String result) {
		
		DTCInfo dtcInfo = null;
		String content = null;
		StringBuilder dtcsString = null;
		int dtcCounts = 0;
		
		CommandResponse response = runCommand (command);
		if (response == null || response.mResponseType != 0) {
			Logger.e (TAG, "[fillPendingDTCs] -> Invalid response of command: " + command + ", " + response);
			return dtcInfo;
		}
		
		String resultMsgValue = response.mResult;
		int index = resultMsgValue.indexOf (result);
		// Find out the required response line!
		boolean found = false;
		while (index != -1) {
			
			content = resultMsgValue.substring (index + 2); // 移除`47`命令头
			
			// CAN协议下，回复头之后的第一个字节为未决故障码个数
			if (protocol >= 6 && protocol <= 9 && content.length () >= 2) {
				try {
					dtcCounts = Integer.parseInt (content.substring (0, 2), 16); // 未决故障码的个数
				} catch (NumberFormatException e) {
					Logger.e (TAG, "[fillPendingDTCs] -> Invalid pending DTCs number: " + content);
					return dtcInfo;
				}
				content = content.substring (2); // 移除`xx`
				
				Logger.d (TAG, "[fillPendingDTCs] -> Pending DTCs number = " + dtcCounts);
			}
			
			int lineEnd = content.indexOf ("\r");
			// A line qualifies when at least 4 characters precede its end, or when it is the last
			// line and holds at least 4 characters.
			if (lineEnd >= 4 || (lineEnd == -1 && content.length () >= 4)) {
				found = true;
				break;
			} else {
				Logger.d (TAG, "[fillPendingDTCs] -> Result: " + content);
				// Moves on to the next reply line, if any
				index = lineEnd == -1 ? -1 : resultMsgValue.indexOf (result, resultMsgValue.length () - content.length () + lineEnd);
			}
		}
		
		if (found) {
			
			int length = content.length ();
			Logger.d (TAG, "[fillPendingDTCs] -> length = " + length);
			if (length > 0) {
				
				int counter = 0; // counter of PendingDTC
				char firstCh = ' ';
				byte[] pDTC = null; // the PendingDTC
				dtcsString = new StringBuilder ();
				// length starts at the characters left after the header and drops by 4 per decoded
				// code; skipping frame prefixes does not reduce it, so the content checks inside
				// also guard the loop.
				while (length >= 4) {
					if (content.length () == 0) {
						break;
					}
					firstCh = content.charAt (0);
					if (firstCh == '\r' || firstCh == '\n') { // 移除前导\r
						index = content.indexOf (':');
						if (index != -1) {
							content = content.substring (index + 1);
						} else {
							index = content.indexOf (result);
							if (index != -1) {
								content = content.substring (index + 2);
							}
						}
					}
					if (content.startsWith ("0000")) { // Did not contain DTCs yet!
						Logger.d (TAG, "[fillPendingDTCs] -> DTCs: " + content);
						content = content.substring (4);
						Logger.d (TAG, "[fillPendingDTCs] -> DTCs: " + content);
						break;
					} else {
						
						pDTC = content.length () >= 4 ? parseResponse (content, 2) : null; // each PendingDTC takes 2 bytes
						if (pDTC == null) {
							break;
						}
						if (counter != 0) {
							dtcsString.append (",");
						}
						dtcsString.append ((char)DTC_CHARACTER[(pDTC [0] & 0xC0) >>> 6]).append (Integer.toHexString ((pDTC [0] & 0x30) >>> 4))
							.append (Integer.toHexString (pDTC [0] & 0x0F)).append (Integer.toHexString ((pDTC [1] & 0xF0) >>> 4))
							.append (Integer.toHexString (pDTC [1] & 0x0F));
						
						content = content.substring (4);
						length -= 4;
						counter++;
					}
					
				}

				Logger.d (TAG, "[fillPendingDTCs] -> PendingDTCInfo number = " + counter + "; String = " + dtcsString.toString ());
				
				if (counter > 0) {
					dtcInfo = new DTCInfo (dtcsString.toString (), counter);
				}
				
			}
			
		}
		
		return dtcInfo;
		
	}
	
	/**
	 * 用于获取设备已存储的故障码及未决故障码信息
	 */
	private void getDTCs () {
		
		int counts = 0;
		DTCInfo dtcInfo = null;

		// ***DTCs, 故障码个数及MIL (故障指示灯)状态
		CommandResponse response = checkAndExecObdCmd01 (Command.OBD01_DTCS_COUNT.toCommand (), Command.OBD01_DTCS_COUNT.getResponseSize ());
		if (response != null && response.mResponseType == 0) {
			// The top bit of the first byte is masked off; for example 0x83 gives 3 stored codes.
			counts = (response.mByteResult [0] & 0x7F);
			Logger.d (TAG, "DTCs count = " + counts);
		}
		
		dtcInfo = fillDTCs (Command.OBD03_DTCS.toCommand (), CommandResponseHeader.OBD03_DTCS_RESPONSE.toString (), counts);
		if (dtcInfo != null) {
			// Both code strings are replaced rather than appended to across calls.
			data.dtcs = "";
			data.dtcs += dtcInfo.dtcs;
			data.dtcsCount = dtcInfo.maxNumber;
			Logger.d (TAG, "DTCs: " + dtcInfo.toString ());
		} else {
			Logger.d (TAG, "No DTCs!");
		}
		
		dtcInfo = fillPendingDTCs (Command.OBD07_PENDING_DTCS.toCommand (), CommandResponseHeader.OBD07_PENDING_DTCS_RESPONSE.toString ());
		if (dtcInfo != null) {
			data.pendingDTCs = "";
			data.pendingDTCs += dtcInfo.dtcs;
			data.pendingDTCsCount = dtcInfo.maxNumber;
			Logger.d (TAG, "Pending DTCs: " + dtcInfo.toString ());
		} else {
			Logger.d (TAG, "No Pending DTCs!");
		}
	
	}
	
	/**
	 * 用于新版硬件的初始化
	 */
	private int newHardwareInit () {
		
		DeviceService service = DeviceService.getInstance ();
		Logger.d (TAG, "Initialize the new version hardware!");
		isNewHardware = true;
		
		CommandResponse response = runCommand (Command.AT_SET_PROTOCOL.toCommand ("0"));
		log (Command.AT_SET_PROTOCOL + "0: " + response);
		if (response.mResponseType != 0) {
			return DeviceService.ObdInitError.noSupportedProtocol;
		}
		
		response = runCommand (Command.OBD01_0120_SUPPORTED.toCommand ());
		log (Command.OBD01_0120_SUPPORTED + ": " + response);
		if (response.mResponseType != 0) {
			Logger.e (TAG, "Error on running command " + Command.OBD01_0120_SUPPORTED.toString ());
			return DeviceService.ObdInitError.noSupportedProtocol;
		}
		if (parseSupportCommands (response.mResult, CommandResponseHeader.OBD01_0100_RESPONSE.toString (), 0)) {
			// Protocol 0 only marks that a bitmap line was found; the ATDPN reply below overwrites
			// it.
			protocol = 0;
		}

		response = runCommand (Command.AT_PROTOCOL_DESC_NUMBER.toCommand ());
		log (Command.AT_PROTOCOL_DESC_NUMBER + ": " + response);
		if (response.mResponseType != 0) {
			Logger.e (TAG, "Error on running command " + Command.AT_PROTOCOL_DESC_NUMBER.toString ());
			return DeviceService.ObdInitError.noSupportedProtocol;
		}
		
		// Skip the leading 'A' (automatic) of the protocol number
		char ch = response.mResult.charAt (0);
		if (ch == 'A') {
			ch = response.mResult.charAt (1);
		}
		protocol = ch - 0x30;
		Logger.e (TAG, "Support protocol: " + protocol);
		
		// Needs protocol set first, since fillDTCs and fillPendingDTCs pick their CAN parsing from
		// it.
		getDTCs ();

		// Started OBD service in the background
		boolean temp = service.sendCommandRequest (Command.AT_START_READ_DATA3.toCommand ());

		Logger.d (TAG, "[newHardwareInit] -> " + Command.AT_START_READ_DATA3.toString () + ": "  + temp);
		
		return DeviceService.ObdInitError.none;
	}
	
	/**
	 * The ATSP reply is only logged; success is decided by whether the following 0100 request
	 * yields a 4100 line. The parameter shadows the field, so this.protocol is written only on
	 * success, and the bitmap bits it carried are already merged into supportFeatures.
	 */
	private boolean attemptProtocol (int protocol) {
		
		CommandResponse response = null;
		
		response = runCommand (Command.AT_SET_PROTOCOL.toCommand ("" + protocol));
		
		log (Command.AT_SET_PROTOCOL.toCommand ("" + protocol) + " " + response);
		
		response = runCommand (Command.OBD01_0120_SUPPORTED.toCommand ());
		if (response == null || response.mResponseType != 0) { // Command failed!
			Logger.d (TAG, "[oldHardwareInit] -> Error on running command: " + Command.OBD01_0120_SUPPORTED.toString () + "; Protocol: " + protocol);
			return false;
		}
			
		if (parseSupportCommands (response.mResult, CommandResponseHeader.OBD01_0100_RESPONSE.toString (), 0)) {
			this.protocol = protocol;
			Logger.d (TAG, "[oldHardwareInit] -> Support protocol: " + protocol);
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * 用于老版硬件的初始化
	 */
	private int oldHardwareInit () {
		
		Logger.d (TAG, "Initialize the old version hardware!");
		isNewHardware = false;
		
		byte[] value = null;
		String[] commands = new String[] {
				Command.OBD01_2140_SUPPORTED.toCommand (), Command.OBD01_4160_SUPPORTED.toCommand ()
		};
		String[] names = new String[] {
				Command.OBD01_2140_SUPPORTED.toString (), Command.OBD01_4160_SUPPORTED.toString ()
		};
		String[] results = new String[] {
				CommandResponseHeader.OBD01_0120_RESPONSE.toString (), CommandResponseHeader.OBD01_0140_RESPONSE.toString ()
		};
		CommandResponse response = null;
		
		int length = 0;
		int size = ATTEMPT_PROCOTOLS.length;
		for (int i = 0; i < size; i++) {
			// Stops at the first protocol that answers; if none does, protocol keeps its earlier
			// value, -1 on a fresh device.
			if (attemptProtocol (ATTEMPT_PROCOTOLS[i])) {
				break;
			}
		}
		
		if (protocol != -1) {
			
			boolean errorState = false;
			
			// Works only because attemptProtocol already merged the 0100 bitmap, which covers the
			// RPM PID 0x0C.
			response = checkAndExecObdCmd01 (Command.OBD01_RPM.toCommand (), Command.OBD01_RPM.getResponseSize ());
			log (Command.OBD01_RPM + " " + response);
			if (response != null && response.mResponseType == 0) {
				
				value = response.mByteResult;
				int rpm = (((value [0] << 8) & 0xFF00) + (value [1] & 0xFF)) >>> 2;
				// ECU已经工作，但是RPM为0时
				if (rpm == 0) {
					Logger.e (TAG, "[oldHardwareInit] -> RPM: " + rpm);
					return DeviceService.ObdInitError.rpmInvalid;
				}
				
			} else {
				errorState = true;
				Logger.e (TAG, "[oldHardwareInit] -> Read RPM failed!");
			}
			
			if (!errorState) {
				
				length = commands.length;
				
				response = runCommand (Command.AT_PROTOCOL_DESC.toCommand ());
				log (Command.AT_PROTOCOL_DESC + " " + response);
				
				response = runCommand (Command.AT_PROTOCOL_DESC_NUMBER.toCommand ());
				log (Command.AT_PROTOCOL_DESC_NUMBER + " " + response);
				
				if (response == null || response.mResponseType != 0) {
					return DeviceService.ObdInitError.noSupportedProtocol;
				}
					
				// Skip the leading 'A' (automatic) of the protocol number
				char ch = response.mResult.charAt (0);
				if (ch == 'A') {
					ch = response.mResult.charAt (1);
				}
				
				protocol = ch - 0x30;
				Logger.d (TAG, "[oldHardwareInit] -> Support protocol: " + protocol);
				
				response = runCommand (Command.OBD01_OBDS_SUPPORTED.toCommand ());
				log (Command.OBD01_OBDS_SUPPORTED.toString () + " " + response);
				if (response != null && response.mResponseType == 0) {
					String temp = response.mResult.trim ();
					// Same line-skipping pattern as checkAndExecObdCmd01; without a 411C line temp
					// becomes null and obdStd keeps its value.
					while (!temp.startsWith (CommandResponseHeader.OBD01_OBDS_SUPPORTED_RESPONSE.toString ())) {
						int index = temp.indexOf ("\r");
						if (index == -1) {
							temp = null;
							break;
						} else {
							temp = temp.substring (index).trim ();
						}
					}
					
					if (temp != null) {
						
						// For example "411C06" leaves "06", so obdStd becomes 6.
						obdStd = Integer.parseInt (temp.substring (4), 16);
						
					}
					
				}
				Logger.d (TAG, "[oldHardwareInit] -> obdStd: " + obdStd);
				
				for (int i = 0; i < length; i++) {
					response = runCommand (commands[i]);
					log (names[i] + " " + response);
					if (response == null || response.mResponseType != 0) {
						continue;
					}
					
					// Offsets 32 and 64 place the 0120 reply at PIDs 0x21 to 0x40 and the 0140
					// reply at 0x41 to 0x60; failed requests are skipped.
					parseSupportCommands (response.mResult, results[i], i * 32 + 32);
					
				}
				
				getDTCs ();
				
				getVIN ();
				Logger.d (TAG, "[oldHardwareInit] -> VIN: " + vin);
				
				// ***Build supported OBDs
				supportedObds.setLength (0);
				supportFeatureNumber = 0;
				CommandTable.CommandTableItem[] commandTable = CommandTable.getAllCommands ();
				int tableLength = commandTable.length;
				// Starts at 1 because index 0 is never flagged, and stops at the shorter of
				// supportFeatures and the command table, so PIDs past the table are never listed.
				for (int i = 1, total = 0; i < supportFeatures.length && i < tableLength; i++) {
					
					if (!supportFeatures[i]) {
						continue;
					}
					
					if (total != 0) {
						// Pads to two hex digits: 5 becomes "05", 0x0c stays "0c".
						supportedObds.append ("," + (i < 0x10 ? ("0" + Integer.toHexString (i)) : ("" + Integer.toHexString (i))));
					} else {
						supportedObds.append (i < 0x10 ? ("0" + Integer.toHexString (i)) : ("" + Integer.toHexString (i)));
					}
						
					total++;
					supportFeatureNumber++;

					// PIDs marked required are left out of supportedCommands, so the needMoreInfo
					// pass only requests the others.
					if (!commandTable[i].isRequired) {
						supportedCommands.add (i);
					}
					
					// Resize the commandResults
					commandResults = new CommandResultDesc[supportedCommands.size ()];
				}
				
				log (supportedObds.toString ());
				
				Logger.d (TAG, "Supported OBD: " + supportedObds.toString () + "; Number: " + supportFeatureNumber);
				
				return DeviceService.ObdInitError.none;
			} else {
				return DeviceService.ObdInitError.rpmInvalid;
			}
			
		} else {
			return DeviceService.ObdInitError.noSupportedProtocol;
		}
		
	}
	
	private boolean isHexDigit (char ch) {
		
		return (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f') || (ch >= 'A' && ch <= 'F');
		
	}
	
	/**
	 * 用于读取车辆识别码（VIN）
	 */
	private void getVIN () {
		
		int vinMessageNumber = 0;
		CommandResponse response = null;
		String result = null;
		int oldProtocol = protocol;
		
		// Only protocols 1 to 5 ask for the count; for CAN the count comes from the first reply
		// line.
		if (this.protocol >= 1 && this.protocol <= 5) {
			
			response = runCommand (Command.OBD09_VIN_MESSAGE_COUNT.toCommand ());
			log (Command.OBD09_VIN_MESSAGE_COUNT.toString () + " " + response);
			if (response != null && response.mResponseType == 0) {
				
				String temp = response.mResult;
				while (!temp.startsWith (CommandResponseHeader.OBD09_VIN_MESSAGE_COUNT_RESPONSE.toString ())) {
					int index = temp.indexOf ("\r");
					if (index == -1) {
						temp = null;
						break;
					} else {
						temp = temp.substring (index).trim ();
					}
				}
				
				if (temp != null) {
					// For example "490105" leaves "05", so 5 messages are expected.
					vinMessageNumber = Integer.parseInt (temp.substring (4), 16);
				}
			}
			
		}
		
		String vinResponse = "014\r0:4902014C4443\r1:41313358343645\r2:32323133313334";
		response = new CommandResponse (vinResponse, 0);
		
		String temp = null;
		StringBuilder stringBuilder = new StringBuilder ();
		if (response == null || response.mResponseType != 0) {
			this.protocol = oldProtocol;
			return;
		}
			
		result = response.mResult;

		if (this.protocol >= 6 && this.protocol <= 9) { // can
			
			// Splits on runs of CR and LF, so blank lines between frames vanish.
			String results[] = result.split ("[\r\n]+");
			
			// The first line holds the byte count when it has no frame index
			int start = 1;
			// A first line without a colon, such as "011", is the total byte count in hex, 17
			// here, and frames start at index 1; otherwise frames start at index 0.
			if (results != null && results[0] != null && results[0].indexOf (":") == -1) {
				vinMessageNumber = Integer.parseInt (results[0], 16);
			} else {
				start = 0;
			}
			
			int length = results.length;
			int itemIndex = 0;
			String item = null;
			for (int count = start; count < length; count++) {
				item = results[count];
				
				itemIndex = item.indexOf (":");
				if (itemIndex == -1) {
					break;
				}
				
				temp = item.substring (itemIndex + 1).trim ();
				if (temp.startsWith (CommandResponseHeader.OBD09_VIN_RESPONSE.toString ())) {
					// Only the frame carrying the 4902 header has it; the 6 skipped characters are
					// that header plus the one-byte message counter.
					temp = temp.substring (2 * 3); // skip "4902" and the message counter
				}
				
				int tempLength = temp.length ();
				// Each hex pair becomes one character, for example "57" gives 'W'. A non-hex
				// character aborts parsing, but vin keeps whatever earlier frames produced.
				for (int i = 0; i < tempLength; i += 2) {
					if (!isHexDigit (temp.charAt (i))) {
						Logger.e (TAG, "[getVIN] -> Invalid Char: " + temp.charAt (i));
						this.protocol = oldProtocol;
						return;
					}
					stringBuilder.append ((char) Integer.parseInt (temp.substring (i, i + 2), 16));
				}
				
				// vin is updated after every frame, so a partial VIN survives a later bad frame.
				vin = stringBuilder.toString ();
			}
			
		} else {
			
			String results[] = result.split ("[\r\n]+");
			// A count mismatch is only logged; all lines are still parsed.
			if (vinMessageNumber != results.length) {
				Logger.e (TAG, "[getVIN] -> Count of vin is mismatch! vinMessageNumber = " + vinMessageNumber + "; lines = " + results.length);
			}
			
			int size = results.length;
			String temp2 = null;
			temp = null;
			for (int i = 0; i < size; i++) {
				
				temp2 = results[i];
				
				if (temp2.startsWith (CommandResponseHeader.OBD09_VIN_RESPONSE.toString ())) {
					
					temp = temp2.substring (2 * 3); // skip "4902" and the message counter
					
					int length = temp.length ();
					for (int v = 0; v < length; v += 2) {
						int number = Integer.parseInt (temp.substring (v, v + 2), 16);
						// Zero bytes are dropped, so padding in a message adds nothing to vin.
						if (number != 0) {
							stringBuilder.append ((char) number);
						}
					}
						
				} else {
					Logger.e (TAG, "[getVIN] -> Invalid line: " + temp2);
				}
				
			}

			vin = stringBuilder.toString ();
			
		}
		
		// Restores the protocol saved at entry.
		this.protocol = oldProtocol;
		
	}
	
	/**
	 * Returns other when ATI gets no usable reply, otherwise the result of oldHardwareInit. Replies
	 * to the configuration commands are only logged, so a rejected setting does not stop init.
	 */
	private int doInit () {
		
		int result = 0;
		CommandResponse response = null;
		// Echo, spaces and headers off make replies bare hex such as "410C1AF8", which is what
		// substring(4) in checkAndExecObdCmd01 and the pair parsing in parseResponse assume.
		Command[] initCommands = new Command[] {
				Command.AT_ECHO_OFF, Command.AT_MEMORY_ON, Command.AT_LINEFEED_OFF, Command.AT_PRINT_SPACES_OFF, Command.AT_HEADERS_OFF,
				Command.AT_ADAPTIVE_TIMING_AUTO1
		};
		
		response = runCommand (Command.AT_RESET_ALL.toCommand ());
		log (Command.AT_RESET_ALL + ": " + response + "\r\n");
		
		try {
			Logger.d (TAG, "Before delay: " + Device.DELAY_AFTER_RESET_ALL + "ms");
			Thread.sleep (Device.DELAY_AFTER_RESET_ALL); // Delay for the device to start out from reset.
			Logger.d (TAG, "After delay: " + Device.DELAY_AFTER_RESET_ALL + "ms");
		} catch (InterruptedException e) {
			e.printStackTrace ();
		}
		
		for (int i = 0; i < initCommands.length; i++) {
			response = runCommand (initCommands[i].toCommand ());
			log (initCommands[i] + ": " + response + "\r\n");
		}
		
		response = runCommand (Command.AT_VERSION_ID.toCommand ());
		log (Command.AT_VERSION_ID + ": " + response + "\r\n");
		
		// A missing or error reply to ATI ends init before any OBD request is sent.
		if (response.mResponseType != 0) {
			result = DeviceService.ObdInitError.other;
		} else {
			result = oldHardwareInit ();
		}
		
		return result;
		
	}

	/**
	 * 用于设备初始化
	 * @return 初始化的状态，0表示成功
	 */
	protected int init () {

		int result = 0;
		
		Logger.d (TAG, "init");
		
		DeviceService service = DeviceService.getInstance ();
		
		switch (deviceType) {
			
		case Manager.DeviceType.realDevice:
			
			canRunNextCommand = true;
			needCustomCommand = false;
			
			isCmdSimulate = false;
			
			result = doInit ();			
			
			if (result == DeviceService.ObdInitError.none) {
				startTime = System.currentTimeMillis ();
				startTickCount = SystemClock.uptimeMillis ();
				uuid = service.generateUuid ();
				valid = true;
			}
			
			break;

		default:
			throw new RuntimeException ("Device type is not supported!");
			
		}
		
		return result;
	}

	/**
	 * 用于设备退出时的清理工作
	 */
	protected void cleanup () {
		// Only logs, and only for a device whose init succeeded.
		if (valid) {
			Logger.d (TAG, "cleanup");
		}
	}

	/**
	 * check up items
	 */
	private void checkup () {
		
		int value = 0;
		CommandResponse response = null;
		byte[] dataBytes = null;
		Command[] cmds = new Command[] {Command.OBD01_CATALYST_TEMP_B1S1, Command.OBD01_CATALYST_TEMP_B1S2,
				Command.OBD01_CATALYST_TEMP_B2S1, Command.OBD01_CATALYST_TEMP_B2S2};
		String[] tempNames = new String[] {
				"catalystTemp_b1s1:", "catalystTemp_b1s2:", "catalystTemp_b2s1:", "catalystTemp_b2s2:"
		};
		final Command[] voltages = new Command[] {
			Command.OBD01_O2SENSOR_VOLTAGE_B1S2, Command.OBD01_O2SENSOR_VOLTAGE_B1S1
		};
		
		data.dtcs = "";
		data.pendingDTCs = "";
		data.pendingDTCsCount = data.dtcsCount = 0;
		
		data.catalystTemp = -999;
		data.o2SensorVoltage = -999.0f;
		
		getDTCs ();
		
		response = checkAndExecObdCmd01 (Command.OBD01_ENGINE_RUN_TIME.toCommand (), Command.OBD01_ENGINE_RUN_TIME.getResponseSize ());
		if (response != null && response.mResponseType == 0) {
			dataBytes = response.mByteResult;
			Logger.d (TAG, "[checkup] CMD01_ENGINE_RUN_TIME(017F): " + ((dataBytes[0] & 0xFF) * 256 + (dataBytes[1] & 0xFF)));
		}
		response = checkAndExecObdCmd01 (Command.OBD01_DISTANCE_SINCE_CODE_CLEARED.toCommand (), Command.OBD01_DISTANCE_SINCE_CODE_CLEARED.getResponseSize ());
		if (response != null && response.mResponseType == 0) {
			dataBytes = response.mByteResult;
			Logger.d (TAG, "[checkup] CMD01_DISTANCE_SINCE_CODE_CLEARED(0131): " + ((dataBytes[0] & 0xFF) * 256 + (dataBytes[1] & 0xFF)));
		}
		response = checkAndExecObdCmd01 (Command.OBD01_TIME_SINCE_CODE_CLEARED.toCommand (), Command.OBD01_TIME_SINCE_CODE_CLEARED.getResponseSize ());
		if (response != null && response.mResponseType == 0) {
			dataBytes = response.mByteResult;
			Logger.d (TAG, "[checkup] CMD01_TIME_SINCE_CODE_CLEARED(014E): " + ((dataBytes[0] & 0xFF) * 256 + (dataBytes[1] & 0xFF)));
		}
		response = checkAndExecObdCmd01 (Command.OBD01_DISTANCE_SINCE_MIL_ON.toCommand (), Command.OBD01_DISTANCE_SINCE_MIL_ON.getResponseSize ());
		if (response != null && response.mResponseType == 0) {
			dataBytes = response.mByteResult;
			Logger.d (TAG, "[checkup] CMD01_DISTANCE_SINCE_MIL_ON(0121): " + ((dataBytes[0] & 0xFF) * 256 + (dataBytes[1] & 0xFF)));
		}
		
		// ***Catalyst temperatures, collected as key-value pairs
		StringBuilder extObdKVs = new StringBuilder ();
		for (int i = 0; i < cmds.length; i++) {
			
			response = checkAndExecObdCmd01 (cmds[i].toCommand (), cmds[i].getResponseSize ());
			if (response != null && response.mResponseType == 0) {
				dataBytes = response.mByteResult;
				// (A*256+B)/10 - 40 in integer arithmetic: 0x0FA0 = 4000 gives 400 - 40 = 360.
				value = ((((dataBytes[0] & 0xFF) << 8) + (dataBytes[1] & 0xFF)) / 10) - 40;
				// Pairs are appended with no separator, for example
				// "catalystTemp_b1s1:360catalystTemp_b1s2:355".
				extObdKVs.append (tempNames[i] + value);
				// Only bank 1 sensor 1 sets data.catalystTemp; the others appear only in
				// extObdKVs.
				if (i == 0) {
					data.catalystTemp = value;
				}
			}
			
		}
		
		response = checkAndExecObdCmd01 (Command.OBD01_O2SENSOR_STATUS.toCommand (), Command.OBD01_O2SENSOR_STATUS.getResponseSize ());
		if (response != null && response.mResponseType == 0) {
			dataBytes = response.mByteResult;
			Logger.d (TAG, "[checkup] CMD01_O2SENSOR_STATUS(" + Command.OBD01_O2SENSOR_STATUS.toString () + "): " + dataBytes[0]);
		}
		
		// ***O2 sensor voltage, the last readable sensor wins
		for (int i = 0; i < voltages.length; i++) {
			
			response = checkAndExecObdCmd01 (voltages[i].toCommand (), voltages[i].getResponseSize ());
			if (response != null && response.mResponseType == 0) {
				dataBytes = response.mByteResult;
				// A/200 volts: 0x5A = 90 gives 0.45.
				data.o2SensorVoltage = (dataBytes[0] & 0xFF) / 200.0f;
			}
			
		}
		
		data.extObdKVs = extObdKVs.toString ();
		
	}
	
	/**
	 * Pauses the adapter's stream so direct request-reply commands can run; a failure is only
	 * logged.
	 */
	private void newHardwareStopReadData () {

		CommandResponse response = runCommand (Command.AT_STOP_READ_DATA.toCommand ());
		if (response == null || response.mResponseType != 0) {
			Logger.w (TAG, "[newHardwareStopReadData] " + Command.AT_STOP_READ_DATA.toString () + " failed: " + (response == null ? "null" : response.toString ()));
		}
		
	}
	
	/**
	 * Restarts the stream after a pause; a failure is only logged.
	 */
	private void newHardwareResumeReadData () {

		CommandResponse response = runCommand (Command.AT_START_READ_DATA3.toCommand ());
		if (response == null || response.mResponseType != 0) {
			Logger.w (TAG, "[newHardwareResumeReadData] " + Command.AT_START_READ_DATA3.toString () + " failed: " + (response == null ? "null" : response.toString ()));
		}
		
	}
	
	/**
	 * 新版硬件接口的更新
	 */
	private void updateNewHardware () {
		
		String result = null;
		CommandResponse response = null;
		DeviceService service = DeviceService.getInstance ();
		
		if (needCheckup) {
			
			// When a checkup is needed, the service stop reading so that it can get data of that.
			newHardwareStopReadData ();
			
			// Double Check!
			if (needCheckup) {
				checkup ();
			} else {
				// Clear for future
				data.extObdKVs = "";
			}

			// Restart reading after a checkup over.
			newHardwareResumeReadData ();
			
		} else {
			
			// Clear for future
			data.extObdKVs = "";
			
		}

		// Holding the lock through the command keeps endCustomCommandRequest from clearing
		// customCommand or its result mid-run.
		synchronized (customCommandSync) {
			
			if (needCustomCommand && !TextUtils.isEmpty (customCommand)) {
				
				newHardwareStopReadData ();
				
				response = runCommand (customCommand);
				if (response != null && response.mResponseType == 0) {
					// A result is stored only on success; otherwise customCommandResult keeps its
					// previous value.
					customCommandResult = new CustomCommandResult (customCommand, response.mResult, response.mResponseType);
				}
				
				// Restart reading after get data.
				newHardwareResumeReadData ();
				
			}
			
		}

		// Received after any pause and resume above, so this read follows the restart of the
		// stream.
		result = service.receiveCommandResponse ();
		
		shouldCallback = NmeaParser.getInstance ().parse (result);
		if (shouldCallback) {
			
			NmeaParser.RuntimeInfo nmea = NmeaParser.getInstance ().getInfo ();
			
			// Frame time is only stamped when the parser reports new data.
			data.time = startTime + (SystemClock.uptimeMillis () - startTickCount);
			
			data.engineLoad = nmea.engineLoad;
			data.engineCoolantTemperature = nmea.engineCoolantTemperature;
			data.fuelLevel = nmea.fuelLevelInput;
			data.rpm = nmea.rpm;
			data.speed = nmea.speed;
			data.fuelConsumption2 = nmea.gasConsumInLPerHour;
			data.voltage = nmea.voltage;
			
		}
		
		if (result == null) {
			needStopTrip = true;
		}
		
	}
	
	/**
	 * 老版硬件接口的更新
	 */
	private void updateOldHardware () {
		
		byte[] datas = null;
		String result = null;
		int number = NeedStopTrip.none;
		CommandResponse response = null;
		
		data.time = startTime + (SystemClock.uptimeMillis () - startTickCount);
		Logger.d (TAG, "[ObdDevice_update] time" + data.time);
		
		response = runCommand (Command.AT_INPUT_VOLTAGE.toCommand ());
		if (response != null && response.mResponseType == 0) {
			
			if (logFramesNumber < MAX_LOG_FRAME_NUMBER) {
				log (Command.AT_INPUT_VOLTAGE + ": " + response);
			}
			
			// Skip to the first digit and drop the trailing unit
			result = response.mResult;
			int index = 0;
			char ch = result.charAt (index);
			// Skips leading non-digits, then drops the last character: "12.4V" becomes "12.4".
			// When no digit is found the text stays as is, parseFloat fails in the catch, and
			// data.voltage keeps its old value.
			while ((ch > '9' || ch < '0') && index < result.length () - 1) {
				ch = result.charAt (++index);
			}
			if (index < result.length () - 1) {
				result = result.substring (index, result.length () - 1);
			}
			
			try {
				data.voltage = Float.parseFloat (result);
			} catch (Exception e) {
				e.printStackTrace ();
			}

		} else {
			
			log (Command.AT_INPUT_VOLTAGE + ": " + response, true);
			Logger.d (TAG, Command.AT_INPUT_VOLTAGE + ": " + "read voltage failed");
			
		}

		// ***Reading RPM
		response = checkAndExecObdCmd01 (Command.OBD01_RPM.toCommand (), Command.OBD01_RPM.getResponseSize ());
		if (response != null && response.mResponseType == 0) {
			datas = response.mByteResult;
			
			data.rpm = (((datas [0] << 8) & 0xFF00) + (datas [1] & 0xFF)) >>> 2;
			if (data.rpm == 0) {
				number |= NeedStopTrip.invalidRPM;
			}
		} else if (response.mResponseType == Manager.ObdCmdResponseType.noData || response.mResponseType == Manager.ObdCmdResponseType.noResponse) {
			Logger.d (TAG, "[ObdDevice_update] RPM error, responseType: " + response.mResponseType);
			number |= NeedStopTrip.invalidRPM;
		}
		
		// ***Reading SPEED
		response = checkAndExecObdCmd01 (Command.OBD01_SPEED.toCommand (), Command.OBD01_SPEED.getResponseSize ());
		if (response != null && response.mResponseType == 0) {
			datas = response.mByteResult;
			data.speed = datas [0] & 0xFF; // 0~255km/h
			if (data.speed == 0) {
				Logger.d (TAG, "[ObdDevice_update] speed: " + data.speed);
				number |= NeedStopTrip.invalidSpeed;
			}
		} else {
			// Any failed speed read counts as invalid, unlike RPM.
			number |= NeedStopTrip.invalidSpeed;
			Logger.d (TAG, "[ObdDevice_update] Error on reading *SPEED*, responseType: " + response.mResponseType);
		}
		
		Logger.d (TAG, "[ObdDevice_update] needStopTrip == " + number);
		// Only when both RPM and speed are invalid in the same frame; nothing in this method
		// resets needStopTrip.
		if (number == (NeedStopTrip.invalidRPM | NeedStopTrip.invalidSpeed)) { // neither rpm nor speed is valid
			log ("Need stop trip!\r\rn", true);
			
			needStopTrip = true;
		}
		
		// ***Reading Coolant Temperature
		response = checkAndExecObdCmd01 (Command.OBD01_ENGINE_COOLANT_TEMPERATURE.toCommand (), Command.OBD01_ENGINE_COOLANT_TEMPERATURE.getResponseSize ());
		if (response != null && response.mResponseType == 0) {
			datas = response.mByteResult;
			// A - 40: 0x5A = 90 gives 50 °C.
			data.engineCoolantTemperature = (datas [0] & 0xFF) - 40;
		} else if (response.mResponseType == Manager.ObdCmdResponseType.noData || response.mResponseType == Manager.ObdCmdResponseType.noResponse) {
			Logger.d (TAG, "[ObdDevice_update] engineCoolantTemperature error: " + response.mResponseType);
			data.engineCoolantTemperature = 0;
		}
		
		// ***节气门位置（%）
		response = checkAndExecObdCmd01 (Command.OBD01_THROTTLE_POSITION.toCommand (), Command.OBD01_THROTTLE_POSITION.getResponseSize ());
		if (response != null && response.mResponseType == 0) {
			datas = response.mByteResult;
			// A*100/255 in integer arithmetic: 0x80 = 128 gives 50.
			data.throttlePosition = ((datas [0] & 0xFF) * 100) / 255;
			Logger.d (TAG, "[ObdDevice_update] throttlePosition: " + data.throttlePosition);
		} else if (response.mResponseType == Manager.ObdCmdResponseType.noData || response.mResponseType == Manager.ObdCmdResponseType.noResponse) {
			data.throttlePosition = 0;
			Logger.d (TAG, "[ObdDevice_update] throttlePosition error: " + response.mResponseType);
		}
		
		// ***踏板位置D（%）
		response = checkAndExecObdCmd01 (Command.OBD01_ACCELERATOR_PEDAL_POSITION_D.toCommand (), Command.OBD01_ACCELERATOR_PEDAL_POSITION_D.getResponseSize ());
		if (response != null && response.mResponseType == 0) {
			datas = response.mByteResult;
			data.acceleratorPedalPosition = ((datas [0] & 0xFF) * 100) / 255;
			Logger.d (TAG, "[ObdDevice_update] " + "CMD01_ACCELERATOR_PEDAL_POS_D: " + data.acceleratorPedalPosition);
		} else if (response.mResponseType == Manager.ObdCmdResponseType.noData || response.mResponseType == Manager.ObdCmdResponseType.noResponse) {
			data.acceleratorPedalPosition = 0;
			Logger.d (TAG, "[ObdDevice_update] " + "CMD01_ACCELERATOR_PEDAL_POS_D error: " + response.mResponseType);
		}
		
		// *** 进气口温度（摄氏度）
		response = checkAndExecObdCmd01 (Command.OBD01_INTAKE_AIR_TEMPERAUTRE.toCommand (), Command.OBD01_INTAKE_AIR_TEMPERAUTRE.getResponseSize ());
		if (response != null && response.mResponseType == 0) {
			datas = response.mByteResult;
			data.intakeAirTemperature = (datas [0] & 0xFF) - 40;
			Logger.d (TAG, "[ObdDevice_update] " + "IAT: " + data.intakeAirTemperature);
		} else if (response.mResponseType == Manager.ObdCmdResponseType.noData || response.mResponseType == Manager.ObdCmdResponseType.noResponse) {
			data.intakeAirTemperature = 0;
		}
		
		// ***燃料液位输入
		response = checkAndExecObdCmd01 (Command.OBD01_FUEL_INPUT_LEVEL.toCommand (), Command.OBD01_FUEL_INPUT_LEVEL.getResponseSize ());
		if (response != null && response.mResponseType == 0) {
			
			datas = response.mByteResult;
			data.fuelLevel = ((datas [0] & 0xFF) * 100) / 255; // %
			Logger.d (TAG, "[ObdDevice_update] fuelLevel: " + data.fuelLevel);
			
		} else if (response.mResponseType == Manager.ObdCmdResponseType.noData || response.mResponseType == Manager.ObdCmdResponseType.noResponse) {
			data.fuelLevel = 0;
			Logger.d (TAG, "[ObdDevice_update] fuelLevel error: " + response.mResponseType);
		}
		
		// ***经过计算的发动机负荷（%）
		response = checkAndExecObdCmd01 (Command.OBD01_ENGINE_LOAD.toCommand (), Command.OBD01_ENGINE_LOAD.getResponseSize ());
		if (response != null && response.mResponseType == 0) {
			datas = response.mByteResult;
			data.engineLoad = ((datas [0] & 0xFF) * 100) / 255;
			Logger.d (TAG, "[ObdDevice_update] " + "CMD01_ENGINE_LOAD: " + data.engineLoad);
		} else {
			// Engine load is zeroed on every failure, including notSupported, unlike the readings
			// above.
			data.engineLoad = 0;
			Logger.d (TAG, "[ObdDevice_update] " + "CMD01_ENGINE_LOAD error: " + response.mResponseType);
		}
		
		// ***短期燃油修正（%）
		response = checkAndExecObdCmd01 (Command.OBD01_SHORT_TERM_FUEL.toCommand (), Command.OBD01_SHORT_TERM_FUEL.getResponseSize ());
		if (response != null && response.mResponseType == 0) {
			datas = response.mByteResult;
			// (A-128)*100/128: 0x90 = 144 gives 12.5; the trim is only logged and not stored in
			// data.
			float shortTMTrim = ((datas[0] & 0xFF) - 128.0f) * 100.0f / 128.0f;
			Logger.d (TAG, "[ObdDevice_update] " + "CMD01_SHORT_TERM_FUEL(" + Command.OBD01_SHORT_TERM_FUEL.toString () + "): " + shortTMTrim);
		} else {
			Logger.d (TAG, "[ObdDevice_update] " + "CMD01_SHORT_TERM_FUEL(" + Command.OBD01_SHORT_TERM_FUEL.toString () + ") error: " + response.mResponseType);
		}
		
		// ***长期燃油修正（%）
		response = checkAndExecObdCmd01 (Command.OBD01_LONG_TERM_FUEL.toCommand (), Command.OBD01_LONG_TERM_FUEL.getResponseSize ());
		if (response != null && response.mResponseType == 0) {
			datas = response.mByteResult;
			float longTMTrim = ((datas[0] & 0xFF) - 128.0f) * 100.0f / 128.0f;
			Logger.d (TAG, "[ObdDevice_update] " + "CMD01_LONG_TERM_FUEL(" + Command.OBD01_LONG_TERM_FUEL.toString () + "): " + longTMTrim);
		} else {
			Logger.d (TAG, "[ObdDevice_update] " + "CMD01_LONG_TERM_FUEL(" + Command.OBD01_LONG_TERM_FUEL.toString () + ") error: " + response.mResponseType);
		}
		
		// ***MAF air flow rate (g/s)
		response = checkAndExecObdCmd01 (Command.OBD01_MAF.toCommand (), Command.OBD01_MAF.getResponseSize ());
		if (response != null && response.mResponseType == 0) {
			
			datas = response.mByteResult;
			// (A*256+B)/100: 0x01F4 = 500 gives 5.0 g/s.
			data.maf = (((datas [0] << 8) & 0xFF00) + (datas [1] & 0xFF)) / 100f; // 0.01g/s
			Logger.d (TAG, "[ObdDevice_update] CMD01MAF (" + Command.OBD01_MAF.toString () + ") supported!");
			
			// Test
			response = checkAndExecObdCmd01 (Command.OBD01_INTAKE_MANIFOLD_ABS_PRESSURE.toCommand (), Command.OBD01_INTAKE_MANIFOLD_ABS_PRESSURE.getResponseSize ());
			if (response != null && response.mResponseType == 0) {
				
				double IMAP = 0.7; // load coefficient
				double VE = 1.6; // volumetric efficiency coefficient
				datas = response.mByteResult;
				byte manifoldAbsPressure = datas[0];
				double temperature = data.intakeAirTemperature + 273.149999999; // K
				float maf = (float) (data.rpm * manifoldAbsPressure / temperature / 120.0 * IMAP * VE * 28.96999999999999 / 0.314);
				
				Logger.d (TAG, "[ObdDevice_update] CMD01_INTAKE_MANIFOLD_ABS_PRESSURE ("
						+ Command.OBD01_INTAKE_MANIFOLD_ABS_PRESSURE.toString ()
						+ ") supported! MAF: "
						+ maf);
				
			}
			
		} else if (isFeatureSupported (Command.OBD01_INTAKE_AIR_TEMPERAUTRE.toString ())) {
			
			// Estimate MAF from the intake manifold absolute pressure
			response = checkAndExecObdCmd01 (Command.OBD01_INTAKE_MANIFOLD_ABS_PRESSURE.toCommand (), Command.OBD01_INTAKE_MANIFOLD_ABS_PRESSURE.getResponseSize ());
			if (response != null && response.mResponseType == 0) {
				
				double IMAP = 0.7; // load coefficient
				double VE = 1.6; // volumetric efficiency coefficient
				datas = response.mByteResult;
				byte manifoldAbsPressure = datas[0];
				double temperature = data.intakeAirTemperature + 273.149999999; // K
				float maf = (float) (data.rpm * manifoldAbsPressure / temperature / 120.0 * IMAP * VE * 28.96999999999999 / 0.314);
				
				Logger.d (TAG, "[ObdDevice_update] CMD01_INTAKE_MANIFOLD_ABS_PRESSURE ("
						+ Command.OBD01_INTAKE_MANIFOLD_ABS_PRESSURE.toString ()
						+ ") supported! MAF: "
						+ maf + "; INTAKE_MANIFOLD_ASB_PRESSURE: " + manifoldAbsPressure);
				data.maf = maf;
				
			} else {

				data.maf = 0.0f;
			}
		
		} else {

			data.maf = 0.0f;
		}
		
		// verify the check-up
		if (needCheckup) {
			checkup ();
		} else {
			data.extObdKVs = "";
		}
		
		data.uuid = uuid;
		
		// ***Dealing with fuel consume
		data.fuelConsumption2 = (float)(data.maf * 3600.0f / 10657.5);
		Logger.d (TAG, "[ObdDevice_update] fuelConsumption2: " + data.fuelConsumption2);

		if (needMoreInfo) {
			
			int index = 0;
			CommandTable.CommandTableItem[] commandTable = CommandTable.getAllCommands ();
			int commandIndex = 0;
			int len = supportedCommands.size ();
			// Re-checks needMoreInfo each step so another thread can cut the pass short; results
			// from successful reads are packed from index 0, and slots past index keep entries
			// from earlier frames.
			for (int i = 0; i < len && needMoreInfo; i++) {
				
				commandIndex = supportedCommands.get (i);
				CommandTable.CommandTableItem item = commandTable[commandIndex];
				if (item.isRequired) {
					continue;
				}
						
				response = checkAndExecObdCmd01 (item.command + "\r", item.responseSize);
				if (response != null && response.mResponseType == 0) {
					commandResults[index] = new CommandResultDesc (commandIndex, response.mResult, response.mResponseType);
					Logger.d (TAG, commandResults[index].toString ());
					index++;
				}
				
			}
			
		}
		
		// hasMoreInfo mirrors needMoreInfo as read at the end of the frame.
		if (needMoreInfo) {
			hasMoreInfo = true;
		} else {
			hasMoreInfo = false;
		}

		// ***Send outside custom command with result to caller
		synchronized (customCommandSync) {
			
			if (needCustomCommand && !TextUtils.isEmpty (customCommand)) {
				
				response = runCommand (customCommand);
				if (response != null && response.mResponseType == 0) {
					customCommandResult = new CustomCommandResult (customCommand, response.mResult, response.mResponseType);
				}
				
			}
			
		}

		// Frame counter used only to limit voltage logging to the first frames.
		logFramesNumber++;
	
	}

	/**
	 * 用于更新设备数据，仅支持真实设备
	 */
	protected void update () {
		
		// Same restriction as init; other device types throw.
		if (deviceType != Manager.DeviceType.realDevice) {
			throw new RuntimeException ("DEVICE must be a real device!");
		}

		Logger.d (TAG, "[update] Current Device Type: " + deviceType);
		
		// isNewHardware is set by whichever init routine ran and decides which update path runs on
		// every frame.
		if (isNewHardware) {
			updateNewHardware ();
		} else {
			updateOldHardware ();
		}
		
	}
	
	/**
	 * Just clear data's dtcs and pending DTCs and reset their counts to 0.
	 */
	public void clearDTCInData () {
		
		// Clears only when a count is non-zero; the strings are reset together with their counts.
		if (data.dtcsCount > 0 || data.pendingDTCsCount > 0) {
			data.dtcs = "";
			data.pendingDTCs = "";
			data.pendingDTCsCount = data.dtcsCount = 0;
		}
		
	}
	
	/**
	 * 用于清除故障码
	 * @return 0表示成功，否则为错误类型
	 */
	public int clearDTCs () {
		
		int errorCode = 0;
		CommandResponse response = null;
		
		response = runCommand (Command.OBD04_CLEAR_DTCS.toCommand ());
		if (response != null && response.mResponseType == 0) {
			
			String temp = response.mResult;
			int index = -1;
			// Same line-skipping pattern as elsewhere; without a 44 line temp becomes null and the
			// call counts as failed.
			while (!temp.startsWith (CommandResponseHeader.OBD04_CLEAR_DTCS_RESPONSE.toString ())) {
				
				index = temp.indexOf ("\r");
				if (index == -1) {
					temp = null;
					break;
				} else {
					temp = temp.substring (index).trim ();
				}
				
			}
			
			if (temp != null && !TextUtils.isEmpty (temp)) {
				
				clearDTCInData ();
				
			} else { // Command failed!
				errorCode = Manager.ObdCmdResponseType.invalidData;
			}
			
		} else { // Command failed!
			errorCode = response == null ? Manager.ObdCmdResponseType.noResponse : response.mResponseType;
		}
		
		return errorCode;
	}
	
	/**
	 * 用于读取清除故障码后的行驶距离
	 * <br> return value is -1, means the operation is failed, otherwise, means succeeded.
	 */
	public int getDisanceSinceCodeCleared () {
		
		int number = -1;
		CommandResponse response = null;
		
		response = checkAndExecObdCmd01 (Command.OBD01_DISTANCE_SINCE_CODE_CLEARED.toCommand (), Command.OBD01_DISTANCE_SINCE_CODE_CLEARED.getResponseSize ());
		if (response != null && response.mResponseType == 0) {
			byte[] dataBytes = response.mByteResult;
			number = (dataBytes[0] & 0xFF) * 256 + (dataBytes[1] & 0xFF);
		} else {
			Logger.d (TAG, "[getDisanceSinceCodeCleared] type: " + (response == null ? Manager.ObdCmdResponseType.noResponse : response.mResponseType));
		}
		return number;
		
	}
	
	/**
	 * Resets the custom-command hand-off under the lock. customCommand becomes "" rather than
	 * null, so the isEmpty checks in both update paths skip it until a new command is set.
	 */
	public void endCustomCommandRequest () {
		
		synchronized (customCommandSync) {
			
			canRunNextCommand = true;
			needCustomCommand = false;
			
			customCommand = "";
			customCommandResult = null;
			
		}
		
	}
	
}
