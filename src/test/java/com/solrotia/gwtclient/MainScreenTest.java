/*
 * Checks the main tab screen and the server list under Robolectric. Before each test,
 * MESSAGE_SERVER in the "share" preferences is set to a fixed local URL, and no stub server is
 * started in these tests. The first test inspects the TabHost specs by tag: one tab launches
 * EditActivity, one shows a view from the layout, and help and about are opened from their own
 * intents to check that they show text. The second test shows that an empty server list gets one
 * demo entry.
 */
package com.solrotia.gwtclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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
	public void mainActivityHasFourTabsAndHelpAndAboutOpen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowTabHost tabs = shadowOf(main.getTabHost());
		assertEquals(EditActivity.class.getName(),
				shadowOf(tabs.getSpecByTag("集群")).getContentAsIntent().getComponent().getClassName());
		// The message tab uses a content view id rather than an intent, so its spec is compared by
		// id. The first tab, index 0, is selected at start.
		assertEquals(R.id.tab2, shadowOf(tabs.getSpecByTag("消息")).getContentViewId());
		assertEquals(0, main.getTabHost().getCurrentTab());
		// 帮助和关于两个标签页按各自的 Intent 打开
		Intent help = shadowOf(tabs.getSpecByTag("帮助")).getContentAsIntent();
		assertEquals(helpview.class.getName(), help.getComponent().getClassName());
		// The help activity is built from the tab's own intent, and its text must contain "新建".
		TextView helpText = (TextView) Robolectric.buildActivity(helpview.class, help).setup().get()
				.findViewById(R.id.help);
		assertTrue(helpText.getText().toString().contains("新建"));
		Intent about = shadowOf(tabs.getSpecByTag("关于")).getContentAsIntent();
		TextView aboutText = (TextView) Robolectric.buildActivity(AboutActivity.class, about).setup().get()
				.findViewById(R.id.about);
		assertTrue(aboutText.getText().length() > 0);
	}

	@Test
	public void serverListAddsTheDemoServerToAnEmptyList() {
		EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
		ListView list = edit.getListView();
		// With no stored servers, EditActivity lists exactly one row, and that row is titled as
		// the demo server.
		assertEquals(1, list.getAdapter().getCount());
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title);
		assertEquals("演示服务器", title.getText().toString());
	}
}
