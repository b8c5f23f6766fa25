/*
 * Checks ByteUtil's byte conversions and its parsing of list replies. The first test pins
 * low-byte-first order for int, two-byte, long and text encodings. The second test parses two
 * CRLF-ended lines of key=value fields, then checks the folder and permission bits after padding
 * the auth value.
 */
package com.solrotia.gwtclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrotia.gwtclient.util.ByteUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ByteUtilTest {

	@Test
	public void numbersAndTextAreLittleEndian() {
		// The int comes out low byte first: 0x73667073 gives 73 70 66 73.
		assertArrayEquals(new byte[] { 0x73, 0x70, 0x66, 0x73 }, ByteUtil.getBytes(0x73667073));
		// getBytesType gives two bytes, low byte first: 0x8000 gives 00 80.
		assertArrayEquals(new byte[] { 0x00, (byte) 0x80 }, ByteUtil.getBytesType(0x8000));
		assertEquals(0x12345678, ByteUtil.getInt(ByteUtil.getBytes(0x12345678)));
		assertEquals(1, ByteUtil.getInt(new byte[] { 1, 0, 0, 0 }));
		// Eight bytes read low byte first give 0x1122334455. The three zero high bytes add
		// nothing.
		assertEquals(0x1122334455L, ByteUtil.getLong(new byte[] { 0x55, 0x44, 0x33, 0x22, 0x11, 0, 0, 0 }));
		// Text is two bytes per char, low byte first: 'a' gives 61 00, and U+540D gives 0D 54.
		assertArrayEquals(new byte[] { 'a', 0, 0x0d, 0x54 }, ByteUtil.srcLittleEndian("a\u540d"));
	}

	@Test
	public void listReplyParsesQuotedNamesAndAuthBits() {
		// The first name is quoted non-ASCII, and the second name holds a comma inside quotes. The
		// comma must not split that field.
		List<Map<String, String>> list = ByteUtil.strConvert(
				"name=\"我的\",size=0,time=2026-12-16 10:00:00,auth=c000001f\r\n"
						+ "name=\"a,b.txt\",size=12,time=2026-12-16 10:00:01,auth=8\r\n", "");
		assertEquals(2, list.size());
		assertEquals("我的", list.get(0).get("name"));
		assertEquals("2026-12-16 10:00:00", list.get(0).get("time"));
		assertEquals("a,b.txt", list.get(1).get("name"));
		assertEquals("12", list.get(1).get("size"));
		// replenishStr left-pads the hex auth value to eight digits (8 becomes 00000008), so the
		// bit checks always see the same width.
		String share = ByteUtil.replenishStr(list.get(0).get("auth"));
		assertTrue(ByteUtil.ifDir(share) && ByteUtil.ifPrivateDir(share) && ByteUtil.ifDeleteAuth(share));
		String file = ByteUtil.replenishStr(list.get(1).get("auth"));
		assertEquals("00000008", file);
		assertTrue(ByteUtil.ifDOwnloadAuth(file));
		assertFalse(ByteUtil.ifDir(file) || ByteUtil.ifDeleteAuth(file) || ByteUtil.ifRenameAuth(file)
				|| ByteUtil.ifSendAuth(file));
		// 客户端的本地行 "1F" 和新建行 "0"/"1" 不是文件夹
		assertFalse(ByteUtil.ifDir(ByteUtil.replenishStr("1F")) || ByteUtil.ifDir(ByteUtil.replenishStr("1")));
	}
}
