/*
 * Keeps one process-wide synchronizer that copies a user's and car's driving trips from the remote
 * trip server into the local Db and reports progress to Manager's OBD listeners. Every request
 * goes through syncApi(), which sends the last stored sync time and a page count, and
 * onSyncApiRsp() routes each reply by its request code. The check-tip and init-state requests only
 * read totals, while the execute path pages remote trips into the Db and then, for manual runs,
 * watches local uploads. All phases share mTripSyncState: initSyncState() can leave it Ready so
 * that a later manual or automatic start reuses its counts. Paging and upload watching are
 * rescheduled as delayed Handler messages, and stopSync() ends both the service and the singleton.
 */
package com.ellaza.obd;

import static android.util.Log.VERBOSE;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.ellaza.android.log.Log;
import com.ellaza.android.log.LogTag;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.mapdal.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步行驶轨迹的管理类
 * 同步的完整过程分为：
 * 一、触发：初始化同步对象;手动触发;自动触发
 * 二、准备：查询本地先关行程数据信息，恢复同步状态
 * 三、同步：轮训同步远端行程数据
 * 四、监控：监控上传行程数据情况
 * 五、终止：远端行程数据更新已完成,本地行程数据上传已完成
 *
 * 说明：
 * 1、构造函数初始化同步对象
 * 2、回调行程上传，网络可用后，回调行程上传 continueSyncTripExcute()
 */
public final class TripSynchronizer {
	private static final String TAG = "synctrip";
	/**
	 * Lazily created singleton. stopSync() clears it, so the next getInstance() builds a
	 * synchronizer with no sync state, and notifyObdListeners() on the old object stays silent.
	 */
	private static TripSynchronizer instance;
	private Context mContext;
	/**
	 * Shared progress of the current run, or null when nothing is prepared. Syncing means a run is
	 * active; Ready means initSyncState() has filled in the counts and is waiting for a start.
	 */
	private TripSyncState mTripSyncState;
	/**
	 * Channel name read once from the application's manifest meta-data by getChannel() and sent
	 * with every request.
	 */
	private String mChannel;

	/** 构造函数(初始化同步对象)
	 * @param context */
	private TripSynchronizer(Context context) {
		// getInstance() passes the application context here, so the long-lived singleton keeps no
		// reference to the caller's Activity or Service.
		this.mContext = context;
	}

	/** 获取单例实例
	 * @param context
	 * @return */
	public static TripSynchronizer getInstance(Context context) {
		// Once an instance exists, the context given to later calls is ignored.
		if (null == instance) {
			instance = new TripSynchronizer(context.getApplicationContext());
		}
		return instance;
	}

	/////////////////////////////////////////////////////准备阶段////////////////////////////
	/** 检查同步提示信息，向服务器请求同步策略 */
	public void checkSyncTip() {
		// The request code selects the response handler in onSyncApiRsp() and is also the "what"
		// value sent to listeners.
		int reqCode = Manager.Event.syncTripCheckTip;
		SessionInfo info = SessionInfo.getCurrent();
		// Offline gives NoConnectivity, and missing session info gives SessionInfoEmpty. Only a
		// valid session reaches the server, and its reply arrives later in onSyncApiRspCheckTip().
		if (!NetChangeReceiver.isConnected(mContext)) {
			// Going offline also discards any prepared or running state, so the next start begins
			// with fresh counts.
			mTripSyncState = null;
			TripSyncState state = new TripSyncState();
			state.setState(TripSyncState.syncTripStateNoConnectivity);
			notifyObdListeners(reqCode, state);
		} else if (SessionInfo.assertSessionInfo(info)) {
			// The sync time that onSyncApiRspExcute() stored after the last page it received.
			final long lastSyncTime = Db.getInstance(mContext).queryLastSyncTime(info.uid, info.cid);
			SyncApiReq req = new SyncApiReq();
			// No handler is set because totals-only replies never schedule follow-up messages.
			req.handler = null;
			req.reqCode = reqCode;
			req.lastUpdateTime = lastSyncTime;
			// -1 asks only for totals; the paging branch in onSyncApiRspExcute() requires a count
			// above 0.
			req.count = -1;
			req.info = info;
			syncApi(req);
		} else {
			TripSyncState state = new TripSyncState();
			state.setState(TripSyncState.syncTripStateSessionInfoEmpty);
			notifyObdListeners(reqCode, state);
		}
	}

	/** 初始化同步执行状态值,并纠正状态异常 */
	public void initSyncState() {
		int reqCode = Manager.Event.syncTripInitState;
		// A running sync is reported rather than restarted. It is switched to manual so that its
		// later progress reaches listeners.
		if (inSyncing()) {
			mTripSyncState.setAutoSync(false);
			notifyObdListeners(reqCode, mTripSyncState);
		} else if (!NetChangeReceiver.isConnected(mContext)) {
			mTripSyncState = null;
			TripSyncState state = new TripSyncState();
			state.setState(TripSyncState.syncTripStateNoConnectivity);
			notifyObdListeners(reqCode, state);
		} else {
			// Cleared before the request; onSyncApiRspInitState() sets it again only on a
			// successful reply.
			mTripSyncState = null;
			SessionInfo info = SessionInfo.getCurrent();
			if (SessionInfo.assertSessionInfo(info)) {
				// 查询服务器行程信息
				long lastSyncTime = Db.getInstance(mContext).queryLastSyncTime(info.uid, info.cid);
				SyncApiReq req = new SyncApiReq();
				req.handler = null;
				req.reqCode = reqCode;
				req.lastUpdateTime = lastSyncTime;
				req.count = -1;
				req.info = info;
				// The reply reaches onSyncApiRspInitState(), which chooses Empty, Latest or Ready.
				syncApi(req);
			} else {
				TripSyncState state = new TripSyncState();
				state.setState(TripSyncState.syncTripStateSessionInfoEmpty);
				notifyObdListeners(reqCode, state);
			}
		}
	}

	////////////////////////////////////////////////////同步阶段////////////////////////////

	/** 启动同步服务执行手动同步 */
	public void syncTripExcute() {

		// Only starts TripSyncService with the manual action; no sync state changes here.
		Intent intent = new Intent(mContext, TripSyncService.class);
		intent.setAction(TripSyncService.ACTION_HAND_SYNC);
		ComponentName componentName = mContext.startService(intent);
		if (Log.isLoggable(LogTag.USER_CENTER, VERBOSE)) {
			Log.d(LogTag.USER_CENTER,
					"手动开始执行回调行程 ComponentName " + componentName.toString());
		}
	}

	/** 触发同步执行器执行,并设置为手动触发 */
	protected void handSyncTripExcute(Handler handler) {
		int reqCode = Manager.Event.syncTripExcute;
		if (Log.isLoggable(LogTag.USER_CENTER, VERBOSE)) {
			Log.d(LogTag.USER_CENTER, "  手动同步行程:handSyncTripExcute mTripSyncState ");
		}
		// A run already in progress is switched to manual rather than restarted, so its later
		// progress notifications reach listeners.
		if (inSyncing()) {
			mTripSyncState.setAutoSync(false);// 手动
			notifyObdListeners(reqCode, mTripSyncState);
		} else if (!NetChangeReceiver.isConnected(mContext)) {
			TripSyncState state = new TripSyncState();
			state.setState(TripSyncState.syncTripStateNoConnectivity);
			notifyObdListeners(reqCode, state);
			// Besides stopping the service, stopSync() clears the singleton.
			stopSync(mContext);
		} else {
			// Ready comes from initSyncState(). Reusing it keeps the counts that were already
			// computed. Any other state starts over with fresh counts.
			if (null != mTripSyncState && TripSyncState.syncTripStateReady == mTripSyncState.getState()) {
				mTripSyncState.setAutoSync(false);// 手动
				mTripSyncState.setState(TripSyncState.syncTripStateSyncing);
				notifyObdListeners(reqCode, mTripSyncState);
				doSyncTask(handler);
			} else {
				// Its in-sync total is still 0, so the first execute reply fills in all counts.
				mTripSyncState = new TripSyncState();
				mTripSyncState.setAutoSync(false);// 手动
				mTripSyncState.setState(TripSyncState.syncTripStateSyncing);
				if (null != mTripSyncState) {
					Logger.i(TAG, "handSyncTripExcute new mTripSyncState " + mTripSyncState.toString());
				}
				doSyncTask(handler);
			}
		}
	}

	/** 自动触发同步 */
	protected void autoSyncTripExcute(Handler handler) {
		// Does nothing while a run is active. An automatic run needs both connectivity and Wi-Fi;
		// otherwise the service is stopped.
		if (!inSyncing()) {
			if (NetChangeReceiver.isConnected(mContext) && NetChangeReceiver.isWifi(mContext)) {
				// 初始化状态后等待执行同步
				if (null != mTripSyncState && TripSyncState.syncTripStateReady == mTripSyncState.getState()) {
					// Flagged automatic, so most progress and failure notifications in the execute
					// path are skipped.
					mTripSyncState.setAutoSync(true);// 自动
					mTripSyncState.setState(TripSyncState.syncTripStateSyncing);
					doSyncTask(handler);
				} else {
					mTripSyncState = new TripSyncState();
					mTripSyncState.setAutoSync(true);// 自动
					mTripSyncState.setState(TripSyncState.syncTripStateSyncing);
					doSyncTask(handler);
				}
			} else {
				stopSync(mContext);
			}
		}
	}

	/** 继续同步 */
	protected void continueSyncTripExcute(Handler handler) {
		int reqCode = Manager.Event.syncTripExcute;
		if (!NetChangeReceiver.isConnected(mContext)) {
			// Local alias of the field, so the setState below changes the shared state object.
			TripSyncState mTripSyncState = this.mTripSyncState;
			mTripSyncState.setState(TripSyncState.syncTripStateNoConnectivity);
			if (!mTripSyncState.isAutoSync()) {
				notifyObdListeners(reqCode, mTripSyncState);
			}
			stopSync(mContext);
		} else if (null != mTripSyncState && TripSyncState.syncTripStateSyncing == mTripSyncState.getState()) {
			// An automatic run that has left Wi-Fi stops instead of continuing on mobile data. A
			// manual run requests the next page.
			if (mTripSyncState.isAutoSync() && !NetChangeReceiver.isWifi(mContext)) {
				stopSync(mContext);
			} else {
				doSyncTask(handler);
			}
		} else {
			// Reached when no sync is running (state not Syncing), so any leftover state is discarded.
			this.mTripSyncState = null;
		}
	}

	/** 执行同步/更新同步状态 */
	private void doSyncTask(Handler handler) {

		if (Log.isLoggable(LogTag.USER_CENTER, VERBOSE)) {
			Log.d(LogTag.USER_CENTER, "  doSyncTask mTripSyncState " + mTripSyncState.toString());
		}
		int reqCode = Manager.Event.syncTripExcute;
		SessionInfo info = SessionInfo.getCurrent();
		// Each page re-reads the sync time that the previous page's reply stored, so successive
		// requests move forward through the remote trips.
		if (SessionInfo.assertSessionInfo(info)) {
			long lastSyncTime = Db.getInstance(mContext).queryLastSyncTime(info.uid, info.cid);
			SyncApiReq req = new SyncApiReq();
			req.handler = handler;
			req.reqCode = reqCode;
			req.lastUpdateTime = lastSyncTime;
			// Page size for remote trips. The handler receives MSG_WHAT_CONTINUE_SYNC for the next
			// page and MSG_WHAT_WATCH_UPLOAD for upload watching.
			req.count = 100;
			req.info = info;
			syncApi(req);
		} else {
			// Without a session the run ends; only a manual run reports it.
			mTripSyncState.setState(TripSyncState.syncTripStateSessionInfoEmpty);
			if (!mTripSyncState.isAutoSync()) {
				notifyObdListeners(reqCode, mTripSyncState);
			}
			stopSync(mContext);
		}
	}

	/** 同步是否正在进行中
	 * @return*/
	private boolean inSyncing() {
		// Syncing is the only "running" state.
		if (null != mTripSyncState && TripSyncState.syncTripStateSyncing == mTripSyncState.getState()) {
			return true;
		}
		return false;
	}

	////////////////////////////////////////////////////监控阶段//////

	/** 监控本地行程上传情况,向服务上传数据 */
	protected void watchUpload(Handler handler) {
		int reqCode = Manager.Event.syncTripExcute;
		// Alias of the shared state; the updates below change the field's object.
		TripSyncState mTripSyncState = this.mTripSyncState;
		if (!NetChangeReceiver.isConnected(mContext)) {
			this.mTripSyncState.setState(TripSyncState.syncTripStateNoConnectivity);
			notifyObdListeners(reqCode, mTripSyncState);
			stopSync(mContext); // 网络异常停止同步
		} else {
			SessionInfo info = SessionInfo.getCurrent();
			if (SessionInfo.assertSessionInfo(info)) {
				// Trips stored locally that are not yet uploaded.
				int no_upload_trip_num = Db.getInstance(mContext).queryUploadTripNum(info.uid, info.cid);// 本地未上传行程
				mTripSyncState.setUploadTripNum(no_upload_trip_num);
				if (!mTripSyncState.isAutoSync()) {
					notifyObdListeners(reqCode, mTripSyncState);
				}
				// 本地还有未上传行程时稍后再检查
				if (0 < no_upload_trip_num) {
					// Example: 2 pending trips give another check after 3000 ms. At 0 the work
					// returns to continueSyncTripExcute(), which requests another page only while
					// the state is still Syncing.
					handler.sendEmptyMessageDelayed(TripSyncService.MSG_WHAT_WATCH_UPLOAD, 3000L);
				} else {
					continueSyncTripExcute(handler);// 继续远端行程同步
				}
			} else {
				this.mTripSyncState.setState(TripSyncState.syncTripStateSessionInfoEmpty);
				notifyObdListeners(reqCode, mTripSyncState);
				stopSync(mContext); // 令牌无效停止同步
			}
		}
	}

	/**
	 * 最终同步完成,停止同步服务
	 * @param context
	 * @return
	 */
	public boolean stopSync(Context context) {
		Logger.i(TAG, "stopSync");
		// Dropped first, so this object's notifications are silent from now on and the next
		// getInstance() starts without state. The result is the stopService() flag telling whether
		// a running service was stopped.
		instance = null;
		return context.stopService(new Intent(context, TripSyncService.class));
	}

	public TripSyncState getTripSyncState() {
		return mTripSyncState;
	}

	/** 保护instance一直有对象,在应用异外情况下不会空指针异常 */
	private void notifyObdListeners(int what, Object obj) {
		// Forwards to Manager's listeners. Calls are dropped once stopSync() has cleared the
		// singleton.
		if (null != instance) {
			Manager.getInstance().notifyObdListeners(what, obj);
		}
	}

	/////////////////////////通用同步请求API///////////////////
	private class SyncApiReq {
		/**
		 * Null for the totals-only requests; the service Handler for execute pages, which schedule
		 * follow-up messages on it.
		 */
		protected Handler handler;
		protected int reqCode;
		protected long lastUpdateTime;// 同步行程的最后时间
		/**
		 * -1 for totals-only requests, 100 for an execute page.
		 */
		protected int count;
		protected SessionInfo info; // 令牌信息

		@Override
		public String toString() {
			return "SyncApiReq [handler=" + handler.toString() + ", reqCode=" + reqCode + ", lastUpdateTime="
					+ lastUpdateTime + ", count=" + count + ", info=" + info.toString() + "]";
		}
	}

	/** 行程同步请求api */
	private void syncApi(final SyncApiReq req) {
		StringBuilder builder = new StringBuilder();
		// The query carries the session's user and car ids, the last sync time and the page count.
		builder.append(Manager.getObdSDKTripServerHost()).append("/obdDrive/sync?");
		builder.append("userId=" + req.info.userId);
		builder.append("&carId=" + req.info.carId);
		builder.append("&updateTime=" + req.lastUpdateTime);
		builder.append("&count=" + req.count);
		String channel = getChannel();
		// The channel may be null if the manifest has no matching meta-data entry.
		SdkHttpHandler httpHandler = new SdkHttpHandler(mContext, channel);
		String url = builder.toString();
		if (Log.isLoggable(LogTag.HTTP_NET, VERBOSE)) {
			Log.d(LogTag.HTTP_NET, "  行程同步Url:" + url);
		}

		httpHandler.setRequest(url, HttpHandler.HttpRequestType.GET);
		// The session token goes in a header rather than in the query string.
		httpHandler.setHeader("token", req.info.token);
		httpHandler.setListener(new SdkHttpHandler.SdkHttpListener() {
			@Override
			public void onResponse(int responseCode, JSONObject jsObj, int resultCode) {
				// The callback captures req, so the response side knows the request code, page
				// count, session and Handler.
				onSyncApiRsp(req, responseCode, jsObj, resultCode);
			}
		});
		httpHandler.execute();
	}

	/** 行程同步api请求响应 */
	private void onSyncApiRsp(final SyncApiReq req, int responseCode, JSONObject jsObj, int resultCode) {
		String str = "onSyncApiRsp responseCode = " + responseCode;
		if (null != jsObj) {
			str += jsObj.toString();
		}
		if (Log.isLoggable(LogTag.HTTP_NET, VERBOSE)) {
			Log.d(LogTag.HTTP_NET, " onSyncApiRsp: " + str);
		}

		// Routes by the code set when the request was built. Any other code is ignored, and no
		// listener is told.
		switch (req.reqCode) {
		case Manager.Event.syncTripCheckTip:
			onSyncApiRspCheckTip(req, responseCode, jsObj, resultCode);
			break;
		case Manager.Event.syncTripInitState:
			onSyncApiRspInitState(req, responseCode, jsObj, resultCode);
			break;
		case Manager.Event.syncTripExcute:
			onSyncApiRspExcute(req, responseCode, jsObj, resultCode);
			break;
		}
	}

	/** 行程同步请求响应处理之　检查行程同步提示 */
	private void onSyncApiRspCheckTip(final SyncApiReq req, int responseCode, JSONObject jsObj, int resultCode) {

		TripSyncState state = new TripSyncState();
		// Success needs both HTTP 200 and result code 200. Anything else, or a missing key,
		// reports syncTripStateNetWorkFail. mTripSyncState is left untouched.
		if (200 == responseCode && SdkHttpHandler.ResponseCode.ok == resultCode) {
			try {
				int totalSyncCount = jsObj.getInt("totalSyncCount");
				int totalAllCount = jsObj.getInt("totalAllCount");
				state.setState(TripSyncState.syncTripStateNetWorkOk);
				state.setTotalSyncCount(totalSyncCount);
				state.setTotalAllCount(totalAllCount);
				state.setLastSyncTime(req.lastUpdateTime);
				// The local pending-upload count is reported together with the server totals.
				int normal_upload_trip_num = Db.getInstance(mContext).queryUploadTripNum(req.info.uid, req.info.cid);// 查询本地保存正常行程
				state.setUploadTripNum(normal_upload_trip_num);// 非实时行程且没有上传
			} catch (JSONException e) {
				e.printStackTrace();
				state.setState(TripSyncState.syncTripStateNetWorkFail);
			}
		} else {
			state.setState(TripSyncState.syncTripStateNetWorkFail);
		}
		// Listeners always get a fresh state, whether the reply succeeded or failed.
		notifyObdListeners(req.reqCode, state);
	}

	/** 行程同步请求响应处理之　初始化同步状态值 */
	private void onSyncApiRspInitState(final SyncApiReq req, int responseCode, final JSONObject jsObj, int resultCode) {

		TripSyncState state = new TripSyncState();
		if (200 == responseCode && SdkHttpHandler.ResponseCode.ok == resultCode) {
			try {
				int totalSyncCount = jsObj.getInt("totalSyncCount");
				int totalAllCount = jsObj.getInt("totalAllCount");

				state.setTotalSyncCount(totalSyncCount);
				state.setTotalAllCount(totalAllCount);
				state.setLastSyncTime(req.lastUpdateTime);
				Db instance = Db.getInstance(mContext);
				int normal_upload_trip_num = instance.queryUploadTripNum(req.info.uid, req.info.cid);// 查询本地保存正常行程
				state.setUploadTripNum(normal_upload_trip_num);// 非实时行程且没有上传
				state.setTotalTripNum(instance.queryTotalTripNum(req.info.uid, req.info.cid));
				state.setSyncedNum(instance.querySyncedTripNum(req.info.uid, req.info.cid));
				state.setSyncedNumInSyncing(0);
				// Progress of a later run counts up from 0 toward the number of trips that are
				// unsynced at this point.
				state.setTotalNumInSyncing(state.getUnSyncedNum());
				// Empty = no trips at all, Latest = everything already synced, Ready = prepared and
				// waiting for a manual or automatic start.
				if (0 == state.getTotal()) {
					state.setState(TripSyncState.syncTripStateEmpty);
				} else if (0 == state.getUnSyncedNum()) {
					state.setState(TripSyncState.syncTripStateLatest);
				} else {
					state.setState(TripSyncState.syncTripStateReady);
				}
				// Only a successful reply replaces the shared state, so a later manual or
				// automatic start can pick up Ready. On failure it stays null, as initSyncState()
				// left it.
				mTripSyncState = state;
			} catch (JSONException e) {
				e.printStackTrace();
				state.setState(TripSyncState.syncTripStateNetWorkFail);
			}
		} else {
			state.setState(TripSyncState.syncTripStateNetWorkFail);
		}
		notifyObdListeners(req.reqCode, state);
	}

	/** 行程同步请求响应处理之　行程同步执行器 */
	private void onSyncApiRspExcute(final SyncApiReq req, int responseCode, JSONObject jsObj, int resultCode) {
        // Alias of the shared state; the updates below change the field's object.
        TripSyncState mTripSyncState = this.mTripSyncState;
		if (200 == responseCode && SdkHttpHandler.ResponseCode.ok == resultCode) { // 同步行程
			try {
				int totalSyncCount = jsObj.getInt("totalSyncCount"); // 远端没有同步的行程
				int totalAllCount = jsObj.getInt("totalAllCount"); // 远端所有的行程
				// Stored after a page and sent as updateTime in the next request.
				long updateTime = jsObj.getLong("updateTime");
				// A total of 0 means the state was not prepared by initSyncState(), so the first
				// response fills in the counts. Ready is not set here; the state stays Syncing
				// unless there are no trips (Empty) or nothing is unsynced (Latest).
				if (0 == mTripSyncState.getTotalNumInSyncing()) {
					mTripSyncState.setTotalSyncCount(totalSyncCount);
					mTripSyncState.setTotalAllCount(totalAllCount);
					mTripSyncState.setLastSyncTime(req.lastUpdateTime);
					Db instance = Db.getInstance(mContext);
					int normal_upload_trip_num = instance.queryUploadTripNum(req.info.uid, req.info.cid);// 查询本地保存正常行程
					mTripSyncState.setUploadTripNum(normal_upload_trip_num);// 非实时行程且没有上传
					mTripSyncState.setTotalTripNum(instance.queryTotalTripNum(req.info.uid, req.info.cid));
					mTripSyncState.setSyncedNum(instance.querySyncedTripNum(req.info.uid, req.info.cid));
					mTripSyncState.setSyncedNumInSyncing(0);
					mTripSyncState.setTotalNumInSyncing(mTripSyncState.getUnSyncedNum());
					if (0 == mTripSyncState.getTotal()) {
						mTripSyncState.setState(TripSyncState.syncTripStateEmpty);
					} else if (0 == mTripSyncState.getUnSyncedNum()) {
						mTripSyncState.setState(TripSyncState.syncTripStateLatest);
					}
				}
				// A missing or empty array inserts nothing. The page still counts as 0 trips
				// received.
				JSONArray array = jsObj.optJSONArray("arrays"); // 远端未同步行程
				int syncCount = 0; // 本次客户端插入的行程个数
				if (null != array && 0 < (syncCount = array.length())) {
					// mac and car_code are required only when the page has trips. A missing key
					// aborts the whole sync with NetWorkFail, and rows already written stay in the Db.
					String mac = jsObj.getString("mac");
					String car_code = jsObj.getString("car_code");
					for (int i = 0; i < syncCount; i++) {
						JSONObject json = array.getJSONObject(i);
						// Each row combines the reply's shared mac and car_code, the session ids
						// and the per-trip fields from appendJsonTrip(), and is marked sync 1.
						ContentValues trip = new ContentValues();
						trip.put("obdMac", mac);
						trip.put("licensePlate", car_code);
						trip.put("uid", req.info.uid);
						trip.put("cid", req.info.cid);
						trip.put("carGenerationId", req.info.carGenerationId);
						appendJsonTrip(trip, json);
						trip.put("sync", 1);
						Db.getInstance(mContext).updateOrInsertTrip(trip);
					}
				}

				// Only count > 0 (doSyncTask) pages through remote trips. The check tip and init state
				// requests send -1 and only read totals, so they never move the stored sync time.
				if (0 < req.count) {// 若大于0代表新的远端行程的轮训请求已发出
					Db.getInstance(mContext).updateOrInsertSyncTime(updateTime, req.info.uid, req.info.cid);
					// Example: totalSyncCount 250 with a page of 100 leaves 150 pending. Another
					// page follows in 600 ms (MSG_WHAT_CONTINUE_SYNC) until a page covers the whole pending
					// count.
					mTripSyncState.setTotalSyncCount(totalSyncCount - syncCount);
					mTripSyncState.setTotalAllCount(totalAllCount);
					// Adds this page to the progress count that listeners see during the run.
					mTripSyncState.addSyncedNumInSyncing(syncCount);
					//远端数据未同步完毕，轮训请求
					if (syncCount < totalSyncCount) {
						if (!mTripSyncState.isAutoSync()) {
							notifyObdListeners(req.reqCode, mTripSyncState);
						}
						req.handler.sendEmptyMessageDelayed(TripSyncService.MSG_WHAT_CONTINUE_SYNC, 600L);
					} else {
						// 远端数据已更新完毕
						if (mTripSyncState.isAutoSync()) {
							mTripSyncState.setState(TripSyncState.syncTripStateFinish);
							stopSync(mContext); // 自动同步完成,停止同步服务
						} else {
							// 本地行程未上传
							int no_upload_trip_num = Db.getInstance(mContext).queryUploadTripNum(req.info.uid, req.info.cid);// 本地未上传行程
							mTripSyncState.setUploadTripNum(no_upload_trip_num);
							if (!mTripSyncState.isAutoSync()) {
								notifyObdListeners(req.reqCode, mTripSyncState);
							}
							if (0 < no_upload_trip_num) {
								// Manual sync only. Local uploads are moved up and watchUpload()
								// is polled every 3 s (MSG_WHAT_WATCH_UPLOAD) before the sync can finish.
								Db.getInstance(mContext).updateUploadTaskPriority();
								req.handler.sendEmptyMessageDelayed(TripSyncService.MSG_WHAT_WATCH_UPLOAD, 3000L);
							} else {
									
								// 本地行程没有上传时,检查远端是否有行程再一次刷新扳手状态
								if (TripSyncState.syncTripStateEmpty != mTripSyncState.getState()
										&& TripSyncState.syncTripStateLatest != mTripSyncState.getState()) {
									// 远端上传的行程,并更新扳手状态
									mTripSyncState.setState(TripSyncState.syncTripStateFinish);
									mTripSyncState.setLastSyncTime(updateTime);
									mTripSyncState.setSyncedNum(Db.getInstance(mContext).querySyncedTripNum(req.info.uid, req.info.cid));
								}
								// Reached only on a manual run, so this final state is always
								// reported before the service stops.
								notifyObdListeners(req.reqCode, mTripSyncState); 
								stopSync(mContext);																	  	
							}
						}
					}
				}
			} catch (JSONException e) {
				// A malformed reply, such as a missing key in any trip, ends the run. Rows written
				// earlier in the page stay in the Db.
				e.printStackTrace();
				mTripSyncState.setState(TripSyncState.syncTripStateNetWorkFail);
				if (!mTripSyncState.isAutoSync()) {
					notifyObdListeners(req.reqCode, mTripSyncState);
				}
				stopSync(mContext);
			}
		} else {
			mTripSyncState.setState(TripSyncState.syncTripStateNetWorkFail);
			if (!mTripSyncState.isAutoSync()) {
				notifyObdListeners(req.reqCode, mTripSyncState);
			}
			stopSync(mContext);
		}
	}

	/** 合成行程数据 */
	protected void appendJsonTrip(ContentValues trip, JSONObject json) throws JSONException {

		// Every key read with a get method is required; a missing one throws and aborts the page
		// in onSyncApiRspExcute().
		long startTime = json.getLong("stime");
		long tripTime = json.getLong("tripTime");
		// tripLen is multiplied by 1000 and truncated. Example: 12.3456 gives 12345.
		int tripLength = new Double(json.getDouble("tripLen") * 1000f).intValue();
		float driveCost = (float) json.getDouble("driveCost");
		int averageSpeed = json.getInt("avgSpeed");
		int timeOfSpeed1 = json.getInt("speed1");
		int timeOfSpeed2 = json.getInt("speed2");
		int timeOfSpeed3 = json.getInt("speed3");
		int timeOfSpeed4 = json.getInt("speed4");
		String faultCodes = json.getString("errid");
		int countOfQuickAcceleration = json.getInt("fastupCount");
		float averageGasConsumPer100Km = (float) json.getDouble("avghundoil");
		float totalGasConsum = (float) json.getDouble("totalUseoil");
		int countOfHardBraking = json.getInt("fastlowCount");
		long timeOfIdleSpeed = json.getLong("zeroupTime");
		// Optional fields default to -1 and are stored only when positive, so a 0 or absent value
		// leaves the column out of the row.
		float historyAverageGasConsum = (float) json.optDouble("hisAvgGasConsum", -1);
		int countOfIdleSpeed = json.optInt("countZeroSpeed", -1);

		String startLocation = json.getString("start_location");
		String endLocation = json.getString("end_location");

		trip.put("startTime", startTime);
		trip.put("tripTime", tripTime);
		trip.put("tripLength", tripLength);
		trip.put("driveCost", driveCost);
		trip.put("totalGasConsum", totalGasConsum);
		trip.put("averageGasConsumPer100Km", averageGasConsumPer100Km);
		trip.put("averageSpeed", averageSpeed);
		trip.put("timeOfSpeed1", timeOfSpeed1);
		trip.put("timeOfSpeed2", timeOfSpeed2);
		trip.put("timeOfSpeed3", timeOfSpeed3);
		trip.put("timeOfSpeed4", timeOfSpeed4);
		trip.put("timeOfIdleSpeed", timeOfIdleSpeed);
		trip.put("countOfQuickAcceleration", countOfQuickAcceleration);
		trip.put("countOfHardBraking", countOfHardBraking);
		trip.put("faultCodes", faultCodes);
		if (0f < historyAverageGasConsum) {
			trip.put("historyAverageGasConsum", historyAverageGasConsum);
		}
		if (0 < countOfIdleSpeed) {
			trip.put("countOfIdleSpeed", countOfIdleSpeed);
		}
		trip.put("startLocation", startLocation);
		trip.put("endLocation", endLocation);
	}

	private String getChannel() {
		// Looked up once and cached. If the meta-data or entry is missing it stays null, and the
		// lookup is repeated on each call.
		if (mChannel == null) {
			Context context = mContext.getApplicationContext();
			try {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null) {
					mChannel = appInfo.metaData.getString("UMENG_CHANNEL");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return mChannel;
	}
}
