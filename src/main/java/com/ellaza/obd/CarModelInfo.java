/*
 * Holds the full specification record of one car model, built from three parallel arrays passed
 * over JNI: strings, doubles and ints. The package-private constructor fills the fields by copying
 * each array slot into one named field in a fixed order. The native side must therefore lay values
 * out in exactly that order, because the mapping is by position only.
 */
package com.ellaza.obd;

/** JNI结构 : 【 车型详细信息 】 */
public final class CarModelInfo {
    /** 车型ID */
    public String id;
    /** 品牌首字母 */
    public String firstLetter;

    /** 一级品牌名, 如: "大众" */
    public String mFBrand;
    /** 一级品牌logo url */
    public String logo;

    /** 二级品牌名, 如: "大众-上海大众" */
    public String mSBrand;

    /** 三级品牌名, 如: "大众-上海大众-POLO经典-2014款" */
    public String mTBrand;

    /** 年款 */
    public String mYear;

    /** 车型名 */
    public String mModel;

    /** 变速器 */
    public String transmission;

    /** 排量 */
    public String displacementLiter;

    /** 综合油耗(L/100km) */
    public double complexConsum;

    /** 市区油耗(L/100km) */
    public double downtownConsum;

    /** 高速油耗(L/100km) */
    public double highwayoilConsum;

    /** 用户油耗 */
    public double fuelUsers;

    /** 最小转弯半径(m) */
    public double minturnRadius;

    /** 整备质量 */
    public int curbWeight;

    /** 载重(kg) */
    public int loadQuality;

    /** 油箱容积(L) */
    public double fuelCapacity;

    /** 燃油形式 */
    public String fuelType;

    /** 燃料供给方式 */
    public String fuelWay;

    /** 排量(mL) */
    public String displacementMilliliter;

    /** 最大功率(kW) */
    public double maxpower;

    /** 最大功率转速(rpm) */
    public String maxpowerSpeed;

    /** 最大扭矩(Nm) */
    public double maxtorque;

    /** 最大扭矩转速(rpm) */
    public String maxtorqueSpeed;

    /** 进气形式 */
    public String innsrgasMode;

    /** 气缸数 */
    public int innercylinderCount;

    /** 每缸气门数 */
    public String percylinderNum;

    /** 气缸孔径 */
    public double bore;

    /** 行程 */
    public double stroke;

    /** 压缩比 */
    public String compresRatio;

    /** 环保标准 */
    public String environStandard;

    /** 最大马力(Ps) */
    public int maxHorsepower;

    /** 变速器类型 */
    public String transmissionType;

    /** 档位数 */
    public String stallsCount;

    /** 最大车速(km/h) */
    public double maxSpeed;

    /** 车载电脑 */
    public String driverComputer;

    /** 整车质保 */
    public String warrantyPolicy;

    /** 厂家指导价 */
    public String factoryPrice;

    /** GPS导航 */
    public String gpsSys;

    /** 定速巡航 */
    public String cruise;

    /** 倒车雷达 */
    public String reversingRadar;

    /** 胎压监测 */
    public String pressmonitorSys;

    /** 零百加速(s) */
    public String fastTime;

    /** 100-0制动距离 */
    public String brakingDist;

    /** 实测油耗 */
    public String measuredConsum;

    /** 前轮胎规格 */
    public String frontTireFormat;

    /** 后轮胎规格 */
    public String rearTireFormat;

    /** 启停技术 */
    public String startStopTech;

    /** 产地 */
    public String country;

    /** 车型小图 */
    public String smallPic;

    /** 车型大图 */
    public String bigPic;

    /** url地址 */
    public String url;

    /** 数据标记 */
    public int dataMark;

    /**
     * 以(strs[38], ds[11], is[5])填充CarModelInfo.
     * @param strs 共38个String字段
     * @param ds 共11个double字段
     * @param is 共5个int字段
     */
    CarModelInfo(String[] strs, double[] ds, int[] is) {
        // Strings 0 to 9 cover the ID, first letter, brand levels, logo, year, model, transmission
        // and displacement in litres; inserting a slot anywhere shifts every later field.
        id = strs[0];
        firstLetter = strs[1];
        mFBrand = strs[2];
        logo = strs[3];
        mSBrand = strs[4];
        mTBrand = strs[5];
        mYear = strs[6];
        mModel = strs[7];
        transmission = strs[8];
        displacementLiter = strs[9];
        // Doubles interleave with the other arrays: ds 0 to 4 are consumption figures and turning
        // radius, ds 5 is tank capacity, and ds 6 to 10 are spread through the engine and speed
        // fields below.
        complexConsum = ds[0];
        downtownConsum = ds[1];
        highwayoilConsum = ds[2];
        fuelUsers = ds[3];
        minturnRadius = ds[4];
        // Ints 0 and 1 are curb weight and load; is 2 and 3 later hold cylinder count and
        // horsepower.
        curbWeight = is[0];
        loadQuality = is[1];
        fuelCapacity = ds[5];
        // Strings resume at index 10 and stay in ascending order through index 37.
        fuelType = strs[10];
        fuelWay = strs[11];
        displacementMilliliter = strs[12];
        maxpower = ds[6];
        maxpowerSpeed = strs[13];
        maxtorque = ds[7];
        maxtorqueSpeed = strs[14];
        innsrgasMode = strs[15];
        innercylinderCount = is[2];
        percylinderNum = strs[16];
        bore = ds[8];
        stroke = ds[9];
        compresRatio = strs[17];
        environStandard = strs[18];
        maxHorsepower = is[3];
        transmissionType = strs[19];
        stallsCount = strs[20];
        maxSpeed = ds[10];
        driverComputer = strs[21];
        warrantyPolicy = strs[22];
        factoryPrice = strs[23];
        gpsSys = strs[24];
        cruise = strs[25];
        reversingRadar = strs[26];
        pressmonitorSys = strs[27];
        fastTime = strs[28];
        brakingDist = strs[29];
        measuredConsum = strs[30];
        frontTireFormat = strs[31];
        rearTireFormat = strs[32];
        startStopTech = strs[33];
        country = strs[34];
        smallPic = strs[35];
        bigPic = strs[36];
        // Index 37 is the last string read, so strs needs at least 38 entries, ds 11 and is 5;
        // shorter arrays throw ArrayIndexOutOfBoundsException, and extra entries are ignored.
        url = strs[37];
        dataMark = is[4];
    }
}
