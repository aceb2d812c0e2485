package com.bytedance.read.misc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 账户认证服务：onBind 返回 UserAuthenticator 通过 getIBinder() 提供的 Binder，
 * 系统通过它调用 UserAuthenticator 中定义的账户操作。
 */
public class AuthenticatorService extends Service {

	/**
	 * Assigned in onCreate, which the system runs before onBind, so onBind can rely on it being
	 * set.
	 */
	private UserAuthenticator authenticator;

	@Override
	public void onCreate() {
		authenticator = new UserAuthenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
}
