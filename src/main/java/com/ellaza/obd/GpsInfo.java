/*
 * Holds one GPS fix plus speed and status flags in public mutable fields. It has a constructor
 * taking every field in declaration order and a toString that prints them all. Without the full
 * constructor, each field keeps its initializer: the numeric fields start at -1024, the
 * hemispheres at N and E, isLocation at A, locationModel at D, provider at GPS, electronicType at
 * null, and both flags at false.
 */
package com.ellaza.obd;

public class GpsInfo{
    /**
     * -1024 lies outside the ±90 and ±180 degree ranges, so a latitude or longitude still equal to
     * it was never assigned.
     */
    public double latitude = -1024;//纬度
    public String latitudeMode = "N";//纬度半球
    public double longitude = -1024;//经度
    public String longitudeMode = "E";//经度半球
    public float verticalAccuracy = -1024;//垂直精度
    public float horizontalAccuracy = -1024;//水平精度
    public long gpsTime = -1024;//gps时间
    public float gpsCourse = -1024;//GPS方向角
    public float obdSpeed = -1024;//GPS速度
    public double altitude = -1024;//高度
    public long elapsedRealtimeNanos = -1024;
    public int gpsNum = -1024;//gps数量
    public String isLocation = "A";//定位有效标志
    public boolean isFirstpoint = false;//是否是第一个点
    public String locationModel = "D";//模式
    public String provider = "GPS";//网络模式
    public String electronicType = null;//电子眼value
    public boolean isLoseStar = false;//是否失星

    /**
     * electronicType is printed in quotes even when null, giving electronicType='null'.
     */
    @Override
    public String toString() {
        return "GpsInfo{" +
                "latitude=" + latitude +
                ", latitudeMode='" + latitudeMode + '\'' +
                ", longitude=" + longitude +
                ", longitudeMode='" + longitudeMode + '\'' +
                ", verticalAccuracy=" + verticalAccuracy +
                ", horizontalAccuracy=" + horizontalAccuracy +
                ", gpsTime=" + gpsTime +
                ", gpsCourse=" + gpsCourse +
                ", obdSpeed=" + obdSpeed +
                ", altitude=" + altitude +
                ", elapsedRealtimeNanos=" + elapsedRealtimeNanos +
                ", gpsNum=" + gpsNum +
                ", isLocation='" + isLocation + '\'' +
                ", isFirstpoint=" + isFirstpoint +
                ", locationModel='" + locationModel + '\'' +
                ", provider='" + provider + '\'' +
                ", electronicType='" + electronicType + '\'' +
                ", isLoseStar=" + isLoseStar +
                '}';
    }

    /**
     * Several neighbouring parameters share a type, such as the two hemisphere strings or the two
     * accuracy floats, so swapped arguments compile without error.
     */
    public GpsInfo(double latitude, String latitudeMode, double longitude, String longitudeMode, float verticalAccuracy, float horizontalAccuracy,
                   long gpsTime, float gpsCourse, float obdSpeed, double altitude, long elapsedRealtimeNanos, int gpsNum,
                   String isLocation, boolean isFirstpoint, String locationModel, String provider, String electronicType, boolean isLoseStar) {
        this.latitude = latitude;
        this.latitudeMode = latitudeMode;
        this.longitude = longitude;
        this.longitudeMode = longitudeMode;
        this.verticalAccuracy = verticalAccuracy;
        this.horizontalAccuracy = horizontalAccuracy;
        this.gpsTime = gpsTime;
        this.gpsCourse = gpsCourse;
        this.obdSpeed = obdSpeed;
        this.altitude = altitude;
        this.elapsedRealtimeNanos = elapsedRealtimeNanos;
        this.gpsNum = gpsNum;
        this.isLocation = isLocation;
        this.isFirstpoint = isFirstpoint;
        this.locationModel = locationModel;
        this.provider = provider;
        this.electronicType = electronicType;
        this.isLoseStar = isLoseStar;
    }

    /**
     * Leaves every field at its initializer.
     */
    public GpsInfo() {
    }
}
