/*
 * Reads app settings from the private "share" preferences; getMessageServer returns the saved
 * server address or a built-in default.
 */
package com.solrotia.gwtclient.util;

import android.content.Context;

/**
 * 应用程序偏好设置
 * 
 */
public class PreferanceUtil {
	// 消息服务器地址, 存在 "share" 偏好设置里
	public static final String MESSAGE_SERVER = "message_server";

	public static String getMessageServer(Context context) {
		return context.getSharedPreferences("share", Context.MODE_PRIVATE)
				.getString(MESSAGE_SERVER, "http://203.0.113.10:9880");
	}
}
