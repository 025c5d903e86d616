/*
 * Stand-in for the maker's native engine (the native methods of UserCenter), which is not in this
 * repository: a Robolectric shadow of the engine's user centre, whose sign-in service is not
 * rebuilt. Login records the user as logged in, the way SessionInfo reads it, with a fresh token;
 * the other requests only return a request id.
 */
package com.ellaza.obd;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(UserCenter.class)
public class ShadowUserCenter {
	private static final AtomicInteger sRequestId = new AtomicInteger();

	@Implementation
	protected static int nativeLogin(String account, String password) {
		SQLiteDatabase db = Manager.getInstance().getUserDb();
		ContentValues values = new ContentValues();
		values.put("userId", account);
		values.put("token", UUID.randomUUID().toString());
		values.putNull("did");
		values.put("lastLoginedTime", System.currentTimeMillis());
		if (db.update("UserInfo", values, "userId=?", new String[] { account }) == 0) {
			db.insert("UserInfo", null, values);
		}
		ShadowManager.raise(Manager.Event.loginSucc, account);
		return sRequestId.incrementAndGet();
	}

	@Implementation
	protected static boolean nativeLogout() {
		SessionInfo session = SessionInfo.getCurrent();
		boolean cleared = UserInfo.clearToken(session.userId, session.token);
		ShadowManager.raise(cleared ? Manager.Event.logoutSucc : Manager.Event.logoutFailed, null);
		return cleared;
	}

	@Implementation
	protected static String nativeGetCurrentUserToken() {
		String token = SessionInfo.getCurrent().token;
		return token.isEmpty() ? null : token;
	}

	@Implementation
	protected static UserIdAndType nativeGetCurrentIdAndType() {
		String userId = SessionInfo.getCurrent().userId;
		if (userId.isEmpty()) {
			return null;
		}
		try {
			Constructor<UserIdAndType> constructor = UserIdAndType.class
					.getDeclaredConstructor(String.class, boolean.class);
			constructor.setAccessible(true);
			return constructor.newInstance(userId, false);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Implementation
	protected static int nativeRegister(String account, String password) {
		return sRequestId.incrementAndGet();
	}

	@Implementation
	protected static int nativeRequireActivateCode(String account, int method) {
		return sRequestId.incrementAndGet();
	}

	@Implementation
	protected static int nativeActivate(String account, String code, String deviceType) {
		return sRequestId.incrementAndGet();
	}

	@Implementation
	protected static int nativeRetrievePassword(String account) {
		return sRequestId.incrementAndGet();
	}

	@Implementation
	protected static int nativeModifyPassword(String account, String oldPassword,
			String newPassword) {
		return sRequestId.incrementAndGet();
	}

	@Implementation
	protected static int nativeSetSimpleInfo(String account, String name, String nickName,
			String id, String phone, String email) {
		return sRequestId.incrementAndGet();
	}

	@Implementation
	protected static int nativeSetInfo(String name, String nickName, String account,
			String constellation, String signature, String job, String company, String hobbies,
			String resorts, String phone, String email, String city, String birth, char sex,
			int visible) {
		return sRequestId.incrementAndGet();
	}

	@Implementation
	protected static int nativeSetPhoto(byte[] photo) {
		return sRequestId.incrementAndGet();
	}

	@Implementation
	protected static int nativeGetPhoto() {
		return sRequestId.incrementAndGet();
	}

	@Implementation
	protected static int nativeGetInfoFromServer() {
		return sRequestId.incrementAndGet();
	}
}
