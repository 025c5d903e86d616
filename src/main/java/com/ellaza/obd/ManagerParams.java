/*
 * Bundles the settings that go with a Manager.Listener: the listener that receives OBD events, the
 * path the DAL runtime needs, extra user data, the package name used for OBD networking, and
 * whether Bluetooth is switched on automatically. Both constructors copy their arguments into
 * public mutable fields without checks, and toString renders all five for logging.
 */
package com.ellaza.obd;

public class ManagerParams {
    /**
     * 监听obd事件的监听器
     * 
     * @see Manager.Listener
     */
    public Manager.Listener listener;

    /**
     * DAL运行时需要的路径信息
     */
    public String appPath;

    /**
     * 附加的用户数据
     */
    public String additionalData;

    /**
     * 用于obd联网的包名
     */
    public String additionalPackageName;
    
    /**
     * 是否自动打开蓝牙
     */
    public boolean autoStartBluetooth;

    /**
     * 参数构造器
     * 
     * @param listener
     *            监听器
     * @param appPath
     *            路径信息
     * @param additionalData
     *            附加的用户数据
     * @param additionalPackageName
     *            用于OBD联网的包名 其内容为全小写，用点分隔
     */
    
    public ManagerParams(Manager.Listener listener, String appPath,
            String additionalData, String additionalPackageName) {
        super();
        this.listener = listener;
        this.appPath = appPath;
        this.additionalData = additionalData;
        this.additionalPackageName = additionalPackageName;
        // The four-argument form always enables automatic Bluetooth start; use the five-argument
        // constructor to turn it off.
        this.autoStartBluetooth = true;
    }

    /**
     * 构造函数
     * 
     * @param listener
     *            监听器
     * @param appPath
     *            应用路径
     * @param additionalData
     *            附加数据
     * @param additionalPackageName
     *            用于OBD联网的包名
     * @param autoStartBluetooth
     *            是否自动打开蓝牙
     */
    public ManagerParams(Manager.Listener listener, String appPath,
            String additionalData, String additionalPackageName,
            boolean autoStartBluetooth) {
        super();
        this.listener = listener;
        this.appPath = appPath;
        this.additionalData = additionalData;
        this.additionalPackageName = additionalPackageName;
        // Identical to the four-argument constructor except that the caller chooses the Bluetooth
        // flag.
        this.autoStartBluetooth = autoStartBluetooth;
    }

    @Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ManagerParams [listener=");
		// The listener is appended through its own toString, so the output shows that object's
		// string form, or "null" when none was given.
		builder.append(listener);
		builder.append(", appPath=");
		builder.append(appPath);
		builder.append(", additionalData=");
		builder.append(additionalData);
		builder.append(", additionalPackageName=");
		builder.append(additionalPackageName);
		builder.append(", autoStartBluetooth=");
		builder.append(autoStartBluetooth);
		builder.append("]");
		return builder.toString();
	}    
}
