/*
 * Drives the login screens under Robolectric against local stub servers. A RapAgentServer with
 * users and apps answers the login button, and a scan result is fed back to the scan button as a
 * Base64 SCAN_RESULT. The tests check which activity a login starts and with what extras, and what
 * ServerDao stores as the first server. They also check that reopening a screen refills its fields
 * from that row and that the back key asks before exiting. The helpers read and set EditText
 * fields by id, read the first stored server row, and complete a scan round trip.
 */
package com.solrotia.gwtclient;

import static com.solrotia.gwtclient.Agents.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.EditText;

import com.solrotia.gwtclient.GwtClient.AppListActivity;
import com.solrotia.gwtclient.GwtClient.LoginActivity;
import com.solrotia.gwtclient.GwtClient.setlogin;
import com.solrotia.gwtclient.db.ServerDao;
import com.solrotia.gwtclient.presentation.SessionActivity;
import com.solrotia.gwtclient.stubs.MessageServer;
import com.solrotia.gwtclient.stubs.RapAgentServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** 第一台服务器的 name, ip, domain(端口), username 和行数 */
	private static String firstServer() {
		ServerDao dao = new ServerDao(RuntimeEnvironment.getApplication());
		dao.open();
		Cursor c = dao.fetchAllData();
		c.moveToFirst();
		// The row and its count are joined with semicolons so they compare in one assertEquals,
		// e.g. name;ip;port;user;1. A count of 1 after a second save shows the row was replaced,
		// not added.
		String s = c.getString(c.getColumnIndex("name")) + ";" + c.getString(c.getColumnIndex("ip")) + ";"
				+ c.getString(c.getColumnIndex("domain")) + ";" + c.getString(c.getColumnIndex("username"))
				+ ";" + c.getCount();
		dao.close();
		return s;
	}

	/** 点扫一扫, 把扫到的 Base64("name;ip;port") 交回 */
	private static void scan(Activity a, int button, String content) {
		a.findViewById(button).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		// The scan must be started for a result with exactly this request code. receiveResult then
		// routes the fake scanner reply to the activity's onActivityResult.
		assertEquals(195543262, scan.requestCode);
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT",
				Base64.encodeToString(content.getBytes(), Base64.DEFAULT)));
		// Idling runs whatever the result handling posted to the main looper before the test reads
		// the fields.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void loginSavesTheServerThenOpensTheSessionOrTheAppList() throws Exception {
		Agents.phone();
		final RapAgentServer agent = new RapAgentServer(null);
		// The first user has one app and the second has two, so the test can tell the single-app
		// path (SessionActivity) from the list path (AppListActivity).
		agent.addUser("alice", "Passw0rd!", "S3ss!on").app("31", "计算器", null, "calc.exe");
		agent.addUser("bob", "Secret99", "x").app("41", "记事本", null, "notepad.exe")
				.app("42", "画图", null, "mspaint.exe");
		// start() returns the bound port, and that port is typed into the port field.
		String port = String.valueOf(agent.start());
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			type(login, R.id.edit_unitname, "总部");
			type(login, R.id.edit_ip, "127.0.0.1");
			type(login, R.id.edit_port, port);
			type(login, R.id.edit_user, "alice");
			type(login, R.id.edit_password, "wrong");
			// 密码错误的应答只是不再往下走, 后台线程不崩
			final List<Throwable> crashes = new ArrayList<Throwable>();
			// Exceptions thrown on a worker thread go to the default handler, not the test thread.
			// Collecting them there lets the assertion below show that the wrong-password reply
			// ends without a crash. The old handler is put back afterwards.
			Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
			login.findViewById(R.id.button_login).performClick();
			// Waiting for exactly one request shows the click reached the agent. The sleep gives
			// the reply time to be handled before the handler is restored.
			Agents.await(() -> agent.requests.size() == 1);
			Thread.sleep(300);
			Thread.setDefaultUncaughtExceptionHandler(old);
			assertEquals(new ArrayList<Throwable>(), crashes);
			assertEquals(null, shadowOf(login).getNextStartedActivity());

			// Only the password is typed into this fresh activity, so the login succeeds only if
			// the other fields were refilled from what the first attempt stored.
			login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			type(login, R.id.edit_password, "Passw0rd!");
			login.findViewById(R.id.button_login).performClick();
			Intent i = started(login);
			assertEquals(SessionActivity.class.getName(), i.getComponent().getClassName());
			assertEquals("31", i.getStringExtra("appid"));
			// The user name reaches the session with a GWT prefix. The pwd extra carries the
			// agent's session string, not the typed password.
			assertEquals("GWTalice", i.getStringExtra("loginusename"));
			assertEquals("S3ss!on", i.getStringExtra("pwd"));
			assertEquals("总部;127.0.0.1;" + port + ";alice;1", firstServer());

			// 再打开时从保存的服务器填好
			login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			assertEquals(port, text(login, R.id.edit_port));
			type(login, R.id.edit_user, "bob");
			type(login, R.id.edit_password, "Secret99");
			login.findViewById(R.id.button_login).performClick();
			i = started(login);
			assertEquals(AppListActivity.class.getName(), i.getComponent().getClassName());
			// Count is the number of apps for the user, passed as a string.
			assertEquals("2", i.getStringExtra("Count"));
			// After the second user logs in there is still one row, now with that user's name, so
			// saving overwrites the first server.
			assertEquals("总部;127.0.0.1;" + port + ";bob;1", firstServer());
		} finally {
			agent.stop();
		}
	}

	@Test
	public void loginScanFillsNameIpPortAndBackAsksBeforeExit() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A name;ip;port payload fills the unit name, ip and port fields.
		scan(login, R.id.button_saoyisao, "分部;10.1.2.3;8443");
		assertEquals("分部", text(login, R.id.edit_unitname));
		assertEquals("10.1.2.3", text(login, R.id.edit_ip));
		assertEquals("8443", text(login, R.id.edit_port));

		// A true return shows the back key is consumed. The negative button then dismisses the
		// dialog without finishing the activity.
		assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
		assertEquals("是", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void setloginSavesTheFirstServerAndScanFillsIt() {
		setlogin set = Robolectric.buildActivity(setlogin.class).setup().get();
		type(set, R.id.edit_unitname1, "总部");
		type(set, R.id.edit_ip1, "hq.example");
		type(set, R.id.edit_port1, "80");
		type(set, R.id.edit_user1, "alice");
		// Saving finishes setlogin and writes the first server row. On reopening, the user field
		// is refilled, and a later scan replaces name, ip and port but keeps the user.
		set.findViewById(R.id.button_save).performClick();
		assertTrue(set.isFinishing());
		assertEquals("总部;hq.example;80;alice;1", firstServer());

		set = Robolectric.buildActivity(setlogin.class).setup().get();
		assertEquals("alice", text(set, R.id.edit_user1));
		scan(set, R.id.button_saoyisao1, "分部;10.1.2.3;8443");
		set.findViewById(R.id.button_save).performClick();
		assertTrue(set.isFinishing());
		assertEquals("分部;10.1.2.3;8443;alice;1", firstServer());
	}

	@Test
	public void aFailedLoginCanBeTriedAgainAndAnUnsavedPasswordIsNotKept() throws Exception {
		Agents.phone();
		final MessageServer web = new MessageServer(); // 不是代理: 每个请求都得到 404
		final RapAgentServer agent = new RapAgentServer(null);
		agent.addUser("dave", "Passw0rd!", "x"); // 没有应用
		String port = String.valueOf(agent.start());
		try {
			final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			type(login, R.id.edit_ip, "127.0.0.1");
			// The greedy pattern removes everything up to the last colon, e.g. "…:5000" becomes
			// "5000".
			type(login, R.id.edit_port, web.address().replaceAll(".*:", ""));
			type(login, R.id.edit_user, "dave");
			type(login, R.id.edit_password, "Passw0rd!");
			login.findViewById(R.id.button_login).performClick();
			// The first attempt goes to the 404 server, and the test waits until that server has
			// been asked once before pointing the port at the agent.
			Agents.await(() -> web.requests.size() == 1);
			type(login, R.id.edit_port, port);
			// The click is repeated on every poll until the agent has received a request, so the
			// test does not depend on when the failed attempt allows a new one.
			Agents.await(() -> {
				login.findViewById(R.id.button_login).performClick();
				return agent.requests.size() > 0;
			});
			// A user with no apps gets Count "0".
			assertEquals("0", started(login).getStringExtra("Count"));
			// 没勾保存密码, 再打开时密码是空的
			assertEquals("", text(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.edit_password));
		} finally {
			agent.stop();
			web.stop();
		}
	}

	@Test
	public void aScanOfAnotherCodeLeavesTheFieldsAsTheyWere() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		scan(login, R.id.button_saoyisao, "分部;10.1.2.3");
		login.findViewById(R.id.button_saoyisao).performClick();
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "hello"));
		ShadowLooper.idleMainLooper();
		setlogin set = Robolectric.buildActivity(setlogin.class).setup().get();
		scan(set, R.id.button_saoyisao1, "分部");
		// Payloads with too few parts (two here, one for setlogin) and a plain non-Base64 string
		// must all leave the fields empty. Concatenating the three fields makes any leftover text
		// fail the check.
		assertEquals("", text(login, R.id.edit_unitname) + text(login, R.id.edit_ip) + text(set, R.id.edit_unitname1));
	}
}
