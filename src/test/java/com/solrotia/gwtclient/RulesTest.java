/*
 * Unit checks for three helpers used without any screen: the INI reader, the MD5 and
 * XOR-plus-Base64 decoder, and the ServerDao table access. The INI test reads an in-memory stream.
 * The crypto test builds its own ciphertext. The DAO test writes, updates, reads and deletes one
 * row in the Robolectric application's database.
 */
package com.solrotia.gwtclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.util.Base64;

import com.solrotia.gwtclient.GwtClient.EnDeCryptClass;
import com.solrotia.gwtclient.GwtClient.IniClass;
import com.solrotia.gwtclient.db.ServerDao;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void iniLookupIgnoresCaseAndKeepsSectionsApart() {
		IniClass ini = new IniClass(new ByteArrayInputStream(
				"[result]\nResult=2\n[AppList_NULL]\nAPP0=App_7\n[App_7]\nname = 记事本\n".getBytes()));
		// Lookups use other casings than the stream: "Result" under "[result]" here, and
		// "applist_null" for "[AppList_NULL]" next, so section and key names must match without
		// regard to case.
		assertEquals("2", ini.getValue("Result", "result"));
		assertEquals("App_7", ini.getValue("applist_null", "APP0"));
		assertEquals("记事本", ini.getValue("App_7", "name"));
		// A missing key in an existing section, a key that lives only in another section, and a
		// section absent from the stream each give null, not an empty string.
		assertNull(ini.getValue("AppList_NULL", "APP1"));
		assertNull(ini.getValue("result", "name"));
		assertNull(ini.getValue("Server", "Server_address"));
	}

	@Test
	public void md5IsLowerHexAndServerFieldsDecodeAndDecrypt() throws Exception {
		EnDeCryptClass crypt = new EnDeCryptClass();
		// The expected text is lowercase hex of all 16 digest bytes, and the second byte 0x01 must
		// appear as "01", so the helper has to pad each byte to two digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", crypt.MD5("abc"));
		// 服务器一侧: 明文按密钥逐字节异或, 再 Base64
		byte[] key = { 0x1E, 0x33, 0x41, 0x43, 0x02, 0x5A, 0x52, 0x5A };
		byte[] plain = "域用户".getBytes("UTF-8");
		for (int i = 0; i < plain.length; i++) {
			// The three characters are nine UTF-8 bytes and the key is eight, so the modulo wraps:
			// byte 8 is XORed with key[0] again.
			plain[i] ^= key[i % key.length];
		}
		String sealed = Base64.encodeToString(plain, Base64.DEFAULT);
		assertEquals("域用户", crypt.getDeCrityStr(sealed));
		// The same ciphertext with one leading space must still decode to the same plaintext
		// through getDeCrityStrrap.
		assertEquals("域用户", crypt.getDeCrityStrrap(" " + sealed));
	}

	@Test
	public void serverRowsGiveEveryIntegerColumnAValue() {
		ServerDao dao = new ServerDao(RuntimeEnvironment.getApplication());
		dao.open();
		// The fifth argument, "8000", is read back below from the domain column, not from a column
		// named for a port.
		long id = dao.insertData("a", "127.0.0.1", "u", "p", "8000", "corp", 0, 0, 16, "US", 400, 5, 1, 0);
		dao.updateOptions(id, 1, 1);
		// Only these effects of the two updates are asserted: usehttps becomes 1, socketport
		// becomes 9000 and userid becomes "42".
		dao.UpdateData(id, 9000, "42");
		Cursor cur = dao.fetchAllData();
		cur.moveToFirst();
		for (String column : new String[] { "resolution_width", "color", "freshdelay", "authentication",
				"savepassword", "connect", "locklandscape", "usehttps", "socketport" }) {
			// parseInt throws on null or non-numeric text, so this loop fails the test if insert
			// or the updates leave any listed integer column without a number.
			Integer.parseInt(cur.getString(cur.getColumnIndex(column)));
		}
		assertEquals("8000", cur.getString(cur.getColumnIndex("domain")));
		assertEquals(1, cur.getInt(cur.getColumnIndex("usehttps")));
		assertEquals(9000, cur.getInt(cur.getColumnIndex("socketport")));
		assertEquals("42", cur.getString(cur.getColumnIndex("userid")));
		dao.deleteData(id);
		// The count is zero on a new cursor taken after the delete, so the inserted row was the
		// only one in this test's table.
		assertEquals(0, dao.fetchAllData().getCount());
		dao.insertFileData("a.txt", "/sdcard/realtxt/a.txt", "42");
		// An exact file-name match gives 1 and an unknown name gives 0.
		assertEquals(1, dao.fetchFileDataExist("a.txt"));
		assertEquals(0, dao.fetchFileDataExist("b.txt"));
		dao.close();
	}
}
