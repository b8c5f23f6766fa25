/*
 * Hashes passwords and turns Base64 fields from the server back into text. getDeCrityStr decodes
 * the Base64 first, then runs crypt, a repeating XOR against an eight byte key, and reads the
 * result as UTF-8. getDeCrityStrrap trims its input and then does the same. MD5 stands apart from
 * the decoding path.
 */
package com.solrotia.gwtclient.GwtClient;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码摘要, 以及服务器下发字段的解码和解密
 */
public class EnDeCryptClass {
	// 服务器字段使用的异或密钥, 加密和解密是同一运算
	private static final byte[] KEY = { 0x1E, 0x33, 0x41, 0x43, 0x02, 0x5A, 0x52, 0x5A };

	/**
	 * MD5 摘要, 小写十六进制
	 */
	public String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign extending, so each byte becomes
				// exactly two hex digits; for example, -1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Base64 解码
	 */
	public static byte[] decode(char[] data) {
		// Base64.DEFAULT accepts line breaks in the input; malformed input throws
		// IllegalArgumentException.
		return Base64.decode(new String(data), Base64.DEFAULT);
	}

	/**
	 * 服务器字段的加解密
	 */
	public static String crypt(byte[] data) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// The key index wraps every eight bytes. Because XOR undoes itself, running crypt
			// twice over the same bytes restores them.
			out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
		}
		try {
			return new String(out, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 解码并解密用户名、密码、域等字段
	 */
	public String getDeCrityStr(String str) throws UnsupportedEncodingException {
		return crypt(decode(str.toCharArray()));
	}

	/**
	 * 解码并解密应用的 rap:// 地址
	 */
	public String getDeCrityStrrap(String str) throws UnsupportedEncodingException {
		return getDeCrityStr(str.trim());
	}
}
