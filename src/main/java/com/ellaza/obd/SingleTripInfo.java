/*
 * Carries the figures of one finished trip as a plain value object: device and car identifiers,
 * timing, distance, fuel use, time in speed bands, counts of sudden speed changes, scores, advice
 * text, and start and end place names. The single constructor fills every field by position, and
 * toString prints them all for logging. Every field except cid is public and mutable, so a holder
 * can change values after construction. Nothing here checks ranges or nulls.
 */
package com.ellaza.obd;

public final class SingleTripInfo {
    public String obdMac;// obd盒子mac地址
    public String licensePlate;// 车牌号
    public String carGenerationId;// 车系ID
    /**
     * Unlike the other fields this one is private. The constructor sets it and toString prints it.
     */
    private int cid;// 该条行程ID
    public long startTime;// 开始时间戳
    public long tripTime;// 行程用时
    public int tripLength;// 行程长度
    public float driveCost;// 行车费用
    public float totalGasConsumption;// 总耗油量
    public float averageGasConsumption;// 平均油耗（L/100km）
    public float commonAverageGasConsumption;// 市区工况油耗-平均油耗（L/100km）
    public float historyAverageGasConsumption;// 历史平均油耗（L/100km）
    public int averageCarSpeed;// 平均车速（km/h）
    public int timeOfSpeed1;// 0-60km/h的时长（s）
    public int timeOfSpeed2;// 60-90km/h的时长（s）
    public int timeOfSpeed3;// 90-120km/h的时长（s）
    public int timeOfSpeed4;// 大于120km/h的时长（s）
    public int timeOfZeroSpeed;// 怠速时长（s）
    public int timesOfQuickSpeedup;// 急加速占比（次）
    public int timesOfQuickSpeedDown;// 急减速占比（次）
    public int countOfIdleSpeed;// 怠速占比（s）
    public String errId;// 故障类型Id
    public String tipsForGasConsumption;// 可能导致油耗浪费的原因
    public String tipsForDrive;// 驾驶建议
    public int driveScore;// 总分数（满分100分）
    public int driverLevel;// 决定驾驶者等级（银牌、铜牌、铁牌、无牌，分别对应1、2、3、4）
    public int tripScore;// 本次行程得分
    public int safeScore;// 安全评分
    public int economicScore;// 经济评分
    public int gasScrore;// 环保评分
    public int gasLevel;// 决定环保等级（绿、黄、红，分别对应1、2、3）
    public String startLocation;// 行程起点名称
    public String endLocation;// 行程终点名称

    /**
     * Copies each argument into the field of the same name, without any validation. The arguments
     * are positional and many neighbours share a type, so their order matters. After
     * timesOfQuickSpeedDown come countOfIdleSpeed and then timeOfZeroSpeed. Among the fields,
     * timeOfZeroSpeed is declared before the quick-speed counts. Swapping two int arguments still
     * compiles and silently stores the values in the wrong fields.
     */
    public SingleTripInfo(String obdMac, String licensePlate,String carGenerationId,
            int cid, long startTime, long tripTime,
            int tripLength, float driveCost,
            float totalGasConsumption,
            float averageGasConsumption,
            float commonAverageGasConsumption,
            float historyAverageGasConsumption,
            int averageCarSpeed,
            int timeOfSpeed1, int timeOfSpeed2,
            int timeOfSpeed3, int timeOfSpeed4, int timesOfQuickSpeedup,
            int timesOfQuickSpeedDown, int countOfIdleSpeed, int timeOfZeroSpeed,
            String errId, String tipsForGasConsumption,
            String tipsForDrive, int driveScore,
            int driverLevel, int tripScore, int safeScore,
            int economicScore, int gasScrore, int gasLevel,
            String startLocation, String endLocation) {
        this.obdMac = obdMac;
        this.licensePlate = licensePlate;
        this.carGenerationId=carGenerationId;
        this.cid = cid;
        this.startTime = startTime;
        this.tripTime = tripTime;
        this.tripLength = tripLength;
        this.driveCost = driveCost;
        this.totalGasConsumption = totalGasConsumption;
        this.averageGasConsumption = averageGasConsumption;
        this.commonAverageGasConsumption = commonAverageGasConsumption;
        this.historyAverageGasConsumption = historyAverageGasConsumption;
        this.averageCarSpeed = averageCarSpeed;
        this.timeOfSpeed1 = timeOfSpeed1;
        this.timeOfSpeed2 = timeOfSpeed2;
        this.timeOfSpeed3 = timeOfSpeed3;
        this.timeOfSpeed4 = timeOfSpeed4;
        this.timeOfZeroSpeed = timeOfZeroSpeed;
        this.timesOfQuickSpeedup = timesOfQuickSpeedup;
        this.timesOfQuickSpeedDown = timesOfQuickSpeedDown;
        this.countOfIdleSpeed = countOfIdleSpeed;
        this.errId = errId;
        this.tipsForGasConsumption = tipsForGasConsumption;
        this.tipsForDrive = tipsForDrive;
        this.driveScore = driveScore;
        this.driverLevel = driverLevel;
        this.tripScore = tripScore;
        this.safeScore = safeScore;
        this.economicScore = economicScore;
        this.gasScrore = gasScrore;
        this.gasLevel = gasLevel;
        this.startLocation = startLocation;
        this.endLocation = endLocation;
    }

    @Override
    public String toString() {
        // Builds one line listing every field in declaration order. String fields are wrapped in
        // single quotes and numbers are not, so a null obdMac prints as obdMac='null' and a
        // tripLength of 12500 prints as tripLength=12500. Floats use Java's float formatting, so a
        // driveCost of 35.5f prints as driveCost=35.5 and zero prints as 0.0.
        return "SingleTripInfo{" +
                "obdMac='" + obdMac + '\'' +
                ", licensePlate='" + licensePlate + '\'' +
                ", carGenerationId='" + carGenerationId + '\'' +
                ", cid=" + cid +
                ", startTime=" + startTime +
                ", tripTime=" + tripTime +
                ", tripLength=" + tripLength +
                ", driveCost=" + driveCost +
                ", totalGasConsumption=" + totalGasConsumption +
                ", averageGasConsumption=" + averageGasConsumption +
                ", commonAverageGasConsumption=" + commonAverageGasConsumption +
                ", historyAverageGasConsumption=" + historyAverageGasConsumption +
                ", averageCarSpeed=" + averageCarSpeed +
                ", timeOfSpeed1=" + timeOfSpeed1 +
                ", timeOfSpeed2=" + timeOfSpeed2 +
                ", timeOfSpeed3=" + timeOfSpeed3 +
                ", timeOfSpeed4=" + timeOfSpeed4 +
                ", timeOfZeroSpeed=" + timeOfZeroSpeed +
                ", timesOfQuickSpeedup=" + timesOfQuickSpeedup +
                ", timesOfQuickSpeedDown=" + timesOfQuickSpeedDown +
                ", countOfIdleSpeed=" + countOfIdleSpeed +
                ", errId='" + errId + '\'' +
                ", tipsForGasConsumption='" + tipsForGasConsumption + '\'' +
                ", tipsForDrive='" + tipsForDrive + '\'' +
                ", driveScore=" + driveScore +
                ", driverLevel=" + driverLevel +
                ", tripScore=" + tripScore +
                ", safeScore=" + safeScore +
                ", economicScore=" + economicScore +
                ", gasScrore=" + gasScrore +
                ", gasLevel=" + gasLevel +
                ", startLocation='" + startLocation + '\'' +
                ", endLocation='" + endLocation + '\'' +
                '}';
    }
}
