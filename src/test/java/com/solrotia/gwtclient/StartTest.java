/*
 * Checks start-up: the splash screen's timed hand-off to MainActivity, and which activities, with
 * which labels, the package offers to the launcher.
 */
package com.solrotia.gwtclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotia.gwtclient.GwtClient.EditActivity;
import com.solrotia.gwtclient.GwtClient.MainActivity;
import com.solrotia.gwtclient.GwtClient.splash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensMainActivityAfterThreeSeconds() {
		Activity splashActivity = Robolectric.buildActivity(splash.class).setup().get();
		// After 2.9 s the timer has not fired, and 0.2 s more (3.1 s in all) fires it, so the
		// delay lies above 2.9 s and at most 3.1 s.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertEquals(null, shadowOf(splashActivity).getNextStartedActivity());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splashActivity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splashActivity.isFinishing());
	}

	@Test
	public void launcherHasSplashAndTheOneServerLoginAndItsSettings() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<String> entries = new ArrayList<String>();
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			// Keeps only the simple class name after the last dot, followed by the label, giving
			// entries such as "splash GwtClient".
			entries.add(r.activityInfo.name.substring(r.activityInfo.name.lastIndexOf('.') + 1) + " "
					+ r.loadLabel(app.getPackageManager()));
		}
		// queryIntentActivities gives no order the test can rely on, so the entries are sorted
		// before comparing. Exactly three launcher entries are expected.
		Collections.sort(entries);
		assertEquals(Arrays.asList("LoginActivity 服务器登录", "setlogin 登录设置", "splash GwtClient"), entries);
	}
}
