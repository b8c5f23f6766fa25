/*
 * Byte and text helpers for the SPFS file protocol. Numbers are written and read little endian,
 * and strings are encoded as UTF-16LE. A text listing reply is parsed into one key to value map
 * per entry. An entry's hexadecimal auth field is tested bit by bit against the DeskSocket flag
 * constants.
 */
package com.solrotia.gwtclient.util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SPFS 协议的编解码: 数字为小端, 文字为 UTF-16LE
 */
public class ByteUtil {
	// 4 字节小端整数
	public static byte[] getBytes(int value) {
		// For example, 0x12345678 becomes 78 56 34 12; each cast keeps only the low byte of its
		// shift.
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	// 2 字节小端操作码
	public static byte[] getBytesType(int type) {
		return new byte[] { (byte) type, (byte) (type >> 8) };
	}

	public static int getInt(byte[] bytes) {
		// Narrowing keeps the low 32 bits, so four 0xFF bytes give -1.
		return (int) getLong(bytes);
	}

	// 小端读取, 最多 8 字节
	public static long getLong(byte[] bytes) {
		long value = 0;
		// Walks from the last byte to the first, so the last byte ends up most significant; for
		// example, 78 56 34 12 gives 0x12345678. Bytes past the eighth are ignored, and an empty
		// array gives 0.
		for (int i = Math.min(bytes.length, 8) - 1; i >= 0; i--) {
			value = (value << 8) | (bytes[i] & 0xff);
		}
		return value;
	}

	public static byte[] srcLittleEndian(String s) {
		return s.getBytes(Charset.forName("UTF-16LE"));
	}

	public static boolean emptyStr(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 解析列表回复: 每行一项 name="..",size=N,time=..,auth=十六进制,
	 * 得到 name, size, time, auth 为键的表
	 */
	public static List<Map<String, String>> strConvert(String s, String root) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Runs of CR and LF count as one break. An empty line gives an empty map, which the check
		// below drops.
		for (String line : s.split("[\r\n]+")) {
			Map<String, String> map = new HashMap<String, String>();
			int i = 0;
			while (i < line.length()) {
				int eq = line.indexOf('=', i);
				if (eq == -1) {
					break;
				}
				String key = line.substring(i, eq).trim();
				int end;
				String value;
				// A quoted value runs to the next quote, so it can contain commas. For example,
				// name="a,b",size=3 gives name a,b and size 3. An unclosed quote takes the rest of
				// the line.
				if (eq + 1 < line.length() && line.charAt(eq + 1) == '"') {
					end = line.indexOf('"', eq + 2);
					if (end == -1) {
						end = line.length();
					}
					value = line.substring(eq + 2, end);
					end = line.indexOf(',', end);
				} else {
					end = line.indexOf(',', eq);
					value = line.substring(eq + 1, end == -1 ? line.length() : end);
				}
				map.put(key, value);
				// Parsing resumes after the comma; with no comma left, the line is finished.
				i = end == -1 ? line.length() : end + 1;
			}
			// Only lines that carry the DeskSocket file name key are kept.
			if (map.containsKey(DeskSocket.spfs_attr_filename)) {
				list.add(map);
			}
		}
		return list;
	}

	// 补足 8 位十六进制
	public static String replenishStr(String auth) {
		// Pads on the left with zeros, so "1f" becomes "0000001f"; strings of eight or more
		// characters come back unchanged.
		StringBuilder sb = new StringBuilder(auth);
		while (sb.length() < 8) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	private static boolean hasBit(String auth, int bit) {
		// Parsing the hex as a long lets values with the top bit set, such as "80000000", fit
		// without overflow. The flag is widened without sign, so a 0x80000000 flag tests only that
		// bit. Auth text that is not hex throws NumberFormatException.
		return (Long.parseLong(auth, 16) & (bit & 0xffffffffL)) != 0;
	}

	public static boolean ifDir(String auth) {
		return hasBit(auth, DeskSocket.spfs_attr_isfolder);
	}

	public static boolean ifPrivateDir(String auth) {
		return hasBit(auth, DeskSocket.spfs_attr_ispriv);
	}

	public static boolean ifRenameAuth(String auth) {
		return hasBit(auth, DeskSocket.spfs_auth_rename);
	}

	public static boolean ifDeleteAuth(String auth) {
		return hasBit(auth, DeskSocket.spfs_auth_delete);
	}

	public static boolean ifDOwnloadAuth(String auth) {
		return hasBit(auth, DeskSocket.spfs_auth_download);
	}

	public static boolean ifSendAuth(String auth) {
		return hasBit(auth, DeskSocket.spfs_auth_mail);
	}
}
