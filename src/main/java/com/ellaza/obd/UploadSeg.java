/*
 * Frames an upgrade file into fixed-size numbered packets and writes them to an output stream.
 * Each swUpBootWrite() uses the buffer that setData() last supplied and computes a block number
 * from the bytes already sent. It adds an inverted check byte for that number and an additive
 * checksum over the valid bytes, then advances the offset. Calls must follow file order, with
 * setData() before each write. Once the offset reaches the file size, packets carry a zeroed
 * buffer with checksum 0.
 */
package com.ellaza.obd;

import java.io.IOException;
import java.io.OutputStream;

public class UploadSeg {
	private long bin_fsize; // 升级包文件大小Filesize
	private long bin_foffset; // File offset升级包已读偏移
	private byte soh;
	private byte numh;
	private byte numl;
	private byte num_crc;

	public static int PACKET_SIZE = 256;// 实际数据包大小128,256 等
	
	private byte[] data = new byte[PACKET_SIZE];
	private byte data_crc;

	private byte[] rsv = new byte[3];// 保留

	public UploadSeg(long bin_fsize) {
		super();
		this.bin_fsize = bin_fsize;
		this.bin_foffset = 0;
	}
	
	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * 填充头、块号、 校验和
	 */
	private void fillCRC(byte soh) {
		long packet_len = PACKET_SIZE;
		// Example: with 256-byte packets, offset 512 gives block 3, so numh is 0x00, numl 0x03 and
		// num_crc 0xFC.
		short num = (short) (bin_foffset / packet_len + 1);// 块号，从1开始
		this.soh = soh;
		this.numh = (byte) (num >>> 8 & 0x00ff);
		this.numl = (byte) (num & 0x00ff);
		this.num_crc = (byte) (0xff - (num & 0x00ff));
		int total_crc = 0;

        data_crc = 0;
		if (bin_foffset < bin_fsize) {
			// A final partial packet sums only its valid bytes, such as 100 of 256; the whole
			// buffer is still written.
			long data_len = bin_fsize - bin_foffset >= packet_len ?  packet_len : bin_fsize - bin_foffset;
			for (int i = 0; i < data_len; i++) {
				// Signed bytes are added and masked each step, which keeps the sum modulo 256.
				total_crc = (total_crc + data[i]) & 0x00ff;
			}
            data_crc = (byte) (0x00ff & total_crc);
            bin_foffset += data_len;
		} else {
			//已传输完，补0
			data = new byte[PACKET_SIZE];
		}
	}
	
 
	public void swUpBootWrite(byte soh, OutputStream os)
			throws IOException {
		fillCRC(soh);
		//先发soh
		os.write(this.soh);//第1字节
		os.write(this.numh);// 第2字节
		os.write(this.numl);// 第3字节
		os.write(this.num_crc);// 第4字节
		os.write(this.data);// 数据
		os.write(this.data_crc);// 1字节
		// At a packet size of 256, each write sends 4 header bytes, 256 data bytes, 1 checksum
		// byte and 3 reserved bytes: 264 in all.
		os.write(this.rsv);// 3字节
		os.flush();
	}

	public String toString() {
		return "UploadSeg [bin_fsize=" + bin_fsize + ", bin_foffset="
				+ bin_foffset + ", soh=" + MyByte.toHexString(soh, true) + ", numh="
				+ MyByte.toHexString(numh, true) + ", numl="
				+ MyByte.toHexString(numl, true) + ", num_crc="
				+ MyByte.toHexString(num_crc, true) + ", data="
				+ bytes2String(data) + ", data_crc="
				+ MyByte.toHexString(data_crc, true) + ", rsv="
				+ bytes2String(rsv) + "]";
	}
	public static String bytes2String(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			if( i % 16 == 0 ){
				sb.append("\r\n L"+i/16+"# ");
			}
			sb.append(" " + MyByte.toHexString(b[i], true));
		}
		return sb.toString();
	}
}
