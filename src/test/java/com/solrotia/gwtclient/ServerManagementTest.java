/*
 * Drives the server-management screens through Robolectric: the server list (EditActivity), the
 * add and edit form (Activity_AddServer), the delete and exit confirmations, the options menu and
 * the settings screen. Each test builds real activities and clicks their views. It follows the
 * Intent that the shadow records as next started, then reads the rows ServerDao returns
 * afterwards. The helpers wrap the recurring steps: selecting a list row, opening the form, saving
 * with the expected return to MainActivity, and reading all rows.
 */
package com.solrotia.gwtclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrotia.gwtclient.GwtClient.AboutActivity;
import com.solrotia.gwtclient.GwtClient.Activity_AddServer;
import com.solrotia.gwtclient.GwtClient.EditActivity;
import com.solrotia.gwtclient.GwtClient.MainActivity;
import com.solrotia.gwtclient.GwtClient.SetActivity;
import com.solrotia.gwtclient.dao.HostInfo;
import com.solrotia.gwtclient.db.ServerDao;
import com.solrotia.gwtclient.util.PreferanceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerManagementTest {

	@Before
	public void pointAtNoMessageServer() {
		// Runs before each test and points the message-server preference at a loopback address, so
		// screens that read it never contact a real host. commit writes synchronously, so the
		// value is stored before the first activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE)
				.edit().putString(PreferanceUtil.MESSAGE_SERVER, "http://127.0.0.1:9").commit();
	}

	/**
	 * Opens a new DAO on each call. The cursor shows the table as it is at call time, so tests
	 * call this again after every change instead of reusing a cursor.
	 */
	private static Cursor rows() {
		ServerDao dao = new ServerDao(RuntimeEnvironment.getApplication());
		dao.open();
		return dao.fetchAllData();
	}

	private static void select(EditActivity edit, int position) {
		ListView list = edit.getListView();
		// performItemClick is given a newly built row view for the position, so a selection can be
		// made without any laid-out list children.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/**
	 * Consumes the queued Intent and checks that it targets the form with the given SERVER_OPERATE
	 * code (2001 when adding and 2002 when editing in these tests). It also checks that the caller
	 * finished itself. The form is then built from that same Intent so its extras reach onCreate.
	 */
	private static Activity_AddServer nextForm(Activity from, int operate) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(Activity_AddServer.class.getName(), next.getComponent().getClassName());
		assertEquals(operate, next.getIntExtra("SERVER_OPERATE", 0));
		assertTrue(from.isFinishing());
		return Robolectric.buildActivity(Activity_AddServer.class, next).setup().get();
	}

	/**
	 * Saving must start MainActivity and also finish the form; either missing fails the test.
	 */
	private static void saveAndExpectMain(Activity_AddServer form) {
		form.findViewById(R.id.button_save).performClick();
		Intent main = shadowOf(form).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(form.isFinishing());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void addedServerIsSavedAndListed() {
		EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
		edit.findViewById(R.id.bt_add).performClick();
		// Clicking the add button must start the form in add mode (2001).
		Activity_AddServer form = nextForm(edit, 2001);
		type(form, R.id.editText_name, "财务");
		type(form, R.id.editText_address, "fin.example");
		type(form, R.id.editText_port, "8443");
		type(form, R.id.editText_username, "alice");
		type(form, R.id.editText_password, "pw1");
		type(form, R.id.editText_domain, "corp");
		((Spinner) form.findViewById(R.id.spinner_Authentication)).setSelection(1);
		((Spinner) form.findViewById(R.id.spinner_connect)).setSelection(1);
		((Spinner) form.findViewById(R.id.spinner_resolution)).setSelection(2);
		((Spinner) form.findViewById(R.id.spinner_color)).setSelection(1);
		((CheckBox) form.findViewById(R.id.usehttps)).setChecked(true);
		((CheckBox) form.findViewById(R.id.locklandscape)).setChecked(true);
		// Spinner and checkbox choices set above are saved as the stored values checked below, not
		// as spinner positions.
		saveAndExpectMain(form);

		Cursor cur = rows();
		// moveToLast picks the new row: one server already exists before saving, as the later list
		// count of 2 shows.
		assertTrue(cur.moveToLast());
		assertEquals("fin.example", cur.getString(cur.getColumnIndex("ip")));
		// As in the DAO test, the typed port comes back from the domain column and the typed
		// domain from des.
		assertEquals("8443", cur.getString(cur.getColumnIndex("domain")));
		assertEquals("corp", cur.getString(cur.getColumnIndex("des")));
		assertEquals("alice", cur.getString(cur.getColumnIndex("username")));
		assertEquals("pw1", cur.getString(cur.getColumnIndex("password")));
		// The saved values are derived from spinner positions: authentication 1 gives 5,
		// resolution 2 gives 1024 by 768, and colour 1 gives 24. The connect position 1 is stored
		// unchanged as 1.
		assertEquals(5, cur.getInt(cur.getColumnIndex("authentication")));
		assertEquals(1, cur.getInt(cur.getColumnIndex("connect")));
		assertEquals(1024, cur.getInt(cur.getColumnIndex("resolution_width")));
		assertEquals(768, cur.getInt(cur.getColumnIndex("resolution_height")));
		assertEquals(24, cur.getInt(cur.getColumnIndex("color")));
		assertEquals(1, cur.getInt(cur.getColumnIndex("usehttps")));
		assertEquals(1, cur.getInt(cur.getColumnIndex("locklandscape")));

		EditActivity again = Robolectric.buildActivity(EditActivity.class).setup().get();
		ListView list = again.getListView();
		// Position 0 holds the server that was already there, and position 1 holds the one just
		// added.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("财务", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void editOpensTheSelectedServerPrefilledAndUpdatesItsRow() {
		EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
		ListView list = edit.getListView();
		// 未选中时编辑只提示
		list.getAdapter().getView(0, null, list).findViewById(R.id.bt_myedit).performClick();
		// Without a selection the edit button only shows this toast and starts nothing, which the
		// null next activity confirms.
		assertEquals("请选择服务器", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(edit).getNextStartedActivity());

		select(edit, 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.bt_myedit).performClick();
		// peek leaves the Intent queued, so nextForm can still take it with
		// getNextStartedActivity.
		Intent next = shadowOf(edit).peekNextStartedActivity();
		// The selected row travels as a Serializable HostInfo under "editserver". The existing row
		// is 演示服务器, with address demo.example and port 8000.
		assertEquals("演示服务器", ((HostInfo) next.getSerializableExtra("editserver")).name);
		Activity_AddServer form = nextForm(edit, 2002);
		assertEquals("demo.example", ((EditText) form.findViewById(R.id.editText_address)).getText().toString());
		assertEquals("8000", ((EditText) form.findViewById(R.id.editText_port)).getText().toString());
		// The stored authentication value 0 maps back to spinner position 0.
		assertEquals(0, ((Spinner) form.findViewById(R.id.spinner_Authentication)).getSelectedItemPosition());
		type(form, R.id.editText_name, "改名服务器");
		type(form, R.id.editText_port, "8001");
		saveAndExpectMain(form);

		Cursor cur = rows();
		// Editing rewrites the same row: the count stays 1, and fields left untouched in the form
		// keep their values.
		assertEquals(1, cur.getCount());
		cur.moveToFirst();
		assertEquals("改名服务器", cur.getString(cur.getColumnIndex("name")));
		assertEquals("demo.example", cur.getString(cur.getColumnIndex("ip")));
		assertEquals("8001", cur.getString(cur.getColumnIndex("domain")));
		assertEquals(0, cur.getInt(cur.getColumnIndex("authentication")));
	}

	@Test
	public void deleteAsksFirstAndOnlyYesRemovesTheServer() {
		EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
		select(edit, 0);
		// On this screen bt_edit starts deletion. It only opens a confirmation, so the row is
		// still there until a dialog button is pressed.
		edit.findViewById(R.id.bt_edit).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除该服务器吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs any work the button handler posted before the row count is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals(1, rows().getCount());
		assertFalse(edit.isFinishing());

		edit.findViewById(R.id.bt_edit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Only the positive button removes the row. After it the list starts MainActivity and
		// finishes itself.
		assertEquals(0, rows().getCount());
		assertEquals(MainActivity.class.getName(),
				shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void backOnServerListAndTabHostAsksToExitAndNoStays() {
		Activity[] screens = {
				Robolectric.buildActivity(EditActivity.class).setup().get(),
				Robolectric.buildActivity(MainActivity.class).setup().get() };
		for (Activity screen : screens) {
			// A back key-down on either screen must open the same exit dialog instead of finishing
			// the activity.
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确定要退出吗？", shadowOf(ask).getMessage().toString());
			assertEquals("是", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			// 不按"是": 它调用 System.exit(0)
			ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(ask.isShowing());
			assertFalse(screen.isFinishing());
			// Clearing the recorded dialogs lets the next loop pass see only the dialog of the
			// second screen.
			ShadowAlertDialog.reset();
		}
	}

	@Test
	public void serverListMenuOffersItsFiveItemsAndOpensAbout() {
		EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
		Menu menu = new RoboMenu(edit);
		assertTrue(edit.onCreateOptionsMenu(menu));
		String[] titles = { "新建服务器", "编辑", "删除", "关于", "退出" };
		for (int i = 0; i < titles.length; i++) {
			// Menu item ids run consecutively from ITEM0, so ITEM0 + i carries the i-th title.
			assertEquals(titles[i], menu.findItem(EditActivity.ITEM0 + i).getTitle().toString());
		}
		// 新建, 编辑, 删除 与按钮同一处理, 已由按钮测过; 关于 只在菜单里
		shadowOf(edit).clickMenuItem(EditActivity.ITEM3);
		// Choosing ITEM3 starts AboutActivity.
		assertEquals(AboutActivity.class.getName(),
				shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void setActivityShowsThePerformancePreferences() {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		PreferenceScreen screen = set.getPreferenceScreen();
		assertEquals(7, screen.getPreferenceCount());
		assertEquals("桌面背景", screen.findPreference("perf_wallpaper").getTitle().toString());
		ListAdapter rows = set.getListView().getAdapter();
		// The adapter row count equals the top-level preference count, so each of the seven
		// preferences appears as exactly one row.
		assertEquals(7, rows.getCount());
	}
}
