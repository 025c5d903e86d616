/*
 * Holds one sample reported by the OBD device: identity, protocol version, timestamps, engine and
 * fuel readings, trouble-code lists and free-form extras, each with a default value. The fields
 * are protected and have no accessors, so code in this package fills and reads them directly.
 * toString prints every field in declaration order for logging.
 */
package com.ellaza.obd;

/**
 * 
 * 设备发送的数据
 * 
 *
 */
final class DeviceData {
	
	/**
	 * OBD 设备的唯一标识。
	 */
	protected String uuid = "";
	
	/**
	 * 协议版本。
	 */
	protected int version = 0;
	
	/**
	 * 采样系列数据的时间戳，格式为 unix 时间戳（精度为 ms）。
	 */
	protected long time  = 0;
	
	/**
	 * 驾驶行程标识，用以标识一次驾车行程，同一次驾车行程的数据具有相同的该标识，建议为行程启动的时间的时间戳[毫秒单位]。
	 */
	protected long driveTag = 0;
	
	/**
	 * 车辆行驶速度 [整数，km/h]。
	 */
	protected int speed=0;
	
	/**
	 * 发动机 RPM [整数，转/分钟]。
	 */
	protected int rpm=0;
	
	/**
	 * 计算得出的引擎负荷值 [整数，百分比(%)]。
	 */
	protected int engineLoad=0;
	
	/**
	 * 引擎冷却液温度 [整数，摄氏度(℃)]。
	 */
	protected int engineCoolantTemperature=0;
		
	/**
	 * 返回空气流量传感器的一个空气流量的读数 [精度至小数点后一位数，g/s]。
	 */
	protected float maf=-999;
	
	/**
	 * 事实上，燃油液位(%)
	 * 返回车辆燃油箱中剩余的燃油百分比的读数。
	 */
	protected int fuelLevel=0;
	
	/**
	 * 供电电压 [精度至小数点后两位,V]。
	 */
	protected float voltage=0f;
	
	/**
	 * 事实上，节气门开合度(%)
	 * 返回车辆中，节气门开合度的读数 [整数，百分比]。
	 */
	protected int throttlePosition=0;
	
	/**
	 * 相对节气门开合度(%)
	 * 	返回车辆的节气门开合度信息。
	 */
	protected int acceleratorPedalPosition=0;
	
	/**
	 * 点火/发动机启动时间 [长整形，ms]。
	 */
	protected long startTime=0;
	
	/**
	 * 里程数量 [整形，公里]。
	 */
	protected int mileage=0;
	
	/**
	 * 故障码(DTC)数量。
	 */
	protected int dtcsCount = 0;
	
	/**
	 * 故障码[以“|”符号分割]。
	 */
	protected String dtcs = "";
	
	/**
	 * 待定故障码个数（说明故障码只在部分次数的行程中出现，因此状态为待定）。
	 */
	protected int pendingDTCsCount = 0;
	
	/**
	 * 待定故障码[以“|”符号分割]。
	 */
	protected String pendingDTCs = "";
	
	/**
	 * 当前油耗值 [精度至小数点后两位,L/100km]。
	 */
	protected float fuelConsumption=0f;
	
	/**
	 * 当前油耗值2
	 * 当fuelConsumption值不够准确时可使用fuelConsumption2参数，可选，精度至小数点后两位,L/100km。
	 */
	protected float fuelConsumption2=0f;
	
	/**
	 * 进气温度 [整数，摄氏度(℃)]。
	 */
	protected int  intakeAirTemperature=0;
	
	/**
	 * 氧传感器电压 [精度至小数点后两位, V]。
	 */
	protected float o2SensorVoltage=0f;
	
	/**
	 * 催化器温度 [整数，摄氏度(℃)]。
	 */
	protected int catalystTemp=0;
	
	/**
	 * 自定义OBD，JSON格式的字符串{"key":"value", "key":"value"}。
	 */
	protected String extObdKVs="";
	
	/**
	 * 格式化数据 errorMsg，发现新的数据格式或不正确的数据格式而格式化错误时进行填值，默认不返回。
	 */
	protected String errorMsg="";

	/**
	 * Floats print through Float.toString, so an unset maf shows as "-999.0" and an unset voltage
	 * as "0.0". String fields default to "" and therefore print as nothing rather than "null".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DeviceData [uuid=");
		builder.append(uuid);
		builder.append(", version=");
		builder.append(version);
		builder.append(", time=");
		builder.append(time);
		builder.append(", driveTag=");
		builder.append(driveTag);
		builder.append(", speed=");
		builder.append(speed);
		builder.append(", rpm=");
		builder.append(rpm);
		builder.append(", engineLoad=");
		builder.append(engineLoad);
		builder.append(", engineCoolantTemperature=");
		builder.append(engineCoolantTemperature);
		builder.append(", maf=");
		builder.append(maf);
		builder.append(", fuelLevel=");
		builder.append(fuelLevel);
		builder.append(", voltage=");
		builder.append(voltage);
		builder.append(", throttlePosition=");
		builder.append(throttlePosition);
		builder.append(", acceleratorPedalPosition=");
		builder.append(acceleratorPedalPosition);
		builder.append(", startTime=");
		builder.append(startTime);
		builder.append(", mileage=");
		builder.append(mileage);
		builder.append(", dtcsCount=");
		builder.append(dtcsCount);
		builder.append(", dtcs=");
		builder.append(dtcs);
		builder.append(", pendingDTCsCount=");
		builder.append(pendingDTCsCount);
		builder.append(", pendingDTCs=");
		builder.append(pendingDTCs);
		builder.append(", fuelConsumption=");
		builder.append(fuelConsumption);
		builder.append(", fuelConsumption2=");
		builder.append(fuelConsumption2);
		builder.append(", intakeAirTemperature=");
		builder.append(intakeAirTemperature);
		builder.append(", o2SensorVoltage=");
		builder.append(o2SensorVoltage);
		builder.append(", catalystTemp=");
		builder.append(catalystTemp);
		builder.append(", extObdKVs=");
		builder.append(extObdKVs);
		builder.append(", errorMsg=");
		builder.append(errorMsg);
		builder.append("]");
		return builder.toString();
	}

}
