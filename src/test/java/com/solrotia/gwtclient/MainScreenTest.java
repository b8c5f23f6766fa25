package com.solrotia.gwtclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotia.gwtclient.GwtClient.AboutActivity;
import com.solrotia.gwtclient.GwtClient.EditActivity;
import com.solrotia.gwtclient.GwtClient.MainActivity;
import com.solrotia.gwtclient.presentation.helpview;
import com.solrotia.gwtclient.util.PreferanceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void pointAtNoMessageServer() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("share", Context.MODE_PRIVATE).edit()
				.putString(PreferanceUtil.MESSAGE_SERVER, "http://127.0.0.1:9").commit();
	}

	@Test
	public void mainActivityHasFourTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowTabHost tabs = shadowOf(main.getTabHost());
		assertEquals(EditActivity.class.getName(),
				shadowOf(tabs.getSpecByTag("集群")).getContentAsIntent().getComponent().getClassName());
		assertEquals(R.id.tab2, shadowOf(tabs.getSpecByTag("消息")).getContentViewId());
		assertEquals(helpview.class.getName(),
				shadowOf(tabs.getSpecByTag("帮助")).getContentAsIntent().getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(),
				shadowOf(tabs.getSpecByTag("关于")).getContentAsIntent().getComponent().getClassName());
		assertEquals(0, main.getTabHost().getCurrentTab());
	}

	@Test
	public void serverListAddsTheDemoServerToAnEmptyList() {
		EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
		ListView list = edit.getListView();
		assertEquals(1, list.getAdapter().getCount());
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title);
		assertEquals("演示服务器", title.getText().toString());
	}
}
