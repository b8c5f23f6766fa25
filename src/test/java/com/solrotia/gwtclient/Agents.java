/*
 * Helpers shared by the Robolectric tests: fix the device id, insert server rows through
 * ServerDao, tap ListView rows, open EditActivity and tap a row twice, and poll for results. await
 * runs the main looper in 100 ms slices and returns the first value from the supplier that is
 * neither null nor false. It fails the test after 20 seconds. started uses await to wait for the
 * next activity an Activity starts.
 */
package com.solrotia.gwtclient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.solrotia.gwtclient.GwtClient.EditActivity;
import com.solrotia.gwtclient.db.ServerDao;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** 测试用: 服务器行, 点击列表, 等待后台线程 */
final class Agents {
	private Agents() {
	}

	/**
	 * Writes a fixed ANDROID_ID into secure settings, so code that reads it sees the same value on
	 * every run.
	 */
	static void phone() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	static void addServer(String name, int port, String user, String pwd, int https) {
		ServerDao dao = new ServerDao(RuntimeEnvironment.getApplication());
		dao.open();
		// The host is always loopback and the port is stored as text. The returned row id is used
		// on the next line to set the https flag.
		long id = dao.insertData(name, "127.0.0.1", user, pwd, String.valueOf(port), "", 0, 0, 16, "US", 400, 0, 0, 0);
		// ConnectTest passes https 1 for the row whose requests must go out as "https".
		dao.updateOptions(id, 0, https);
		dao.close();
	}

	/** 像手指一样点列表的一行(先取已排好的行) */
	static void tap(ListView lv, int pos) {
		// getChildAt takes an index among the laid-out children, so the adapter position is
		// shifted by the first visible one. For example, pos 10 with first visible 8 reads child
		// 2.
		View v = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		if (v == null) {
			// A row that is not laid out is built straight from the adapter, with no recycled
			// view.
			v = lv.getAdapter().getView(pos, null, lv);
		}
		lv.performItemClick(v, pos, lv.getAdapter().getItemId(pos));
	}

	/** 服务器列表中选中第 row 行再点一次 */
	static EditActivity connect(int row) {
		EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
		tap(edit.getListView(), row);
		tap(edit.getListView(), row);
		// The activity is returned so callers can wait on the activity it starts next.
		return edit;
	}

	static Intent started(final Activity a) {
		return await(new Supplier<Intent>() {
			public Intent get() {
				return shadowOf(a).getNextStartedActivity();
			}
		});
	}

	static <T> T await(Supplier<T> s) {
		// The 20 second deadline is on the wall clock, not looper time.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Runs main-thread work for 100 ms of looper time, so results that background threads
			// post are delivered before the check.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			T t = s.get();
			// Boolean.FALSE counts as not yet, so a boolean lambda works as a condition. Any other
			// non-null value ends the wait.
			if (t != null && !Boolean.FALSE.equals(t)) {
				return t;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// fail throws, so null is never actually returned.
		fail("timed out");
		return null;
	}
}
