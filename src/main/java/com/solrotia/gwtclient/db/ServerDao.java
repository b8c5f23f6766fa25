/*
 * SQLite access for saved servers and for records of downloaded files, both kept in one database
 * file. A caller creates the DAO, calls open to get a writable database, runs queries or writes,
 * then calls close. Every other method uses the db field, so calling one before open throws
 * NullPointerException. A server row is written in parts: insertData or the long UpdateData sets
 * the main columns, updateOptions sets the landscape and HTTPS flags, and the three argument
 * UpdateData sets the file server port and user id.
 */
package com.solrotia.gwtclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 服务器表(server)和已下载文件表(file)的 SQLite 存取
 */
public class ServerDao {
	private static final String DB_NAME = "gwtclient.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which as written leaves both
	 * tables unchanged.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE_SERVER = "server";
	private static final String TABLE_FILE = "file";

	private final DbHelper helper;
	/**
	 * Null until open is called; closing the helper also closes this database.
	 */
	private SQLiteDatabase db;

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * Runs only when the database file does not exist yet. The server table also has columns
		 * that insertData never sets, such as locklandscape, usehttps, socketport and userid.
		 * These keep their defaults until the later updates write them.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// domain 列存端口, des 列存登录域; 会被解析成整数的列都有默认值
			db.execSQL("CREATE TABLE " + TABLE_SERVER
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, ip TEXT,"
					+ " username TEXT, password TEXT, domain TEXT, des TEXT,"
					+ " resolution_width INTEGER DEFAULT 0, resolution_height INTEGER DEFAULT 0,"
					+ " color INTEGER DEFAULT 16, keyboard TEXT, freshdelay INTEGER DEFAULT 0,"
					+ " authentication INTEGER DEFAULT 0, savepassword INTEGER DEFAULT 0,"
					+ " connect INTEGER DEFAULT 0, locklandscape INTEGER DEFAULT 0,"
					+ " usehttps INTEGER DEFAULT 0, socketport INTEGER DEFAULT 0, userid TEXT)");
			// Each file record stores a name, a path and an owning user id; fetchFileDataExist
			// looks rows up by name.
			db.execSQL("CREATE TABLE " + TABLE_FILE
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT, userId TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public ServerDao(Context context) {
		helper = new DbHelper(context);
	}

	public void open() {
		// getWritableDatabase creates the file and tables on first use, and throws SQLiteException
		// if the database cannot be opened.
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	public Cursor fetchAllData() {
		// Returns all rows and columns ordered by id, so servers appear in the order they were
		// added. The caller owns the returned cursor and must close it.
		return db.query(TABLE_SERVER, null, null, null, null, null, "id");
	}

	/**
	 * insert and the full update both use this column set, so they write exactly these fourteen
	 * columns and leave the flag and file server columns as they were.
	 */
	private ContentValues serverValues(String name, String ip, String username,
			String password, String domain, String des, int resolution_width,
			int resolution_height, int color, String keyboard, int freshdelay,
			int authentication, int savepassword, int connect) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("ip", ip);
		values.put("username", username);
		values.put("password", password);
		values.put("domain", domain);
		values.put("des", des);
		values.put("resolution_width", resolution_width);
		values.put("resolution_height", resolution_height);
		values.put("color", color);
		values.put("keyboard", keyboard);
		values.put("freshdelay", freshdelay);
		values.put("authentication", authentication);
		values.put("savepassword", savepassword);
		values.put("connect", connect);
		return values;
	}

	public long insertData(String name, String ip, String username,
			String password, String domain, String des, int resolution_width,
			int resolution_height, int color, String keyboard, int freshdelay,
			int authentication, int savepassword, int connect) {
		// Returns the new row id, or -1 if the insert failed.
		return db.insert(TABLE_SERVER, null, serverValues(name, ip, username,
				password, domain, des, resolution_width, resolution_height,
				color, keyboard, freshdelay, authentication, savepassword,
				connect));
	}

	public void UpdateData(long id, String name, String ip, String username,
			String password, String domain, String des, int resolution_width,
			int resolution_height, int color, String keyboard, int freshdelay,
			int authentication, int savepassword, int connect) {
		// Updates by primary key; an id with no matching row changes nothing.
		db.update(TABLE_SERVER, serverValues(name, ip, username, password,
				domain, des, resolution_width, resolution_height, color,
				keyboard, freshdelay, authentication, savepassword, connect),
				"id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * 记录横屏锁定和是否使用 https
	 */
	public void updateOptions(long id, int locklandscape, int usehttps) {
		ContentValues values = new ContentValues();
		values.put("locklandscape", locklandscape);
		values.put("usehttps", usehttps);
		db.update(TABLE_SERVER, values, "id=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * 记录文件服务器的端口和用户 id
	 */
	public void UpdateData(long id, int socketport, String userid) {
		// This overload is told apart from the form update by its argument list, and it writes
		// only the socketport and userid columns of the row.
		ContentValues values = new ContentValues();
		values.put("socketport", socketport);
		values.put("userid", userid);
		db.update(TABLE_SERVER, values, "id=?",
				new String[] { String.valueOf(id) });
	}

	public void deleteData(long id) {
		// Removes only the server row and does not touch the file table.
		db.delete(TABLE_SERVER, "id=?", new String[] { String.valueOf(id) });
	}

	public Cursor fetchAllFileData() {
		return db.query(TABLE_FILE, null, null, null, null, null, "id");
	}

	/**
	 * 返回同名文件的记录数
	 */
	public int fetchFileDataExist(String name) {
		// Counts rows whose name matches exactly, so 0 means the file is not recorded. name has no
		// unique constraint, so duplicates give a count above 1.
		Cursor cur = db.query(TABLE_FILE, null, "name=?",
				new String[] { name }, null, null, null);
		int count = cur.getCount();
		cur.close();
		return count;
	}

	public long insertFileData(String name, String path, String userId) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("path", path);
		values.put("userId", userId);
		// Returns the new row id, or -1 if the insert failed.
		return db.insert(TABLE_FILE, null, values);
	}

	public void deleteFileData(long id) {
		db.delete(TABLE_FILE, "id=?", new String[] { String.valueOf(id) });
	}
}
