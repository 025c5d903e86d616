/*
 * Singleton facade over native account functions: registration, activation code delivery,
 * activation, login and logout, password changes, profile and photo upload, and session token
 * access. Most methods only pass their arguments to a native function and return its request ID;
 * by the existing docs, results come back asynchronously through a handler and can be stopped with
 * cancel and that ID. The documented order is register, then requireActivateCode and activate,
 * then login. clearCurrentUserToken is the exception: it works in Java through SessionInfo and
 * UserInfo instead of a native call.
 */
package com.ellaza.obd;

import android.graphics.Bitmap;

import com.ellaza.mapdal.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 用户中心。
 *
 */
public final class UserCenter {
	private final static String TAG = "[UserCenter]";

	/**
	 * Visibility levels 1 to 3; setInfo passes UserInfo.getVisible() to the native side as the int
	 * visible argument.
	 */
	public class Visiable {
		/** 自己可见 */
		public final static int onlyMyself = 1;
		/** 好友可见 */
		public final static int friends = 2;
		/** 所有人可见 */
		public final static int all = 3;
	}

	/**
	 * Native bindings; each public method below calls one of them, and the native argument order
	 * must match exactly because most arguments are plain strings.
	 */
	private native static int nativeRegister(String account, String password);
	private native static int nativeRequireActivateCode(String account, int method);
	private native static int nativeActivate(String account, String code, String deviceType);
	private native static int nativeLogin(String account, String password);
	private native static boolean nativeLogout();
	private native static boolean nativeLoginAutomatically();
	private native static int nativeRetrievePassword(String account);
	private native static int nativeModifyPassword(String account, String oldPassword, String newPassword);
	private native static int nativeSetSimpleInfo(String account, String name, String nickName, String id, String phone, String email);
	private native static int nativeSetInfo(
			String name,
			String nickName,
			String account,
			String constellation,
			String signature,
			String job,
			String company,
			String hobbies,
			String resorts,
			String phone,
			String email,
			String city,
			String birth,
			char sex,
			int visible);
	private native static int nativeSetPhoto(byte[] photo);
	private native static int nativeGetPhoto();
	private native static UserIdAndType nativeGetCurrentIdAndType();
	private native static int nativeGetInfoFromServer();
	private native static UserInfo nativeGetLocalInfo();
	private native static boolean nativeClearCurrentUserToken();
	private native static boolean nativeCancel(int requestId);
	private native static String nativeGetCurrentUserToken();

	/**
	 * Holder idiom: the class is initialised once, on first access to instance, so concurrent
	 * first calls to getInstance get the same object without locking.
	 */
	private static class SingletonHolder {
		public final static UserCenter instance = new UserCenter();
	}

	/**
	 * 获得用户中心对象。
	 *
	 * @return 用户中心对象。
	 */
	public static UserCenter getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Private so getInstance is the only way to get an instance.
	 */
	private UserCenter() {
	}

	/**
	 * 注册帐号。
	 *
	 * @param account 帐号。
	 * @param password 密码。
	 * @return 请求ID。
	 */
	public int register(String account, String password) {
		return nativeRegister(account, password);
	}

	/**
	 * Values for the method argument of requireActivateCode.
	 */
	public class ActivateCodeMethod {
		/** 通过手机短信发送激活码 */
		public final static int bySms = 0;
		/** 通过电子邮件发送激活码 */
		public final static int byEmail = 1;
	}

	/**
	 * 请求发送激活码。
	 *
	 * @param account 帐号。该帐号必须已被注册。
	 * @param method 指定发送激活码的方式。
	 * @return 请求ID。
	 */
	public int requireActivateCode(String account, int method) {
		return nativeRequireActivateCode(account, method);
	}

	/**
	 * 激活帐号。
	 *
	 * @param account 帐号，即前面通过register方法成功注册的帐号或者由密保提供的帐号。
	 * @param code 激活码。
	 * @param deviceType 终端型号。
	 * @return 请求ID。
	 */
	public int activate(String account, String code, String deviceType) {
		return nativeActivate(account, code, deviceType);
	}

	/**
	 * 登陆。这是个异步调用，请通过返回的请求ID在回调的OnReturnHandler对象中获得该请求的具体信息。
	 *
	 * @param account 帐号。该帐号必须已被注册并激活。
	 * @param password 密码。
	 * @return 请求ID。
	 */
	public int login(String account, String password) {
		return nativeLogin(account, password);
	}

	/**
	 * 注销。
	 *
	 * @return 是否成功。
	 */
	public boolean logout() {
		return nativeLogout();
	}

	/**
	 * 自动登陆。
	 *
	 * @return 是否成功。
	 */
	public boolean loginAutomatically() {
		return nativeLoginAutomatically();
	}

	/**
	 * 找回密码。
	 *
	 * @param account 帐号。该帐号必须已被注册并激活。
	 * @return 请求ID。
	 */
	public int retrievePassword(String account) {
		return nativeRetrievePassword(account);
	}

	/**
	 * 修改密码。
	 *
	 * @param account 帐号。该帐号必须已被注册并激活。
	 * @param oldPassword 原密码。
	 * @param newPassword 新密码。
	 */
	public int modifyPassword(String account, String oldPassword, String newPassword) {
		return nativeModifyPassword(account, oldPassword, newPassword);
	}

	/**
	 * 设置用户的简易信息。
	 *
	 * @param simpleUserInfo 用户的简易信息。
	 * @return 请求ID。
	 */
	public int setSimpleInfo(SimpleUserInfo simpleUserInfo) {
		// Getter order must match the native parameter order; because every argument is a String,
		// swapping two of them would still compile but send the wrong fields.
		return nativeSetSimpleInfo(
				simpleUserInfo.getAccount(),
				simpleUserInfo.getName(),
				simpleUserInfo.getNickName(),
				simpleUserInfo.getId(),
				simpleUserInfo.getPhone(),
				simpleUserInfo.getEmail());
	}

	/**
	 * 设置用户详细信息（如签名、出生日期等）。
	 *
	 * @param userInfo 用户详细信息。
	 * @return 请求ID。
	 */
	public int setInfo(UserInfo userInfo) {
		// Here account is the third argument, unlike setSimpleInfo where it comes first; keep this
		// order in line with nativeSetInfo.
		return nativeSetInfo(
				userInfo.getName(),
				userInfo.getNickName(),
				userInfo.getAccount(),
				userInfo.getConstellation(),
				userInfo.getSignature(),
				userInfo.getJob(),
				userInfo.getCompany(),
				userInfo.getHobbies(),
				userInfo.getResorts(),
				userInfo.getPhone(),
				userInfo.getEmail(),
				userInfo.getCity(),
				userInfo.getBirth(),
				userInfo.getSex(),
				userInfo.getVisible());
	}

	/**
	 * 设置头像照片，建议是正方形。
	 *
	 * @param photo 用户头像照片。
	 */
	public int setPhoto(Bitmap photo) throws IOException {
		// A null bitmap is rejected in Java with an IOException and never reaches native code.
		if (photo == null) {
			Logger.w(TAG, "[setPhoto] photo is null.");
			throw new IOException("photo is null.");
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value 100; a false result from compress
		// becomes an IOException.
		if (!photo.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
			throw new IOException("Error on creating the PNG image");
		}
		// The whole encoded PNG is handed to native code as one byte array.
		return nativeSetPhoto(stream.toByteArray());
	}

	/**
	 * 获取头像照片。
	 */
	public int getPhoto() {
		return nativeGetPhoto();
	}

	/**
	 * 获取当前登陆用户的userid和是否官方用户标识。
	 *
	 * @return 如果用户已登陆，则返回该用户的userid，否则返回null。
	 */
	public UserIdAndType getCurrentIdAndType() {
		return nativeGetCurrentIdAndType();
	}

	/**
	 * 从服务器获取用户信息。
	 *
	 * @return 请求ID。
	 */
	public int getInfoFromServer() {
		return nativeGetInfoFromServer();
	}

	/**
	 * 从本地数据库获取用户信息。
	 *
	 * @return 用户信息，或者null（即未登陆）。
	 */
	public UserInfo getLocalInfo() {
		return nativeGetLocalInfo();
	}

	/**
	 * 如果用户登陆状态是不成功的（如密码错误、Token失效等），则需要调用该接口清除本地token。
	 *
	 * @return 是否成功。
	 */
	public boolean clearCurrentUserToken() {
		// Clears the stored token for the current session's userId and token through UserInfo
		// instead of native code.
		SessionInfo sessionInfo = SessionInfo.getCurrent();
		return UserInfo.clearToken(sessionInfo.userId, sessionInfo.token);
	}

	/**
	 * 取消请求。
	 *
	 * @param requestId 请求ID。
	 * @return 是否成功。
	 */
	public boolean cancel(int requestId) {
		// Takes an ID returned by one of the request methods above.
		return nativeCancel(requestId);
	}

	/**
	 * 获取当前用户登陆的token。
	 *
	 * @return 当前用户登陆的token，或者null。
	 */
	public String getCurrentUserToken() {
		return nativeGetCurrentUserToken();
	}
}
