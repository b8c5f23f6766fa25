package com.solrotia.gwtclient.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SPFS 协议的编解码
 */
public class ByteUtil {
	public static byte[] getBytes(int value) {
		return null;
	}

	public static byte[] getBytesType(int type) {
		return null;
	}

	public static int getInt(byte[] bytes) {
		return 0;
	}

	public static long getLong(byte[] bytes) {
		return 0;
	}

	public static byte[] srcLittleEndian(String s) {
		return null;
	}

	public static boolean emptyStr(String s) {
		return s == null || s.length() == 0;
	}

	public static List<Map<String, String>> strConvert(String s, String root) {
		return new ArrayList<Map<String, String>>();
	}

	public static String replenishStr(String auth) {
		return auth;
	}

	public static boolean ifDir(String auth) {
		return false;
	}

	public static boolean ifPrivateDir(String auth) {
		return false;
	}

	public static boolean ifRenameAuth(String auth) {
		return false;
	}

	public static boolean ifDeleteAuth(String auth) {
		return false;
	}

	public static boolean ifDOwnloadAuth(String auth) {
		return false;
	}

	public static boolean ifSendAuth(String auth) {
		return false;
	}
}
