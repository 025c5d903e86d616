/*
 * Carries one user's profile strings and an official flag. The public constructors first let the
 * native nativeSetDefault fill the object, and the four-argument one then overwrites name,
 * nickname, phone and email. The package-private constructor sets all seven fields directly and
 * skips the native call. Account, id and the official flag have no setters, so outside this
 * package they come only from the native defaults.
 */
package com.ellaza.obd;

/**
 * 用户信息，可在外部直接使用。
 *<br/>说明：
 *<br/>1.可直接通过new出默认信息的对象，无需通过其它接口。
 *<br/>2.可通过构造方法更改输入信息
 *<br/>3.顺序依次为：姓名，昵称，电话号码，电子邮箱
 *<br/>4.默认信息由本地方法nativeSetDefault填充
 */
public final class SimpleUserInfo {
	
	private String mName;  		//姓名
	private String mId;			//id
	private String mNickName; 	//昵称
	private String mAccount; 	//账号
	private String mPhone;  	//电话号码
	private String mEmail;  	//电子邮箱
	private boolean mOfficial; 	//是否官方用户

	/**
	 * 获取默认信息。
	 */
	native private static void nativeSetDefault(SimpleUserInfo simpleUserInfo);
	
	/**
	 * 返回调用者登录账户
	 * @return 账户
	 */
	public String getAccount() {
		return mAccount;
	}
	
	/**
	 * 返回调用者输入的姓名
	 * @return 姓名 
	 */
	public String getName() {
		return mName;
	}
	
	/**
	 * 返回调用者输入的昵称
	 * @return 昵称
	 */
	public String getNickName() {
		return mNickName;
	}
	
	/**
	 * 返回调用者id
	 * @return id
	 */
	public String getId() {
		return mId;
	}

	/**
	 * 返回调用者输入的电话号码
	 * @return 电话号码
	 */
	public String getPhone() {
		return mPhone;
	}
	
	/**
	 * 返回调用者输入的电子邮箱
	 * @return 电子邮箱
	 */
	public String getEmail() {
		return mEmail;
	}
	
	/**
	 * @return 如果登录用户是官方用户则返回true，否则返回false
	 */
	public boolean isOfficial() {
		return mOfficial;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public void setNickName(String nickName) {
		mNickName = nickName;
	}
	
	public void setPhone(String phone) {
		mPhone = phone;
	}
	
	public void setEmail(String email) {
		mEmail = email;
	}
	
	public SimpleUserInfo() {
		nativeSetDefault(this);	// 获取默认信息
	}
	
	public SimpleUserInfo(String name, String nickName, String phone, String email) {
		// The native call runs before the assignments, so the four given values override its
		// defaults while account, id and official keep what it set.
		nativeSetDefault(this);
		mName	= name;
		mNickName 	= nickName;
		mPhone 		= phone;
		mEmail 		= email;
	}
	
	/**
	 * Builds a fully specified object without loading native defaults, so every field, including
	 * null ones, comes from the arguments.
	 */
	SimpleUserInfo(String account, String name, String nickName, String id, String phone,
			String email, boolean official) {
		setDefault(account, name, nickName, id, phone, email, official);
	}

	/**
	 * The parameter mAccount shadows the field, which is why the account assignment needs this.
	 */
	private void setDefault(String mAccount, String name, String nickName, String id,
			String phone, String email, boolean official) {
		this.mAccount		= mAccount;
		this.mName 			= name;
		this.mNickName 		= nickName;
		this.mId 			= id;
		this.mPhone 		= phone;
		this.mEmail 		= email;
		this.mOfficial  	= official;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SimpleUserInfo [mName=");
		builder.append(mName);
		builder.append(", mId=");
		builder.append(mId);
		builder.append(", mNickName=");
		builder.append(mNickName);
		builder.append(", mAccount=");
		builder.append(mAccount);
		builder.append(", mPhone=");
		builder.append(mPhone);
		builder.append(", mEmail=");
		builder.append(mEmail);
		builder.append(", mOfficial=");
		builder.append(mOfficial);
		builder.append("]");
		return builder.toString();
	}
}
