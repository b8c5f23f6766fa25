/*
 * Starts the app the way a launcher would, under Robolectric. A MessageServer stub holding one
 * message is written into the "share" preferences, and the manifest's LAUNCHER activities are
 * queried. The one whose class name ends with the launch system property (default splash) is built
 * and set up. After the main looper is advanced by three seconds, each activity the current one
 * starts is built in turn with its own intent, so a chain such as splash then login runs to its
 * end.
 */
package com.solrotia.gwtclient;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.solrotia.gwtclient.stubs.MessageServer;
import com.solrotia.gwtclient.util.PreferanceUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * 启动应用: 像 Android 的启动器那样按清单找到 LAUNCHER 活动并创建它, 然后让它继续运行.
 * mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false [-Dlaunch=LoginActivity|setlogin]
 * 不给 launch 时启动 splash.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// 消息服务器用本机上的替身
		MessageServer messages = new MessageServer();
		messages.add("欢迎", "欢迎使用 GwtClient", "");
		// The preference is written before any activity is built, so code that reads
		// MESSAGE_SERVER at startup gets the stub's address.
		app.getSharedPreferences("share", 0).edit()
				.putString(PreferanceUtil.MESSAGE_SERVER, messages.address()).commit();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// The leading dot makes the property match a whole simple class name, e.g. "LoginActivity"
		// matches a name ending in ".LoginActivity".
		String wanted = "." + System.getProperty("launch", "splash");
		ResolveInfo launcher = null;
		// If several entries match, the last one in the query result is kept.
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(intent, 0)) {
			if (r.activityInfo.name.endsWith(wanted)) {
				launcher = r;
			}
		}
		assertNotNull("no launcher entry " + wanted, launcher);
		intent.setClassName(app, launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
		System.out.println("started " + activity.getClass().getName());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Each newly started activity replaces the previous one, and the loop ends once the newest
		// activity has started nothing.
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;) {
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			System.out.println("started " + activity.getClass().getName());
			ShadowLooper.idleMainLooper();
		}
	}
}
