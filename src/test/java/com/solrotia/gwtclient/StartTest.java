package com.solrotia.gwtclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotia.gwtclient.GwtClient.EditActivity;
import com.solrotia.gwtclient.GwtClient.MainActivity;
import com.solrotia.gwtclient.GwtClient.splash;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensMainActivityAfterThreeSeconds() {
		Activity splashActivity = Robolectric.buildActivity(splash.class).setup().get();
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertEquals(null, shadowOf(splashActivity).getNextStartedActivity());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splashActivity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splashActivity.isFinishing());
	}
}
