/*
 * Keeps a list of server entries in SharedPreferences, each stored under keys "server" plus a
 * number plus a field name, with "idx" holding the last number handed out. Reading, deleting and
 * updating all scan numbers 1 to FIndex and find entries by title, so single deletes leave gaps
 * that reading skips.
 */
package com.solrotia.gwtclient.GwtClient;

import android.content.SharedPreferences;

public class ServerListClass {
	/**
	 * Mirrors the stored "idx"; each append takes the next number, so numbers are not reused after
	 * single deletes.
	 */
	int FIndex;
	SharedPreferences FSP;
	SharedPreferences.Editor FEditor;

	public ServerListClass(SharedPreferences sp) {
		FSP = sp;
		FEditor = FSP.edit();
		FIndex = sp.getInt("idx", 0);
	}

	public DataModelClass[] ReadNodes() {
		int I;
		int Count;
		int N;
		DataModelClass[] Result;
		Count = 0;
		// The first pass only counts entries with a non-empty title, so the array can be sized
		// before it is filled.
		for (I = 1; I <= FIndex; I++) {
			if (!FSP.getString("server" + I + "Title", "").equals("")) {
				Count++;
			}
		}
		Result = new DataModelClass[Count];
		N = 0;
		// Deleted entries leave gaps in the numbering, so skip them
		for (I = 1; I <= FIndex && N < Count; I++) {
			if (FSP.getString("server" + I + "Title", "").equals("")) {
				continue;
			}
			Result[N] = new DataModelClass();
			Result[N].FSTitle = FSP.getString("server" + I + "Title", "")
					.toString();
			Result[N].FSIP = FSP.getString("server" + I + "Address", "")
					.toString();
			Result[N].FSUsername = FSP.getString("server" + I
					+ "UserName", "").toString();
			Result[N].FSPwd = FSP.getString("server" + I + "PassWord", "")
					.toString();
			Result[N].FSPort = FSP.getString("server" + I + "Port", "")
					.toString();
			N++;
		}
		return Result;
	}

	public void AppendNode(String[] ValueList) {
		// With idx at 3, the new entry is written as server4Title, server4Address and so on.
		// ValueList order is title, address, user name, password, port.
		FIndex++;
		FEditor.putInt("idx", FIndex);
		String KeyName = "server" + FIndex;
		FEditor.putString(KeyName + "Title", ValueList[0]);
		FEditor.putString(KeyName + "Address", ValueList[1]);
		FEditor.putString(KeyName + "UserName", ValueList[2]);
		FEditor.putString(KeyName + "PassWord", ValueList[3]);
		FEditor.putString(KeyName + "Port", ValueList[4]);
		FEditor.commit();
	}

	public void DeleteNode(String KeyValue) {
		String KeyName = null;
		// Only the first entry whose title equals KeyValue exactly is removed; later entries with
		// the same title stay.
		for (int i = 1; i <= FIndex; i++) {
			if (FSP.getString("server" + i + "Title", "").equals(KeyValue)) {
				KeyName = "server" + i;
				break;
			}
		}
		FEditor.remove(KeyName + "Title");
		FEditor.remove(KeyName + "Address");
		FEditor.remove(KeyName + "UserName");
		FEditor.remove(KeyName + "PassWord");
		FEditor.remove(KeyName + "Port");
		FEditor.commit();
	}

	public void DeleteNodeAll() {
		// Removes every key in these preferences, "idx" included.
		FEditor.clear();
		FEditor.commit();
	}

	public void UpdateNode(String[] ValueList) {
		String KeyName = null;
		for (int i = 1; i <= FIndex; i++) {
			// The stored title is trimmed before comparing, while ValueList[0] is not. The title
			// itself is never rewritten.
			if (FSP.getString("server" + i + "Title", "").toString().trim()
					.equals(ValueList[0])) {
				KeyName = "server" + i;
				break;
			}
		}
		if (KeyName == null) {
			return;
		}

		FEditor.putString(KeyName + "Address", ValueList[1]);
		FEditor.putString(KeyName + "UserName", ValueList[2]);
		FEditor.putString(KeyName + "PassWord", ValueList[3]);
		FEditor.putString(KeyName + "Port", ValueList[4]);
		FEditor.commit();
	}
}
