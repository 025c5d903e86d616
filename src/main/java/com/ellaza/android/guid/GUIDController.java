/*
 * Returns a fresh random UUID string on each call; the context argument is not used.
 */
package com.ellaza.android.guid;

import android.content.Context;

import java.util.UUID;

/**
 * <b>Description:</b><br> GUID生成
 */
public class GUIDController {

	/**
	 * 生成一个随机GUID
	 */
	public static String getRandomGUID(Context context) {
		return UUID.randomUUID().toString();
	}
}
