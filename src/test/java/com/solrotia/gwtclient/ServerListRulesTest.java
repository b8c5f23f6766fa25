/*
 * Tests the server list kept in the "cfgFile" SharedPreferences and the adapter that shows
 * HostInfo rows. ServerListClass stores each node under numbered keys such as serverNTitle, with
 * the last number used in "idx". A second instance over the same preferences therefore continues
 * the numbering of the first. The adapter test checks the name binding and when a passed-in row
 * view is reused.
 */
package com.solrotia.gwtclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.solrotia.gwtclient.GwtClient.DataModelClass;
import com.solrotia.gwtclient.GwtClient.ServerListAdapter;
import com.solrotia.gwtclient.GwtClient.ServerListClass;
import com.solrotia.gwtclient.dao.HostInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerListRulesTest {

	@Test
	public void serverNodesAreAppendedReadUpdatedAndDeletedInPreferences() {
		SharedPreferences sp = RuntimeEnvironment.getApplication()
				.getSharedPreferences("cfgFile", Context.MODE_PRIVATE);
		ServerListClass list = new ServerListClass(sp);
		list.AppendNode(new String[] { "甲 ", "1.1.1.1", "u1", "p1", "80" });
		list.AppendNode(new String[] { "乙", "2.2.2.2", "u2", "p2", "81" });
		list.AppendNode(new String[] { "丙", "3.3.3.3", "u3", "p3", "82" });
		// The three appends take numbers 1, 2 and 3, so deleting "乙" removes the keys of number 2
		// and leaves a gap.
		list.DeleteNode("乙");
		// 存储的标题去空格后匹配, 只改其余四项
		list.UpdateNode(new String[] { "甲", "9.9.9.9", "u9", "p9", "89" });

		// 新对象从 idx 继续编号, 删掉的序号不再使用
		ServerListClass again = new ServerListClass(sp);
		again.AppendNode(new String[] { "丁", "4.4.4.4", "u4", "p4", "83" });
		// idx reaches 4 after three appends, a delete and one more append, while only three nodes
		// are live, so new numbers come from the stored counter and not from the node count.
		assertEquals(4, sp.getInt("idx", 0));
		assertFalse(sp.contains("server2Title"));
		assertEquals("丁", sp.getString("server4Title", ""));

		DataModelClass[] nodes = again.ReadNodes();
		// ReadNodes skips the deleted number and returns the surviving nodes in number order: 1,
		// 3, 4.
		assertEquals(3, nodes.length);
		// The stored title keeps its trailing space: UpdateNode matched it after trimming but
		// wrote only the other four fields.
		assertEquals("甲 ", nodes[0].FSTitle);
		assertEquals("9.9.9.9", nodes[0].FSIP);
		assertEquals("u9", nodes[0].FSUsername);
		assertEquals("p9", nodes[0].FSPwd);
		assertEquals("89", nodes[0].FSPort);
		assertEquals("丙", nodes[1].FSTitle);
		assertEquals("丁", nodes[2].FSTitle);
	}

	@Test
	public void adapterShowsEachNameAndReusesOnlyTheSameItemsRow() {
		HostInfo a = new HostInfo(1, "甲", "1.1.1.1", "u", "p", "80", "", 0, 0, 16, "US", 0, 0, 0, 0);
		HostInfo b = new HostInfo(2, "乙", "2.2.2.2", "u", "p", "80", "", 0, 0, 16, "US", 0, 0, 0, 0);
		ServerListAdapter adapter = new ServerListAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(a, b));
		View row = adapter.getView(0, null, null);
		assertEquals("甲", ((TextView) row.findViewById(R.id.serverlist_item_name)).getText().toString());
		// A row passed back for the position it was built for is returned as is. The same row
		// handed to position 1 gives a different view that holds the second name.
		assertSame(row, adapter.getView(0, row, null));
		View other = adapter.getView(1, row, null);
		assertNotSame(row, other);
		assertEquals("乙", ((TextView) other.findViewById(R.id.serverlist_item_name)).getText().toString());
	}
}
