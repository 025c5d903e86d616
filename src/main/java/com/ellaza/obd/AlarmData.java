/*
 * Holds one alarm record: a type code, a tag from DataType saying how to read the payload, and the
 * raw payload bytes. Each typed getter decodes the bytes only when the tag matches; otherwise it
 * logs a warning and returns zero or an empty string. toString uses the tag to pick which getter
 * supplies the value.
 */
package com.ellaza.obd;

import com.ellaza.mapdal.Logger;

/**
 * 报警信息
 */
public final class AlarmData
{
    
    public class DataType
    {
        public static final int Integer = 0x00;
        public static final int Float = 0x01;
        public static final int String = 0x02;
    }
    
    private static final String TAG="[AlarmData]";
    
    private AlarmData(int type, int dataType, byte[] data)
    {
        mType = type;
        mDataType = dataType;
        mData = data;
    }
    
    public int getType()
    {
        return mType;
    }
    
    public int getDataType()
    {
        return mDataType;
    }
    
    public int getInt()
    {
        int a = 0;
        // Reads bytes 0 to 3 as a little-endian int, so at least four bytes are needed; masks drop
        // sign extension, e.g. {0x01, 0x02, 0, 0} gives 0x0201 = 513.
        if (mDataType == DataType.Integer)
            a = ((mData[0]<<0) & 0x000000FF)
            | ((mData[1]<<8) & 0x0000FF00)
            | ((mData[2]<<16) & 0x00FF0000)
            | ((mData[3]<<24) & 0xFF000000); 
        else
            Logger.w(TAG, "The Data shouldn't be convert to integer!");
        return a;
    }
    
    public float getFloat()
    {
        float f = 0.0f;
        if (mDataType == DataType.Float)
        {
        // Same little-endian assembly; the int is then read as IEEE 754 float bits.
        int a = ((mData[0]<<0) & 0x000000FF)
                | ((mData[1]<<8) & 0x0000FF00)
                | ((mData[2]<<16) & 0x00FF0000)
                | ((mData[3]<<24) & 0xFF000000); 
            f = Float.intBitsToFloat(a);
        }
        else
            Logger.w(TAG, "The Data shouldn't be convert to float!");
        return f;
    }
    
    public String getString()
    {
        String s = "";
        // Decodes with the platform default charset.
        if (mDataType == DataType.String)
            s = new String(mData);
        else
            Logger.w(TAG, "The Data shouldn't be convert to string!");
        return s;
    }
    /**
     * 获取原始数据
     */
    public byte[] getOriginalData(){
    	// Returns the internal array itself, so changes made by callers show up in this object.
    	return mData;
    }
    
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("AlarmData [type=").append(mType).append(", data=");
        // Any other tag leaves the value after "data=" empty.
        if (mDataType == DataType.Integer)
            builder.append(getInt());
        else if (mDataType == DataType.Float)
            builder.append(getFloat());
        else if (mDataType == DataType.String)
            builder.append(getString());
        builder.append("]");
        return builder.toString();
    }

    private int mType;
    private int mDataType;
    private byte[] mData;
}
