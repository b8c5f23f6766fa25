/*
 * Robolectric tests for the file screens against the SPFS stub that SpfsTestBase provides, through
 * server, root, tmp, BIG and helpers such as openFromMenu, pickOperation, rowView, names and
 * waitFor. Tests open FileMainActivity with sessionIntent and drive the server or client file
 * screen through its operation menu. They then check both the list shown and the files under root
 * or external storage. The shares used are 公共 (a.txt, docs holding b.doc, and an empty folder),
 * 只读, which refuses delete and upload, and 我的, which receives uploads.
 */
package com.solrotia.gwtclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.solrotia.gwtclient.GwtClient.FileCilentMainActivity;
import com.solrotia.gwtclient.GwtClient.FileMainActivity;
import com.solrotia.gwtclient.GwtClient.FileServerMainActivity;
import com.solrotia.gwtclient.GwtClient.PhotoAlbumActivity;
import com.solrotia.gwtclient.db.ServerDao;
import com.solrotia.gwtclient.util.DeskSocket;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest extends SpfsTestBase {

	@Test
	public void menuRowsOpenAlbumServerAndClientFiles() {
		// Rows 0 to 2 open album, server files and client files. Each passes the stub's port and
		// user id u1.
		Class<?>[] targets = { PhotoAlbumActivity.class, FileServerMainActivity.class, FileCilentMainActivity.class };
		for (int row = 0; row < 3; row++) {
			// A fresh menu for each row, so getNextStartedActivity sees only this row's start.
			FileMainActivity menu = Robolectric.buildActivity(FileMainActivity.class, sessionIntent()).setup().get();
			ListView list = menu.listView;
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(targets[row].getName(), next.getComponent().getClassName());
			assertEquals(server.getPort(), next.getIntExtra("port", 0));
			assertEquals("u1", next.getStringExtra("userId"));
		}
	}

	/** 打开服务器文件并进入共享 公共 */
	private FileServerMainActivity openShare(String share) throws Exception {
		final FileServerMainActivity fs = openFromMenu(1, FileServerMainActivity.class);
		// The shares are listed once the listing reply arrives.
		waitFor(() -> fs.listView.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("公共", "只读", "我的"), names(fs.listView));
		int pos = names(fs.listView).indexOf(share);
		// Clicks by position only, with no row view.
		fs.listView.performItemClick(null, pos, pos);
		// Once the share's name is no longer listed, its folder listing has replaced the share
		// list.
		waitFor(() -> !names(fs.listView).contains(share));
		return fs;
	}

	@Test
	public void serverFilesBrowseSharesFoldersAndBack() throws Exception {
		final FileServerMainActivity fs = openShare("公共");
		assertEquals(Arrays.asList("a.txt", "docs", "empty"), names(fs.listView));
		// Position 1 is docs.
		fs.listView.performItemClick(null, 1, 1);
		waitFor(() -> names(fs.listView).equals(Arrays.asList("b.doc")));
		// Back goes up one level at a time: docs to the share, then the share to the share list.
		fs.back.performClick();
		waitFor(() -> names(fs.listView).size() == 3 && names(fs.listView).contains("docs"));
		fs.back.performClick();
		waitFor(() -> names(fs.listView).contains("我的"));
		// 空文件夹
		fs.listView.performItemClick(null, 0, 0);
		waitFor(() -> names(fs.listView).contains("empty"));
		// Position 2 is the empty folder. Opening it only toasts and keeps the current listing.
		fs.listView.performItemClick(null, 2, 2);
		waitFor(() -> "文件夹为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("a.txt", "docs", "empty"), names(fs.listView));
	}

	@Test
	public void downloadSavesRecordsAndOpensClientFiles() throws Exception {
		final FileServerMainActivity fs = openShare("公共");
		// Switches the rows into download mode, which gives each row a download button.
		pickOperation(fs, fs.more, R.id.top_right_download);
		rowView(fs.listView, 0, R.id.file_server_main_item_text_download).performClick();
		// 操作菜单的请求也记在已启动的界面里, 所以等下载完成后界面结束
		waitFor(() -> fs.isFinishing());
		// Text files are saved under realtxt in external storage, with the same bytes as the
		// server copy.
		File saved = new File(Environment.getExternalStorageDirectory(), "realtxt/a.txt");
		assertEquals(BIG, read(saved));
		// The download is also recorded with its name, saved path and user id.
		ServerDao dao = new ServerDao(RuntimeEnvironment.getApplication());
		dao.open();
		Cursor c = dao.fetchAllFileData();
		assertTrue(c.moveToFirst());
		assertEquals("a.txt", c.getString(c.getColumnIndex("name")));
		assertEquals(saved, new File(c.getString(c.getColumnIndex("path"))));
		assertEquals("u1", c.getString(c.getColumnIndex("userId")));
		c.close();
		dao.close();
		// The finished screen started the client file screen, which lists the recorded file.
		Intent next = shadowOf(fs).getNextStartedActivity();
		FileCilentMainActivity client = Robolectric.buildActivity(FileCilentMainActivity.class, next).setup().get();
		assertEquals(Arrays.asList("a.txt"), names(client.listView));
	}

	@Test
	public void deleteOnServerNeedsTheDeleteRight() throws Exception {
		final FileServerMainActivity fs = openShare("公共");
		// Delete mode on 公共 removes a.txt both from the list and from disk.
		pickOperation(fs, fs.more, R.id.top_right_delete);
		rowView(fs.listView, 0, R.id.file_server_main_item_text_delete).performClick();
		waitFor(() -> !names(fs.listView).contains("a.txt"));
		assertFalse(new File(root, "公共/a.txt").exists());

		final FileServerMainActivity ro = openShare("只读");
		pickOperation(ro, ro.more, R.id.top_right_delete);
		rowView(ro.listView, 0, R.id.file_server_main_item_text_delete).performClick();
		// Checked right after the click with no wait; the read-only share's file stays.
		assertEquals("无删除权限", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(root, "只读/keep.txt").exists());
	}

	@Test
	public void newFolderRowIsNamedAndCreatedOnServer() throws Exception {
		final FileServerMainActivity fs = openShare("公共");
		pickOperation(fs, fs.more, R.id.top_right_newdir);
		// New-folder mode appends an editable row after the three entries.
		assertEquals("新建文件夹", names(fs.listView).get(3));
		android.view.View row = fs.listView.getAdapter().getView(3, null, fs.listView);
		((android.widget.EditText) row.findViewById(R.id.file_server_main_item_text_edit)).setText("报告");
		// The rename button sends the typed name as the new folder.
		row.findViewById(R.id.file_server_main_item_text_rename).performClick();
		waitFor(() -> new File(root, "公共/报告").isDirectory() && "报告".equals(names(fs.listView).get(3)));
		// 完成 回到列表
		fs.more.performClick();
		assertEquals("操作", fs.more.getText().toString());
	}

	@Test
	public void clientFilesListDeleteAndUploadToPrivateImg() throws Exception {
		File ext = Environment.getExternalStorageDirectory();
		// Files in realtxt and realimg, each with a matching record for u1; the client screen
		// lists these records in insert order.
		write(new File(ext, "realtxt/x.txt"), "xx");
		write(new File(ext, "realimg/p.jpg"), "jpeg bytes");
		ServerDao dao = new ServerDao(RuntimeEnvironment.getApplication());
		dao.open();
		dao.insertFileData("x.txt", new File(ext, "realtxt/x.txt").getPath(), "u1");
		dao.insertFileData("p.jpg", new File(ext, "realimg/p.jpg").getPath(), "u1");
		dao.close();

		final FileCilentMainActivity client = openFromMenu(2, FileCilentMainActivity.class);
		assertEquals(Arrays.asList("x.txt", "p.jpg"), names(client.listView));
		// Opening the client screen creates privateImg and privateText under 我的 on the server.
		waitFor(() -> new File(root, "我的/privateImg").isDirectory() && new File(root, "我的/privateText").isDirectory());

		pickOperation(client, client.more, R.id.top_right_delete);
		// Deleting on the client removes both the local file and its record.
		rowView(client.listView, 0, R.id.file_server_main_item_text_delete).performClick();
		waitFor(() -> names(client.listView).equals(Arrays.asList("p.jpg")));
		assertFalse(new File(ext, "realtxt/x.txt").exists());
		dao.open();
		assertEquals(0, dao.fetchFileDataExist("x.txt"));
		dao.close();

		// Leaves delete mode before picking upload.
		client.more.performClick();
		pickOperation(client, client.more, R.id.top_right_upload);
		// Row 0 is now p.jpg, and an image upload lands in privateImg.
		rowView(client.listView, 0, R.id.file_server_main_item_client_upload).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("上传成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("jpeg bytes", read(new File(root, "我的/privateImg/p.jpg")));
	}

	@Test
	public void clientUploadGoesOnAfterAFailedOne() throws Exception {
		File ext = Environment.getExternalStorageDirectory();
		write(new File(ext, "realimg/p.jpg"), "jpeg bytes");
		ServerDao dao = new ServerDao(RuntimeEnvironment.getApplication());
		dao.open();
		dao.insertFileData("p.jpg", new File(ext, "realimg/p.jpg").getPath(), "u1");
		dao.close();
		final FileCilentMainActivity client = openFromMenu(2, FileCilentMainActivity.class);
		waitFor(() -> new File(root, "我的/privateText").isDirectory());
		Thread.sleep(100); // 建目录的回复
		ShadowLooper.idleMainLooper();
		pickOperation(client, client.more, R.id.top_right_upload);
		// 服务器断开: 上传失败, 下一次上传照常发出
		server.close();
		for (int i = 0; i < 2; i++) {
			// Reset so each round waits for its own toast.
			ShadowToast.reset();
			rowView(client.listView, 0, R.id.file_server_main_item_client_upload).performClick();
			waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	/** 在屏幕上的第 row 行编辑框里输入 name */
	private static void type(FileServerMainActivity fs, int row, String name) {
		// Runs pending layout so the new row is a laid-out child.
		ShadowLooper.idleMainLooper();
		android.view.View v = fs.listView.getChildAt(row - fs.listView.getFirstVisiblePosition());
		((EditText) v.findViewById(R.id.file_server_main_item_text_edit)).setText(name);
	}

	@Test
	public void savePromptCreatesTheTypedFolderWhereItWasAdded() throws Exception {
		final FileServerMainActivity fs = openShare("公共");
		// 新建时点了别的行: 先问是否保存, 不打开那一行
		pickOperation(fs, fs.more, R.id.top_right_newdir);
		type(fs, 3, "报告");
		fs.listView.performItemClick(null, 1, 1);
		// Confirming the save creates the typed folder in the current folder and adds it to the
		// list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> new File(root, "公共/报告").isDirectory());
		assertEquals(Arrays.asList("a.txt", "docs", "empty", "报告"), names(fs.listView));
		fs.more.performClick();
		// 子目录里新建后按返回键保存: 建在子目录里, 然后回到上一层
		fs.listView.performItemClick(null, 1, 1);
		waitFor(() -> names(fs.listView).equals(Arrays.asList("b.doc")));
		pickOperation(fs, fs.more, R.id.top_right_newdir);
		type(fs, 1, "图");
		// Sends the back key straight to the activity, which asks about the unsaved name before
		// going up.
		fs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> names(fs.listView).contains("docs"));
		assertTrue(new File(root, "公共/docs/图").isDirectory());
	}

	@Test
	public void renameModeRenamesTheFile() throws Exception {
		final FileServerMainActivity fs = openShare("公共");
		// Sets adapter status 1 directly, without the operation menu, then renames through row 0's
		// edit box.
		fs.listAdapter.changeStatus(1);
		android.view.View row = fs.listView.getAdapter().getView(0, null, fs.listView);
		((EditText) row.findViewById(R.id.file_server_main_item_text_edit)).setText("c.txt");
		row.findViewById(R.id.file_server_main_item_text_rename).performClick();
		waitFor(() -> new File(root, "公共/c.txt").isFile());
		assertFalse(new File(root, "公共/a.txt").exists());
	}

	@Test
	public void emptyShareLeavesTheShareListUsable() throws Exception {
		final FileServerMainActivity fs = openFromMenu(1, FileServerMainActivity.class);
		waitFor(() -> fs.listView.getAdapter().getCount() == 3);
		// Position 2 on the share list is 我的, which holds nothing here.
		fs.listView.performItemClick(null, 2, 2);
		waitFor(() -> "文件夹为空".equals(ShadowToast.getTextOfLatestToast()));
		// The share list still opens 公共 after the empty share.
		fs.listView.performItemClick(null, 0, 0);
		waitFor(() -> names(fs.listView).contains("docs"));
	}

	@Test
	public void failedRequestDoesNotBlockTheNextOne() throws Exception {
		final FileServerMainActivity fs = openShare("公共");
		// Points DeskSocket at a closed port so the next request fails, then restores the port
		// before the next request.
		int port = DeskSocket.port;
		java.net.ServerSocket gone = new java.net.ServerSocket(0);
		DeskSocket.port = gone.getLocalPort();
		gone.close();
		fs.listView.performItemClick(null, 1, 1);
		// Gives the failed request time to end before the looper runs.
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		DeskSocket.port = port;
		// getinfos is compared by reference: a new object means a later reply was processed.
		final Object shown = fs.getinfos;
		fs.back.performClick();
		waitFor(() -> fs.getinfos != shown);
		assertEquals(Arrays.asList("a.txt", "docs", "empty"), names(fs.listView));
	}

	@Test
	public void downloadOfAFileGoneFromTheServerFails() throws Exception {
		final FileServerMainActivity fs = openShare("公共");
		pickOperation(fs, fs.more, R.id.top_right_download);
		// Deleted after the listing, so the row still shows but its download fails.
		assertTrue(new File(root, "公共/a.txt").delete());
		rowView(fs.listView, 0, R.id.file_server_main_item_text_download).performClick();
		waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void uploadReportsTheServersResult() throws Exception {
		// Drives DeskSocket directly: uploadFile returns "1" when the stub accepts and "0" when
		// the share refuses.
		DeskSocket ds = new DeskSocket("127.0.0.1", server.getPort(), null);
		ds.setConnection();
		assertEquals("1", ds.uploadFile("u1", "公共", "0", "e.txt", tmp.newFile("e.txt").getPath()));
		assertTrue(new File(root, "公共/e.txt").isFile());
		// 只读共享没有上传权限
		File x = tmp.newFile("x.txt");
		write(x, "x");
		// A new connection before the second upload.
		ds.setConnection();
		assertEquals("0", ds.uploadFile("u1", "只读", "0", "x.txt", x.getPath()));
	}

	@Test
	public void secondNewFolderIsCreatedUnderItsOwnName() throws Exception {
		final FileServerMainActivity fs = openShare("公共");
		pickOperation(fs, fs.more, R.id.top_right_newdir);
		type(fs, 3, "报告");
		// Confirms the first name with the rename button of the laid-out row.
		fs.listView.getChildAt(3 - fs.listView.getFirstVisiblePosition())
				.findViewById(R.id.file_server_main_item_text_rename).performClick();
		waitFor(() -> new File(root, "公共/报告").isDirectory());
		fs.more.performClick();
		pickOperation(fs, fs.more, R.id.top_right_newdir);
		type(fs, 4, "图");
		// Tapping more while the second row is still being named brings up the save prompt.
		fs.more.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> new File(root, "公共/图").isDirectory());
		// Lets the create reply arrive before the list order is checked.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("a.txt", "docs", "empty", "报告", "图"), names(fs.listView));
	}
}
