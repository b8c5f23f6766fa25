/*
 * Robolectric tests that run the client's connect flow against local stubs: RapAgentServer agents,
 * an SpfsServer, a MessageServer and a bare HttpServer. Server rows are inserted with
 * Agents.addServer, and EditActivity rows are tapped through Agents.connect. Each test then waits
 * for the next started activity or the latest toast. Every agent started through start is stopped
 * after the test, and the default HTTPS socket factory is put back, because the TLS test replaces
 * it for the whole JVM. openApp copies filePort into its app agent, so a test can point it at a
 * real SpfsServer before calling openApp.
 */
package com.solrotia.gwtclient;

import static com.solrotia.gwtclient.Agents.addServer;
import static com.solrotia.gwtclient.Agents.await;
import static com.solrotia.gwtclient.Agents.connect;
import static com.solrotia.gwtclient.Agents.started;
import static com.solrotia.gwtclient.Agents.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrotia.gwtclient.GwtClient.AppListActivity;
import com.solrotia.gwtclient.GwtClient.FileMainActivity;
import com.solrotia.gwtclient.GwtClient.FileServerMainActivity;
import com.solrotia.gwtclient.GwtClient.SetActivity;
import com.solrotia.gwtclient.GwtClient.folderapplist;
import com.solrotia.gwtclient.db.ServerDao;
import com.solrotia.gwtclient.presentation.SessionActivity;
import com.solrotia.gwtclient.stubs.MessageServer;
import com.solrotia.gwtclient.stubs.RapAgentServer;
import com.solrotia.gwtclient.stubs.SpfsServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// 替身的 HTTPS 用 JDK 的 SunJSSE, 关掉 Robolectric 装入的 Conscrypt
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	/**
	 * Every agent started through start is recorded here, so stopAgents reaches it even when the
	 * test fails.
	 */
	private final List<RapAgentServer> agents = new ArrayList<RapAgentServer>();
	/**
	 * Captured when the test instance is built, before any test replaces the JVM-wide default.
	 */
	private final SSLSocketFactory defaultSsl = HttpsURLConnection.getDefaultSSLSocketFactory();
	/** openApp 的代理报给客户端的文件服务器端口 */
	private int filePort = 9300;
	/**
	 * A fresh folder per test; the session test uses it as the SpfsServer root.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void phone() {
		Agents.phone();
	}

	@After
	public void stopAgents() throws Exception {
		// Puts back the default that connectReadsConfigThenOpensTheAppList replaces with the TLS
		// stub's factory.
		HttpsURLConnection.setDefaultSSLSocketFactory(defaultSsl);
		for (RapAgentServer a : agents) {
			a.stop();
		}
	}

	/**
	 * Registers the agent before starting it. The returned port goes into a server row.
	 */
	private int start(RapAgentServer a) throws Exception {
		agents.add(a);
		return a.start();
	}

	private RapAgentServer.User alice(RapAgentServer a) {
		// The third argument is what the agent hands back as the session password;
		// appRowOpensTheSessionWithItsLogin expects pwd S3ss!on.
		return a.addUser("alice", "Passw0rd!", "S3ss!on");
	}

	@Test
	public void connectReadsConfigThenOpensTheAppList() throws Exception {
		// A "Desktop" agent leads to IsDesktop "1", and an agent built with null leads to "0".
		RapAgentServer desk = new RapAgentServer("Desktop");
		alice(desk).desktop("1", "开发桌面", 2);
		RapAgentServer apps = new RapAgentServer(null);
		alice(apps).app("11", "记事本", null, "notepad.exe").app("12", "画图", null, "mspaint.exe");
		apps.addUser("dave", "Passw0rd!", "x");
		RapAgentServer tls = new RapAgentServer("Application");
		alice(tls).app("31", "计算器", null, "calc.exe");
		// Rows are inserted in order, so EditActivity positions match: 0 desk, 1 apps, 2 tls over
		// HTTPS, and 3 dave on the apps agent with no apps.
		addServer("桌面", start(desk), "alice", "Passw0rd!", 0);
		int appsPort = start(apps);
		addServer("应用", appsPort, "alice", "Passw0rd!", 0);
		addServer("加密", start(tls), "alice", "Passw0rd!", 1);
		addServer("无应用", appsPort, "dave", "Passw0rd!", 0);
		// Makes the JVM-wide HTTPS default trust the TLS agent, so row 2 can connect. stopAgents
		// restores it.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.clientContext().getSocketFactory());

		Intent i = started(connect(0));
		assertEquals(AppListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("IsDesktop"));
		assertEquals("RAPAgent.xgi", i.getStringExtra("TheAgentPage"));
		// Request log entries read "scheme path". The desktop row reads config.txt first and only
		// then asks for the app list.
		assertTrue(desk.requests.get(0).equals("http /config.txt")
				&& desk.requests.get(1).startsWith("http /RAPAgent.xgi?CMD=GETAppList&"));

		i = started(connect(1));
		assertEquals("0", i.getStringExtra("IsDesktop"));
		assertEquals("2", i.getStringExtra("Count"));
		// The app list is built from the same intent, and row 1 must show the second app.
		ListView list = Robolectric.buildActivity(AppListActivity.class, i).setup().get().getListView();
		assertEquals("画图", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.ALAppName)).getText().toString());
		// 文件服务器的端口和用户号记入服务器行
		ServerDao dao = new ServerDao(RuntimeEnvironment.getApplication());
		// The apps connect wrote the agent's file server port 9300 and user id U1000 into server
		// row 1.
		dao.open();
		Cursor cur = dao.fetchAllData();
		cur.moveToPosition(1);
		assertEquals(9300, cur.getInt(cur.getColumnIndex("socketport")));
		assertEquals("U1000", cur.getString(cur.getColumnIndex("userid")));

		i = started(connect(2));
		assertEquals("1", i.getStringExtra("Count"));
		// The HTTPS row's request is checked as "https" with the page spelled RAPAGENT.xgi.
		assertTrue(tls.requests.get(1).startsWith("https /RAPAGENT.xgi?CMD=GETAppList&"));

		// 没有应用的用户得到空的应用列表
		i = started(connect(3));
		assertEquals("0", i.getStringExtra("Count"));
		assertEquals(0, Robolectric.buildActivity(AppListActivity.class, i).setup().get().getListView().getCount());
	}

	@Test
	public void connectMistakesEndInTheirToasts() throws Exception {
		// Each row fails in its own way: a wrong password, a password shorter than the agent's
		// policy, a desktop agent with no desktop for carol, and a port with nothing listening.
		RapAgentServer apps = new RapAgentServer(null);
		alice(apps);
		apps.addUser("bob", "abc", "x").app("11", "记事本", null, "notepad.exe");
		// bob's password abc has 3 characters, below the 6 set here, so row 1 fails the policy
		// check.
		apps.minPasswordLength = 6;
		RapAgentServer desk = new RapAgentServer("Desktop");
		desk.addUser("carol", "Passw0rd!", "x");
		// Binds port 0 to get a free port, then closes it so nothing listens there for row 3.
		ServerSocket s = new ServerSocket(0);
		int free = s.getLocalPort();
		s.close();
		int port = start(apps);
		addServer("错密码", port, "alice", "wrong", 0);
		addServer("策略", port, "bob", "abc", 0);
		addServer("无桌面", start(desk), "carol", "Passw0rd!", 0);
		addServer("无服务", free, "alice", "Passw0rd!", 0);
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions thrown on any thread, so a background crash during the failures
		// fails the test instead of going unnoticed.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			// Toasts are in row order; each connect must end in its own message.
			String[] toasts = { "用户名密码错误", "不符合密码策略", "无可用的桌面", "连接服务器失败" };
			for (int row = 0; row < 4; row++) {
				connect(row);
				final String want = toasts[row];
				// The lambda yields a Boolean, so await keeps polling while it is false.
				await(() -> want.equals(ShadowToast.getTextOfLatestToast()));
			}
			// Leaves time for late background throws before the old handler is restored.
			Thread.sleep(300);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		// An empty list means no thread crashed.
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	/** 连上应用代理, 在应用列表里点第 2 个应用 */
	private Intent openApp(AppListActivity[] list) throws Exception {
		// filePort set here is what the client later receives as the port extra in the session
		// intent.
		RapAgentServer apps = new RapAgentServer(null);
		apps.filePort = filePort;
		alice(apps).app("11", "记事本", null, "notepad.exe").app("12", "画图", null, "C:\\Windows\\mspaint.exe");
		addServer("应用", start(apps), "alice", "Passw0rd!", 0);
		// The AppListActivity is handed back to the caller through the array, since the method
		// returns the session intent.
		list[0] = Robolectric.buildActivity(AppListActivity.class, started(connect(0))).setup().get();
		// Row 1 is the second app, whose shell path is a full Windows path.
		tap(list[0].getListView(), 1);
		return started(list[0]);
	}

	@Test
	public void appRowOpensTheSessionWithItsLogin() throws Exception {
		Intent i = openApp(new AppListActivity[1]);
		// Values this test never sets (3389, CORP, S1, U1000 and the GWT prefix on the login name)
		// come from the agent's reply. ip and hostname are the row's host.
		assertEquals(SessionActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("127.0.0.1", i.getStringExtra("hostname"));
		assertEquals("3389", i.getStringExtra("GWTport"));
		assertEquals("GWTalice", i.getStringExtra("loginusename"));
		assertEquals("S3ss!on", i.getStringExtra("pwd"));
		assertEquals("CORP", i.getStringExtra("domain"));
		assertEquals("C:\\Windows\\mspaint.exe", i.getStringExtra("ShellPath"));
		assertEquals("S1", i.getStringExtra("sessionid"));
		assertEquals("12", i.getStringExtra("appid"));
		assertEquals("127.0.0.1", i.getStringExtra("ip"));
		assertEquals(9300, i.getIntExtra("port", 0));
		assertEquals("U1000", i.getStringExtra("userId"));
	}

	@Test
	public void sessionShowsItsTargetAndItsMenuOpensFilesOrDisconnects() throws Exception {
		// The share folders exist before the SPFS stub starts, so the root listing shows two
		// shares.
		File root = tmp.newFolder("spfs");
		new File(root, "公共").mkdirs();
		new File(root, "我的").mkdirs();
		SpfsServer spfs = new SpfsServer(root, "我的");
		// Set before openApp, so the app agent reports the SPFS stub's port and the file screens
		// reach it.
		filePort = spfs.getPort();
		Intent i = openApp(new AppListActivity[1]);
		SessionActivity session = Robolectric.buildActivity(SessionActivity.class, i).setup().get();
		// The session title is host:port built from the intent.
		assertEquals("127.0.0.1:3389",
				((TextView) session.findViewById(R.id.session_text1)).getText().toString());
		assertTrue(shadowOf(session).clickMenuItem(R.id.sessionfile));
		Intent files = shadowOf(session).getNextStartedActivity();
		assertEquals(FileMainActivity.class.getName(), files.getComponent().getClassName());
		assertEquals("127.0.0.1", files.getStringExtra("ip"));
		assertEquals("U1000", files.getStringExtra("userId"));
		// 文件传输 -> 服务器文件 列出 SPFS 替身的共享
		FileMainActivity menu = Robolectric.buildActivity(FileMainActivity.class, files).setup().get();
		// Row 1 of the file menu opens server files.
		tap(menu.listView, 1);
		final FileServerMainActivity fs = Robolectric.buildActivity(FileServerMainActivity.class, started(menu))
				.setup().get();
		// Two share folders in the root give two rows once the listing reply arrives.
		await(() -> fs.listView.getAdapter().getCount() == 2);
		// The rest of the test needs no file server.
		spfs.close();
		Menu options = new RoboMenu(session);
		// Builds the options menu on a RoboMenu so item titles can be read.
		session.onCreateOptionsMenu(options);
		assertEquals("性能设置", options.findItem(R.id.appSettings).getTitle().toString());
		assertTrue(shadowOf(session).clickMenuItem(R.id.appSettings));
		assertEquals(SetActivity.class.getName(),
				shadowOf(session).getNextStartedActivity().getComponent().getClassName());
		// Disconnect finishes the session activity.
		shadowOf(session).clickMenuItem(R.id.session_disconnect);
		assertTrue(session.isFinishing());
	}

	@Test
	public void folderRowListsItsAppsAndOpensOne() throws Exception {
		RapAgentServer apps = new RapAgentServer(null);
		RapAgentServer.User u = alice(apps);
		// Ten plain apps fill list rows 0 to 9. The app with a folder name then appears as a
		// folder row at position 10.
		for (int n = 0; n < 10; n++) {
			u.app("1" + n, "应用" + n, null, "app" + n + ".exe");
		}
		u.app("21", "文档", "办公", "winword.exe");
		addServer("应用", start(apps), "alice", "Passw0rd!", 0);
		AppListActivity list = Robolectric.buildActivity(AppListActivity.class, started(connect(0))).setup().get();
		tap(list.getListView(), 10);
		Intent i = started(list);
		assertEquals(folderapplist.class.getName(), i.getComponent().getClassName());
		folderapplist folder = Robolectric.buildActivity(folderapplist.class, i).setup().get();
		ListView lv = folder.getListView();
		// The folder screen lists only the app in that folder.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("文档", ((TextView) lv.getAdapter().getView(0, null, lv)
				.findViewById(R.id.ALAppName)).getText().toString());
		tap(lv, 0);
		i = started(folder);
		assertEquals(SessionActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("21", i.getStringExtra("appid"));
		assertEquals("GWTalice", i.getStringExtra("loginusename"));
	}

	/**
	 * Reads one pixel of the first laid-out row's icon. The tests compare it with 0xFF22AA44 for a
	 * desktop shown on and 0xFF888888 for shown off.
	 */
	private static int iconColour(ListView lv) {
		ImageView icon = (ImageView) lv.getChildAt(0).findViewById(R.id.Icon);
		return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(4, 4);
	}

	@Test
	public void desktopRestartIsPolledUntilTheListShowsItOnAgain() throws Exception {
		final RapAgentServer desk = new RapAgentServer("Desktop");
		alice(desk).desktop("7", "开发桌面", 2);
		addServer("桌面", start(desk), "alice", "Passw0rd!", 0);
		AppListActivity list = Robolectric.buildActivity(AppListActivity.class, started(connect(0))).setup().get();
		final ListView lv = list.getListView();
		assertEquals(0xFF22AA44, iconColour(lv));
		// Selects the row first, then opens its settings popup from the row's button.
		tap(lv, 0);
		lv.getChildAt(0).findViewById(R.id.BtnSet).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Runs the pending layout so the popup's sizes and positions can be read.
		ShadowLooper.idleMainLooper();
		// 50 像素高的弹窗里三个按钮的字都看得见
		View content = popup.getContentView();
		assertEquals(50, content.getHeight());
		// Each button's label is its container's second child. The container must fit inside the
		// 50 pixel popup, and the label must fit inside the container with a non-zero size.
		for (int id : new int[] { R.id.Btnpowerup, R.id.Btnstartup, R.id.Btnpoweroff }) {
			ViewGroup item = (ViewGroup) content.findViewById(id).getParent();
			View word = item.getChildAt(1);
			assertTrue(item.getTop() >= 0 && item.getBottom() <= 50 && word.getTop() >= 0
					&& word.getBottom() <= item.getHeight() && word.getWidth() > 0 && word.getHeight() > 0);
		}
		// Restart: the polled icon must turn off first and then on again, so the list keeps
		// polling after the request.
		content.findViewById(R.id.Btnstartup).performClick();
		// 先看到关机, 再看到开机
		await(() -> iconColour(lv) == 0xFF888888);
		await(() -> iconColour(lv) == 0xFF22AA44);
		// The power request carries the URL-encoded password (! as %21), desktop 7 and Operation=3
		// for the restart button.
		assertTrue(desk.requests.toString().contains("CMD=PowerOperate&Language=ZH-CN&User=alice&PWD=Passw0rd%21"
				+ "&Domain=&Auth_Flag=&AuthType=0&SvrId="));
		assertTrue(desk.requests.toString().contains("&DesktopId=7&Operation=3"));
	}

	@Test
	public void connectToAServerThatIsNoAgentEndsInTheFailureToast() throws Exception {
		// 每个请求都得到 404 的服务器, 和 config.txt 里没有 VirtulType 的服务器
		MessageServer web = new MessageServer();
		// Answers every path with a body that has an AgentPage and nothing else.
		HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bare.createContext("/", ex -> {
			byte[] b = "[info]\r\nAgentPage=RAPAgent.xgi\r\n".getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		bare.start();
		addServer("网站", Integer.parseInt(web.address().replaceAll(".*:", "")), "alice", "Passw0rd!", 0);
		addServer("无类型", bare.getAddress().getPort(), "alice", "Passw0rd!", 0);
		try {
			for (int row = 0; row < 2; row++) {
				connect(row);
				final int n = row + 1;
				// Matching the toast count as well as the text keeps row 0's toast from satisfying
				// row 1.
				await(() -> ShadowToast.shownToastCount() == n
						&& "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
			}
		} finally {
			// Stopped in finally because these servers are not in the agents list.
			web.stop();
			bare.stop(0);
		}
	}

	/**
	 * Like Runnable, but may throw checked exceptions, so noCrash bodies can sleep and wait.
	 */
	interface Step {
		void run() throws Exception;
	}

	/** 跑 steps, 后台线程里没有未捕获的异常 */
	private static void noCrash(Step steps) throws Exception {
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions thrown on any thread while the steps run.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			steps.run();
			// Leaves time for late background throws before the old handler is restored.
			Thread.sleep(300);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	@Test
	public void powerRequestsThatFailEndInOperationFailed() throws Exception {
		final RapAgentServer desk = new RapAgentServer("Desktop");
		alice(desk).desktop("7", "开发桌面", 2);
		addServer("桌面", start(desk), "alice", "Passw0rd!", 0);
		AppListActivity list = Robolectric.buildActivity(AppListActivity.class, started(connect(0))).setup().get();
		tap(list.getListView(), 0);
		list.getListView().getChildAt(0).findViewById(R.id.BtnSet).performClick();
		final View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		noCrash(() -> {
			// 重启请求成功, 之后代理停了: 轮询失败
			content.findViewById(R.id.Btnstartup).performClick();
			// The agent is stopped only after the power request reached it, so the failure happens
			// in the polling that follows.
			await(() -> desk.requests.toString().contains("CMD=PowerOperate"));
			desk.stop();
			await(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
			// 关机请求本身失败
			final int shown = ShadowToast.shownToastCount();
			content.findViewById(R.id.Btnpoweroff).performClick();
			await(() -> ShadowToast.shownToastCount() == shown + 2
					&& "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		});
	}

	@Test
	public void appRowFailuresOpenNoSessionAndLeaveTheListTappable() throws Exception {
		final RapAgentServer apps = new RapAgentServer(null);
		alice(apps).app("11", "记事本", null, "notepad.exe");
		addServer("应用", start(apps), "alice", "Passw0rd!", 0);
		final AppListActivity list = Robolectric.buildActivity(AppListActivity.class, started(connect(0))).setup()
				.get();
		noCrash(() -> {
			// 列出应用后服务器上改了密码: 代理拒绝
			apps.addUser("alice", "Neu3s!", "x").app("11", "记事本", null, "notepad.exe");
			tap(list.getListView(), 0);
			await(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
			// With the agent stopped, the tap ends in the "do nothing" toast.
			apps.stop();
			tap(list.getListView(), 0);
			await(() -> "do nothing".equals(ShadowToast.getTextOfLatestToast()));
		});
		// Neither failure started an activity.
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void folderRowFailuresOpenNoSession() throws Exception {
		final RapAgentServer apps = new RapAgentServer(null);
		alice(apps).app("11", "记事本", null, "notepad.exe").app("21", "文档", "办公", "winword.exe");
		addServer("应用", start(apps), "alice", "Passw0rd!", 0);
		AppListActivity list = Robolectric.buildActivity(AppListActivity.class, started(connect(0))).setup().get();
		// Row 1 is the folder row, after plain app 11.
		tap(list.getListView(), 1);
		final folderapplist folder = Robolectric.buildActivity(folderapplist.class, started(list)).setup().get();
		noCrash(() -> {
			// The folder app is re-added under the new password, so its request is rejected on the
			// password.
			apps.addUser("alice", "Neu3s!", "x").app("21", "文档", "办公", "winword.exe");
			tap(folder.getListView(), 0);
			await(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
			apps.stop();
			tap(folder.getListView(), 0);
			await(() -> "do nothing".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertEquals(null, shadowOf(folder).getNextStartedActivity());
	}

	@Test
	public void desktopPasswordWithAnAmpersandReachesPowerAndFolderApps() throws Exception {
		// 密码里有 & 和 #: 登录, 电源和文件夹里的应用都照样认出它
		RapAgentServer desk = new RapAgentServer("Desktop");
		// The password holds & and #, which have meaning in URLs. The login, the power request and
		// the folder app list must each carry it intact.
		desk.addUser("alice", "Pass&w0#rd", "x").desktop("7", "开发桌面", 2).app("21", "文档", "办公", "winword.exe");
		addServer("桌面", start(desk), "alice", "Pass&w0#rd", 0);
		AppListActivity list = Robolectric.buildActivity(AppListActivity.class, started(connect(0))).setup().get();
		final ListView lv = list.getListView();
		tap(lv, 0);
		lv.getChildAt(0).findViewById(R.id.BtnSet).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.Btnstartup).performClick();
		// The icon turning off shows the power request was accepted with this password.
		await(() -> iconColour(lv) == 0xFF888888);
		// 桌面模式下点文件夹行, 再点它的连接按钮
		tap(lv, 1);
		lv.getChildAt(1).findViewById(R.id.BtnConnect).performClick();
		folderapplist folder = Robolectric.buildActivity(folderapplist.class, started(list)).setup().get();
		tap(folder.getListView(), 0);
		// appid 21 shows the folder's app request also carried the password intact.
		assertEquals("21", started(folder).getStringExtra("appid"));
	}
}
