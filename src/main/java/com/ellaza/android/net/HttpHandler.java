/*
 * Builds one HTTP request from setter calls and runs it with HttpURLConnection on a new thread for
 * each execute(). The setters fill fields that request() reads on that thread, so they must be set
 * before execute(). For GET, request() appends the encoded parameters to the query string. For
 * POST, it sends them as a form body unless raw data was set. It then reads the whole response
 * body into memory and passes the code, the error text and the body to the listener, if one is
 * set.
 */
package com.ellaza.android.net;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <b>Description:</b><br> HTTP请求封装：在后台线程上通过HttpURLConnection执行，
 * 每次execute()的结果都通过HttpHandlerListener回调一次
 */
public class HttpHandler {

	public interface HttpHandlerListener {
		void onResponse(int httpCode, String error, byte[] body);
	}

	public enum CacheType {
		NOCACHE
	}

	public enum HttpRequestType {
		GET, POST
	}

	private final String mTag;
	private final Context mContext;
	private HttpHandlerListener mListener;
	private CacheType mCacheType = CacheType.NOCACHE;
	private String mUrl;
	private HttpRequestType mRequestType = HttpRequestType.GET;
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
	private final ArrayList<String[]> mParameters = new ArrayList<String[]>();
	private byte[] mPostData;
	private volatile boolean mCancelled = false;

	public HttpHandler(String tag, Context context) {
		mTag = tag;
		mContext = context;
	}

	public void setHttpHandlerListener(HttpHandlerListener listener) {
		mListener = listener;
	}

	public void setCache(CacheType cacheType) {
		mCacheType = cacheType;
	}

	/**
	 * Sent as the User-Agent header on every request.
	 */
	protected String getUserAgentString() {
		return "Android;" + mContext.getPackageName();
	}

	public void setRequest(String url, HttpRequestType type) {
		mUrl = url;
		mRequestType = type;
	}

	public void setHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	/**
	 * 添加请求参数：GET时拼到查询串，POST时作为表单体；同名参数可重复
	 */
	public void addParamete(String name, String value) {
		mParameters.add(new String[] { name, value });
	}

	public void setPostData(byte[] data) {
		mPostData = data;
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	/**
	 * 异步执行请求
	 */
	public void execute() {
		// Each call starts its own thread named by the tag; calls on the same handler share its
		// fields.
		new Thread(mTag) {
			@Override
			public void run() {
				request();
			}
		}.start();
	}

	private void request() {
		// code stays -1 when no response code was read, e.g. when the connection throws; error
		// then holds the exception text and body stays null.
		int code = -1;
		String error = null;
		byte[] body = null;
		HttpURLConnection conn = null;
		try {
			String url = mUrl;
			String form = encodeParameters();
			if (mRequestType == HttpRequestType.GET && form.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + form;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(mRequestType.name());
			// With NOCACHE, the only value the enum defines, caching is turned off.
			conn.setUseCaches(mCacheType != CacheType.NOCACHE);
			conn.setRequestProperty("User-Agent", getUserAgentString());
			for (Map.Entry<String, String> header : mHeaders.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if (mRequestType == HttpRequestType.POST) {
				byte[] data = mPostData;
				// Raw post data takes precedence over parameters. Only the encoded-parameter body
				// gets the form Content-Type; a raw body carries whatever Content-Type was set
				// with setHeader.
				if (data == null) {
					data = form.getBytes("UTF-8");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				}
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(data);
				os.close();
			}
			code = conn.getResponseCode();
			// Codes of 400 and above are read from the error stream, which can be null, so error
			// bodies still reach the listener.
			InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (is != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				// Reads 4 KB chunks until read returns -1 and collects them in memory.
				for (int len = is.read(buf); len > 0; len = is.read(buf)) {
					out.write(buf, 0, len);
				}
				is.close();
				body = out.toByteArray();
			}
		} catch (IOException e) {
			Log.e(mTag, "request " + mUrl + " failed: " + e);
			error = e.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Runs on the request thread, not the caller's; with no listener the result is dropped.
		if (mListener != null) {
			mListener.onResponse(code, error, body);
		}
	}

	private String encodeParameters() throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		for (String[] parameter : mParameters) {
			if (form.length() > 0) {
				form.append('&');
			}
			// A null value is sent as an empty one, e.g. (a, null) encodes as a=. URLEncoder also
			// turns spaces into +.
			form.append(URLEncoder.encode(parameter[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(parameter[1] == null ? "" : parameter[1], "UTF-8"));
		}
		return form.toString();
	}
}
