/*
 * Pair returned by UserCenter.getCurrentIdAndType, holding the logged-in user's ID and whether
 * that user is official; its private constructor leaves creation to code that can reach private
 * members.
 */
package com.ellaza.obd;

/**
 * 用户{@link UserCenter UserCenter}返回的用户编号(UserID)和用户是否为官方用户。
 *
 */
public final class UserIdAndType {
	/**
	 * 用户ID。
	 */
	public String userId;

	/**
	 * 用户是否为官方用户。
	 */
	public boolean official;

	private UserIdAndType(String userId, boolean official) {
		this.userId = userId;
		this.official = official;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("UserIdAndType [userId=");
		builder.append(userId);
		builder.append(", official=");
		builder.append(official);
		builder.append("]");
		return builder.toString();
	}
}
