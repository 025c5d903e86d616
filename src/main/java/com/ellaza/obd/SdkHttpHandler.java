/*
 * Sends HTTP requests through the HttpHandler base with caching off, and registers itself as the
 * base's response listener. When a reply arrives, it parses a 200 body as a JSON object and reads
 * the integer "code" field. It then passes the HTTP status, the object and that code to one
 * SdkHttpListener on the main thread. setListener must be called before the reply is delivered, or
 * the result is dropped.
 */
package com.ellaza.obd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.mapdal.Logger;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class SdkHttpHandler extends HttpHandler implements HttpHandler.HttpHandlerListener {
	private static final String TAG = "SdkHttpHandler";
	private SdkHttpListener mListener;
	private String mAdditionalData;

	public interface SdkHttpListener {
		public void onResponse(int httpCode, final JSONObject jobj,
				int logicCode);
	}

	public SdkHttpHandler(Context context, String additionalData) {
		super(TAG, context);

		super.setHttpHandlerListener(this);
		super.setCache(CacheType.NOCACHE);
		mListener = null;
		mAdditionalData = additionalData;
	}

	@Override
	protected String getUserAgentString() {
		String agent = super.getUserAgentString();
		// Extra text is appended after a semicolon, so base "A" with extra "b" gives "A;b"; a null
		// or empty extra leaves the base agent unchanged.
		if (mAdditionalData != null && mAdditionalData.length() > 0) {
			Logger.d(TAG, "User-Agent: " + agent + ";" + mAdditionalData);
			agent += (";" + mAdditionalData);
		} else {
			Logger.d(TAG, "User-Agent: " + agent);
		}
		return agent;
	}

	public void setListener(SdkHttpListener listener) {
		mListener = listener;
	}

	@Override
	public void onResponse(final int responseCode, String error,
			byte[] response) {
		JSONObject jobj = null;

		// Only a 200 with a body is parsed; any other status, or a body that fails decoding or
		// JSON parsing, leaves jobj null.
		if (responseCode == 200 && response != null) {
			try {
				JSONTokener jsonParser = new JSONTokener(
						new String(response, "UTF-8"));
				jobj = ((JSONObject) jsonParser.nextValue());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		final JSONObject jobj1 = jobj;
		// optInt gives 0 when "code" is absent or not numeric, and 0 is also used when there is no
		// object at all.
		final int logicCode = ((jobj1 == null) ? 0 : (jobj1.optInt("code")));

		Handler handler = new Handler(Looper.getMainLooper());
		// mListener is read when the Runnable runs on the main thread, so the listener set at that
		// moment is the one called.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (mListener != null) {
					mListener.onResponse(responseCode, jobj1, logicCode);
				}
			}

		});

	}

	public class ResponseCode {
		public static final int ok 					= 200;
		public static final int noResult 			= 1204;//无查询结果
		public static final int noNewVersion 		= 206;//APP暂无新版本
		public static final int invalidParameter 	= 1400;//参数错误
		public static final int tokenExpired 		= 1401;//登录过期
		public static final int refused 			= 1403;//拒绝访问
		public static final int internalError 		= 1500;//服务器内部错误	
		
		public static final int notLogin 			= 1001;//未登录或登录过期
		public static final int dataUploadFailed 	= 1009;//图片上传失败
		public static final int noRecord 			= 1010;//没有参与活动记录
		
		public static final int carGenerationIdIsEmpty = 1020;//车型参数生成失败
		
		public static final int snAlreadyBound 		= 1030;//设备序列号在系统中已经绑定过
		public static final int invalidSn 			= 1040;//设备序列号无效
		public static final int carAlreadyBound 	= 1050;//车型已被其他设备绑定
		public static final int snNotBound 			= 1060;//序列号未绑定
		public static final int notModified 		= 1260;//亲,您暂未发布信息,请先填写信息
	}
}
