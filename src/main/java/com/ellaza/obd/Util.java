/*
 * Static helpers cover four jobs: native angle-to-direction text, a device-name test for newer
 * Bluetooth boxes, and conversion between UTC millisecond timestamps and DateTime. The fourth is a
 * compress-encipher-sign routine whose output is a 16-byte MD5 header followed by the enciphered
 * deflated data.
 */
package com.ellaza.obd;

import android.text.format.Time;

import com.ellaza.mapdal.DateTime;
import com.ellaza.mapdal.Logger;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

public final class Util {
    
    private static final String TAG = "[Util]";
    
    private static native String nativeAngleToDirectionString(int angle);
    
    /**
     * 角度转方向.
     * 
     * @param   angle
     *          角度
     * @return  方向.
     */
    public static String angleToDirectionString(int angle) {
        return nativeAngleToDirectionString(angle);
    }
    
    /**
     * 判断是不是V1之后的蓝牙盒子.
     * 
     * @param   deviceName
     *          设备名称.
     * @return  {@code true} 蓝牙设备比V1新; {@code false} 不是.
     */
    public static boolean isBtDeviceNewerThanV1(final String deviceName) {
        // Pattern.matches needs the whole name to match: the prefix, then exactly six ASCII
        // letters or digits. MyOBD_a1B2c3 passes, while MyOBD_a1B2c and MyOBD_a1B2c3x fail.
        return Pattern.matches("mapbar_[[a-z][A-Z][0-9]]{6}", deviceName)
            || Pattern.matches("MyOBD_[[a-z][A-Z][0-9]]{6}", deviceName);
    }
    
    static DateTime createDateTimeFromUtcTimestampInMs(long timestamp) {
        // Zero maps to an all-zero DateTime instead of the 1970 epoch; the reverse method likewise
        // returns 0 for a DateTime that is not valid.
        if (timestamp == 0) {
            return new DateTime(
                (short) 0,
                (short) 0,
                (short) 0,
                (short) 0,
                (short) 0,
                (short) 0);
        }
        
        Time time = new Time("UTC");
        time.set(timestamp);
        
        // Time months run from 0 to 11, so one is added here and subtracted again in
        // utcDateTimeToTimestampInMs.
        return new DateTime(
            (short) time.hour,
            (short) time.minute,
            (short) time.second,
            (short) time.year,
            (short) (time.month + 1),
            (short) time.monthDay);
    }
    
    static long utcDateTimeToTimestampInMs(DateTime dateTime) {
        if (!dateTime.isValid()) {
            return 0;
        }
     
        Time time = new Time("UTC");
        time.set(dateTime.seconds, dateTime.minutes, dateTime.hours,
            dateTime.day, dateTime.month - 1, dateTime.year);
        return time.toMillis(true);
    }
    
    private static final byte originalKey[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0,
    };
    
    static byte[] zipAndEncipher(byte[] input) {
        
        // The default Deflater writes zlib format, whose first two bytes are a header. The
        // two-byte shift in the cipher loop overwrites those header bytes.
        Deflater deflater = new Deflater();
        deflater.setInput(input);
        deflater.finish();
        
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count = -1;
        byte[] buf = new byte[8 * 1024];

        // Reserve space for the MD5 digest.
        out.write(new byte[16], 0, 16);
        
        while (!deflater.finished()) {
            count = deflater.deflate(buf);
            // deflate may return fewer bytes than buf holds, even zero, so only count bytes are
            // copied. The loop ends once all input marked by finish() has been flushed.
            out.write(buf, 0, count);
        }
        
        deflater.end();
        
        byte[] result = out.toByteArray();
        // Cloned because the loop overwrites key entries; using originalKey directly would change
        // the key for every later call.
        byte[] key = originalKey.clone();
        
        // Encipher, shifting the compressed data back by two bytes.
        for (int i = 18, j = 0; i < result.length; ++i, ++j) {
            // Each output byte also replaces key[j], so position j in the next 21-byte round XORs
            // with this output. For example, result[16] comes from result[18] and key[0], and
            // result[37] comes from result[39] and the new key[0], which is result[16].
            result[i - 2] = (byte) ( result[i] ^ key[j]);
            key[j] = result[i - 2];
            if (j == key.length - 1) {
                j = -1;
            }
        }
        
        // Gen MD5 digest.
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            // The digest covers everything after the 16-byte header and is then copied into that
            // header. If MD5 is unavailable, the header keeps its reserved zero bytes.
            digest.update(result, 16, result.length - 16);
            System.arraycopy(digest.digest(), 0, result, 0, 16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Logger.w(TAG, "MessageDigest.getInstance() throws NoSuchAlgorithmException.");
        }
        
        return result;
    }
}
