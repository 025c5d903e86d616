package com.ellaza.obd;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * SDK的后台数据采集服务
 */
public final class CompactObdService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
