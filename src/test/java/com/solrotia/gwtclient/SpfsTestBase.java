/*
 * Shared setup for the file-transfer tests. Before each test it fills a temporary folder with
 * three top-level folders (公共 with files and subfolders, an empty 我的, and 只读 with one file) and
 * hands that folder to SpfsServer. After each test it closes the server. Subclasses start screens
 * from FileMainActivity with the extras from sessionIntent through openFromMenu, and run
 * operations through MainTopRightDialog with pickOperation. waitFor polls for asynchronous results
 * while keeping the main looper running.
 */
package com.solrotia.gwtclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotia.gwtclient.GwtClient.FileMainActivity;
import com.solrotia.gwtclient.stubs.SpfsServer;
import com.solrotia.gwtclient.utils.MainTopRightDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** 文件传输测试的共用部分: 服务器目录 公共 (docs, empty, a.txt), 我的 (私有, 空), 只读 */
public abstract class SpfsTestBase {
	/**
	 * 3000 copies of "hello " make an 18,000-character ASCII text, which is also 18,000 bytes in
	 * UTF-8.
	 */
	static final String BIG = new String(new char[3000]).replace("\0", "hello ");
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected File root;
	protected SpfsServer server;

	@Before
	public void startServer() throws Exception {
		// Marks external storage as mounted, so code under test that checks the storage state sees
		// it as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = tmp.newFolder("spfs");
		write(new File(root, "公共/a.txt"), BIG);
		write(new File(root, "公共/docs/b.doc"), "bbb");
		new File(root, "公共/empty").mkdirs();
		new File(root, "我的").mkdirs();
		write(new File(root, "只读/keep.txt"), "keep");
		server = new SpfsServer(root, "我的");
		// Sets an auth value on the 只读 folder only. The other folders keep the server's defaults.
		server.setAuth("只读", 0x8);
	}

	@After
	public void stopServer() throws Exception {
		server.close();
	}

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** 最多等 10 秒, 其间运行主线程消息 */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		// 500 rounds with a 20 ms sleep give the ten-second limit. Each round first runs due
		// main-thread messages, so results posted from background threads reach the UI before the
		// condition is checked.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (cond.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// One last check after the loop lets a condition that became true during the final sleep
		// pass. Otherwise the test fails with "timed out".
		assertTrue("timed out", cond.call());
	}

	/** SessionActivity 交给文件界面的 ip, port, userId */
	Intent sessionIntent() {
		// The port comes from this test's own server, so each test's screens point at the tree
		// built in startServer.
		return new Intent(RuntimeEnvironment.getApplication(), FileMainActivity.class)
				.putExtra("ip", "127.0.0.1").putExtra("port", server.getPort()).putExtra("userId", "u1");
	}

	/** 打开 FileMainActivity, 点第 row 行, 返回它启动的界面 */
	<T extends Activity> T openFromMenu(int row, Class<T> cls) {
		FileMainActivity menu = Robolectric.buildActivity(FileMainActivity.class, sessionIntent()).setup().get();
		ListView list = menu.listView;
		// The row index is also passed as the item id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent next = shadowOf(menu).getNextStartedActivity();
		// The menu must finish itself after starting the chosen screen, and that screen is then
		// built from the same Intent.
		assertTrue(menu.isFinishing());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** 按"操作", 在 MainTopRightDialog 里点 viewId, 把结果交回 */
	static void pickOperation(Activity screen, android.view.View more, int viewId) {
		more.performClick();
		// The operation button must use startActivityForResult. Its request Intent builds the
		// dialog, and the dialog's result code and Intent are handed back with receiveResult,
		// because Robolectric does not pass results between separately built activities by itself.
		Intent req = shadowOf(screen).getNextStartedActivityForResult().intent;
		MainTopRightDialog dialog = Robolectric.buildActivity(MainTopRightDialog.class, req).setup().get();
		// 浮在列表上: 无标题, 透明
		assertTrue(dialog.getWindow().hasFeature(android.view.Window.FEATURE_NO_TITLE));
		assertTrue(dialog.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent })
				.getBoolean(0, false));
		dialog.findViewById(viewId).performClick();
		assertTrue(dialog.isFinishing());
		shadowOf(screen).receiveResult(req, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item must be a Map with a "name" entry. Another item type throws
			// ClassCastException, and a missing name throws NullPointerException.
			names.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("name").toString());
		}
		return names;
	}

	/** 行 row 的视图中 viewId 的文字视图 */
	static TextView rowView(ListView list, int row, int viewId) {
		// Builds a new view for the row instead of reading the ListView's children, so it works
		// without any layout pass.
		return (TextView) list.getAdapter().getView(row, null, list).findViewById(viewId);
	}
}
