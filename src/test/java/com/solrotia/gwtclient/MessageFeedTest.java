/*
 * Tests the message tab of MainActivity against a MessageServer stub whose address is stored in
 * the "share" preferences before each test. The stub starts with two messages that exist before
 * the app's first run. start() builds MainActivity, waits for its getxml request and switches to
 * tab 1. pull() fakes a drag on MyListView to trigger a refresh. Helpers read the visible rows by
 * their title view, find or click a row by title, and search a tab indicator for a BadgeView.
 */
package com.solrotia.gwtclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.solrotia.gwtclient.GwtClient.BadgeView;
import com.solrotia.gwtclient.GwtClient.MainActivity;
import com.solrotia.gwtclient.GwtClient.messageweb;
import com.solrotia.gwtclient.stubs.MessageServer;
import com.solrotia.gwtclient.util.PreferanceUtil;
import com.solrotia.gwtclient.utils.MyListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageFeedTest {
	/**
	 * A new server is created for every test and stopped after it, so request indexes start at 0
	 * in each test.
	 */
	private MessageServer server;

	@Before
	public void startServer() throws Exception {
		server = new MessageServer();
		// These two messages exist before the first start. The client is expected to ask for the
		// max id and then fetch only newer messages, so neither of them is shown.
		server.add("安装前一", "旧消息", "");
		server.add("安装前二", "旧消息", "");
		RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).edit()
				.putString(PreferanceUtil.MESSAGE_SERVER, server.address()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times with 50 ms between polls, about ten seconds in all. Each round
		// idles the main looper so that callbacks posted by worker threads run. The final assert
		// fails the test if the condition never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** 启动 MainActivity,等它向服务器取完消息,切到消息页 */
	private MainActivity start() throws InterruptedException {
		// Only requests made after this point count, so a second start() in the same test waits
		// for its own getxml and not an earlier one.
		int before = server.requests.size();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> {
			synchronized (server.requests) { // 服务器线程同时在添加请求
				return server.requests.subList(before, server.requests.size()).stream()
						.anyMatch(r -> r.contains("cmd=getxml"));
			}
		});
		// The empty block only acquires and releases the activity's monitor, so any code
		// synchronized on it finishes before the tab switch.
		synchronized (main) { // writeServerXml 写完 aaa.xml
		}
		main.getTabHost().setCurrentTab(1);
		ShadowLooper.idleMainLooper();
		return main;
	}

	private static MyListView list(MainActivity main) {
		return (MyListView) main.findViewById(R.id.tablistview);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// One event is built at the current uptime with no meta state, then recycled after
		// dispatch.
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** 下拉列表并等刷新结束 */
	private static void pull(MyListView list) throws InterruptedException {
		// The touch starts near the top and moves down in 50-pixel steps to 400, a 395-pixel drag
		// that is long enough for the header to switch to refreshing on release.
		touch(list, MotionEvent.ACTION_DOWN, 100, 5);
		for (int y = 50; y <= 400; y += 50)
			touch(list, MotionEvent.ACTION_MOVE, 100, y);
		touch(list, MotionEvent.ACTION_UP, 100, 400);
		TextView hint = (TextView) list.findViewById(R.id.mylistview_header_hint);
		assertEquals("正在刷新...", hint.getText().toString());
		// The hint returning to its idle text marks the end of the refresh.
		waitFor(() -> hint.getText().toString().equals("下拉刷新"));
	}

	/** 列表上显示的标题,从上到下 */
	private static List<String> titles(MyListView list) {
		ShadowLooper.idleMainLooper();
		List<String> titles = new ArrayList<String>();
		// Only children that hold a message title view are listed, so header rows are skipped.
		// Rows scrolled off screen are not children and do not appear.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.messagetitle);
			if (t != null)
				titles.add(t.getText().toString());
		}
		return titles;
	}

	private static View row(MyListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.messagetitle);
			if (t != null && t.getText().toString().equals(title))
				return list.getChildAt(i);
		}
		throw new AssertionError("no row " + title);
	}

	private static void tap(MyListView list, String title) {
		View row = row(list, title);
		int position = list.getPositionForView(row);
		// The row's adapter position and id are passed so that the list's item click listener runs
		// as it would for a tap.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/**
	 * Depth-first search that returns the first BadgeView found, or null if the tree holds none.
	 */
	private static BadgeView badge(View v) {
		if (v instanceof BadgeView)
			return (BadgeView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				BadgeView b = badge(((ViewGroup) v).getChildAt(i));
				if (b != null)
					return b;
			}
		return null;
	}

	/** 启动后再有两条新消息,下拉取到 */
	private MainActivity startAndGetTwo() throws InterruptedException {
		MainActivity main = start();
		// The first new message has a URL on the stub and the second has none, which the tap tests
		// rely on.
		server.add("新消息三", "内容三", server.address() + "/news/3");
		server.add("新消息四", "内容四", "");
		pull(list(main));
		return main;
	}

	@Test
	public void firstStartAsksMaxIdThenOnlyNewerMessages() throws Exception {
		MainActivity main = start();
		assertTrue(server.requests.get(0).contains("cmd=maxid"));
		// Index 0 and index 1 are this test's first two requests. MID=2 matches the two messages
		// added before startup.
		assertTrue(server.requests.get(1).contains("cmd=getxml&MID=2&Platform=Android"));
		assertTrue(!main.readFileData("aaa.xml").contains("<element>"));
		assertEquals(new ArrayList<String>(), titles(list(main)));
	}

	@Test
	public void pullDownAddsNewMessagesNewestFirstAndKeepsThem() throws Exception {
		MainActivity main = startAndGetTwo();
		assertEquals(List.of("新消息四", "新消息三"), titles(list(main)));
		// get() returns the stored messages, two after one pull.
		assertEquals(2, main.get().size());
		pull(list(main)); // 没有新消息也结束
		// The second pull asks from MID=4, the newest id now held, and adds nothing.
		assertTrue(server.requests.get(server.requests.size() - 1).contains("MID=4"));
		assertEquals(List.of("新消息四", "新消息三"), titles(list(main)));
	}

	@Test
	public void openingAMessageHidesTheBadgeAndStoresZero() throws Exception {
		MainActivity main = startAndGetTwo();
		// A clearbadge count of 2 is stored through put, and the activity is then restarted so the
		// new one shows that count on the message tab's badge.
		HashMap<String, String> count = new HashMap<String, String>();
		count.put("clearbadge", "2");
		main.put(count);
		main = start();
		BadgeView badge = badge(shadowOf(shadowOf(main.getTabHost()).getSpecByTag("消息")).getIndicatorAsView());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		tap(list(main), "新消息四");
		// Opening a message hides the badge and writes "0" back to the stored count.
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals("0", main.getbadge().get("clearbadge"));
	}

	@Test
	public void tappingAMessageWithUrlOpensIt() throws Exception {
		MainActivity main = startAndGetTwo();
		tap(list(main), "新消息四");
		// The message without a URL starts no activity. The one with a URL starts messageweb,
		// whose first content child is a WebView that loads that URL.
		assertNull(shadowOf(main).getNextStartedActivity());
		tap(list(main), "新消息三");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(messageweb.class.getName(), intent.getComponent().getClassName());
		messageweb web = Robolectric.buildActivity(messageweb.class, intent).setup().get();
		assertEquals(server.address() + "/news/3",
				shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0))
						.getLastLoadedUrl());
	}

	@Test
	public void shortPullOnAMessageNeitherRefreshesNorOpensIt() throws Exception {
		MainActivity main = startAndGetTwo();
		MyListView list = list(main);
		int asked = server.requests.size();
		View row = row(list, "新消息三"); // 有网址的消息
		// The touch starts at the row's vertical middle and drags only 50 pixels. After a second
		// of looper time, the header is idle, no request was sent and no activity was started.
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 100, y);
		touch(list, MotionEvent.ACTION_MOVE, 100, y + 50);
		touch(list, MotionEvent.ACTION_UP, 100, y + 50);
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("下拉刷新", ((TextView) list.findViewById(R.id.mylistview_header_hint)).getText().toString());
		assertEquals(asked, server.requests.size());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void rightSwipeShowsDeleteAndDeletingSurvivesRestart() throws Exception {
		MainActivity main = startAndGetTwo();
		MyListView list = list(main);
		View row = row(list, "新消息三");
		float y = row.getTop() + row.getHeight() / 2f;
		// A move right from x 10 to 300 at the row's height is a swipe, and it shows the delete
		// label only on that row.
		touch(list, MotionEvent.ACTION_DOWN, 10, y);
		touch(list, MotionEvent.ACTION_MOVE, 150, y);
		touch(list, MotionEvent.ACTION_UP, 300, y);
		ShadowLooper.idleMainLooper();
		TextView label = (TextView) row(list, "新消息三").findViewById(R.id.tv_row_listview_age);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("删除", label.getText().toString());
		assertEquals(View.GONE, row(list, "新消息四").findViewById(R.id.tv_row_listview_age).getVisibility());
		// Tapping the label removes the message, and a fresh start() shows that it stays removed.
		label.performClick();
		assertEquals(List.of("新消息四"), titles(list));
		assertEquals(List.of("新消息四"), titles(list(start())));
	}

	/** 十条新消息(最旧的一条是 title, content),下拉取到,滚到最旧的一条 */
	private MyListView startAndGetTen(String title, String content) throws Exception {
		MainActivity main = start();
		server.add(title, content, "");
		// The given message plus nine more arrive in one pull. The given one is the oldest, so
		// after scrolling it is the last row.
		for (int i = 2; i <= 10; i++)
			server.add("消息" + i, "内容", "");
		MyListView list = list(main);
		pull(list);
		assertEquals(10, main.get().size());
		toBottom(list);
		return list;
	}

	/** 一点点滚到底,移出去的行换给移进来的消息 */
	private static void toBottom(MyListView list) {
		// Fifteen scrolls of 100 pixels move the list step by step, so rows that leave the screen
		// are rebound to the incoming messages.
		for (int i = 0; i < 15; i++)
			list.scrollListBy(100);
		ShadowLooper.idleMainLooper();
	}

	/** 没有内容的消息: 刷新照样结束,同一批都存下;它那行是换来的旧行,也不留别条的字 */
	@Test
	public void aMessageWithoutContentEndsTheRefreshAndItsRowShowsNoOtherText() throws Exception {
		List<String> shown = titles(startAndGetTen("空消息", ""));
		// The oldest row must show an empty title, not text left over from the message its reused
		// row showed before.
		assertEquals("", shown.get(shown.size() - 1));
	}

	/** 右滑出删除后点一下取消: 滚开再滚回来,滑过的那条不再显示删除 */
	@Test
	public void tapAfterASwipeHidesDeleteOnTheSwipedRow() throws Exception {
		MyListView list = startAndGetTen("消息1", "内容");
		// 20 pixels below the row's top keeps the touch inside that row.
		float y = row(list, "消息1").getTop() + 20;
		touch(list, MotionEvent.ACTION_DOWN, 10, y);
		touch(list, MotionEvent.ACTION_MOVE, 150, y);
		touch(list, MotionEvent.ACTION_UP, 300, y);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, row(list, "消息1").findViewById(R.id.tv_row_listview_age).getVisibility());
		tap(list, "消息1");
		ShadowLooper.idleMainLooper();
		// Scrolling again after the cancelling tap must leave the delete label hidden on the
		// swiped row.
		toBottom(list);
		assertEquals(View.GONE, row(list, "消息1").findViewById(R.id.tv_row_listview_age).getVisibility());
	}
}
