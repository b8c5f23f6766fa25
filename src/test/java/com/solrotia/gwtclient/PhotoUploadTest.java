/*
 * Tests photo picking and upload with a fake MediaStore. MediaProvider keeps an in-memory images
 * table under the "media" authority, and photo() writes a small file on external storage and
 * inserts or updates its row. The tests open PhotoAlbumActivity from the menu, pick an album to
 * start PhotoActivity, and wait for the phone-album and phone-file folders under root before
 * uploading. Uploaded files are then read back from the phone-album folder. openFromMenu, root,
 * waitFor, read and write come from SpfsTestBase.
 */
package com.solrotia.gwtclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.solrotia.gwtclient.GwtClient.PhotoActivity;
import com.solrotia.gwtclient.GwtClient.PhotoAlbumActivity;
import com.solrotia.gwtclient.utils.PhotoAibum;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest extends SpfsTestBase {

	/** 手机的 MediaStore 图片表 */
	public static class MediaProvider extends ContentProvider {
		SQLiteDatabase db;

		public boolean onCreate() {
			// A null path gives an in-memory database, created when the provider is created.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT,"
					+ " latitude REAL, longitude REAL, bucket_id TEXT, bucket_display_name TEXT, _data TEXT)");
			return true;
		}

		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String sort) {
			return db.query("images", proj, sel, args, null, null, sort);
		}

		public Uri insert(Uri uri, ContentValues values) {
			// _data is passed as SQLite's null-column hack, so an empty ContentValues still
			// inserts a row.
			return ContentUris.withAppendedId(uri, db.insert("images", "_data", values));
		}

		public int update(Uri uri, ContentValues values, String sel, String[] args) {
			return db.update("images", values, "_id=?", new String[] { uri.getLastPathSegment() });
		}

		public int delete(Uri uri, String sel, String[] args) {
			return 0;
		}

		public String getType(Uri uri) {
			return null;
		}
	}

	/** 在外部存储写一张照片并登记; uri 为 null 时新增一行 */
	static void photo(Uri uri, String bucket, String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), bucket + "/" + name);
		// Each file's content is "photo " plus its name, so an uploaded copy can be matched by
		// reading it back.
		write(f, "photo " + name);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		// The bucket id is the bucket name's hash code, so all photos of one bucket share an id
		// and form one album.
		v.put(MediaStore.Images.Media.BUCKET_ID, bucket.hashCode());
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
		v.put(MediaStore.Images.Media.DATA, f.getPath());
		if (uri == null) {
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		} else {
			RuntimeEnvironment.getApplication().getContentResolver().update(uri, v, null, null);
		}
	}

	@Test
	public void albumsPickedPhotosAndCameraShotGoToPhoneAlbumFolder() throws Exception {
		// The provider is registered for the "media" authority before any photo row is written.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		photo(null, "Camera", "cam1.jpg");
		for (int i = 1; i <= 6; i++) {
			photo(null, "Pictures", "img" + i + ".jpg");
		}
		PhotoAlbumActivity albums = openFromMenu(0, PhotoAlbumActivity.class);
		GridView ag = (GridView) albums.findViewById(R.id.album_gridview);
		// There are two albums, Camera with one photo and Pictures with six. Position 1 is
		// Pictures, and its label shows the count.
		assertEquals(2, ag.getAdapter().getCount());
		assertEquals("Pictures(6)", ((TextView) ag.getAdapter().getView(1, null, ag)
				.findViewById(R.id.photoalbum_item_name)).getText().toString());
		ag.performItemClick(null, 1, 1);
		Intent next = shadowOf(albums).getNextStartedActivity();
		assertEquals("Pictures", ((PhotoAibum) next.getSerializableExtra("aibum")).getName());
		final PhotoActivity pa = Robolectric.buildActivity(PhotoActivity.class, next).setup().get();
		final File phone = new File(root, "我的/手机相册");
		// The test waits until both folders exist before any upload.
		waitFor(() -> phone.isDirectory() && new File(root, "我的/手机文件").isDirectory());

		pa.findViewById(R.id.photo_upload).performClick();
		// With nothing selected, upload only shows a toast.
		assertEquals("未选择照片", ShadowToast.getTextOfLatestToast());
		GridView gv = (GridView) pa.findViewById(R.id.photo_gridview);
		for (int i = 0; i < 6; i++) {
			gv.performItemClick(null, i, i);
		}
		pa.findViewById(R.id.photo_upload).performClick();
		// Six selections exceed the limit of five. Clicking position 5 again deselects it, which
		// leaves five.
		assertEquals("一次最多可上传5张", ShadowToast.getTextOfLatestToast());
		gv.performItemClick(null, 5, 5);
		pa.findViewById(R.id.photo_upload).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "上传成功".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals("photo img5.jpg", read(new File(phone, "img5.jpg")));
		// Exactly the five selected files reach the phone-album folder, and the deselected sixth
		// does not.
		assertEquals(5, phone.list().length);
		assertFalse(new File(phone, "img6.jpg").exists());

		pa.findViewById(R.id.photo_graph).performClick();
		// The camera intent carries an output uri from the provider. photo() fills that row before
		// the result is returned, and the shot is then uploaded into the same folder.
		Intent camera = shadowOf(pa).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		photo((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "Camera", "shot.jpg");
		shadowOf(pa).receiveResult(camera, Activity.RESULT_OK, new Intent());
		waitFor(() -> new File(phone, "shot.jpg").exists());
		assertEquals("photo shot.jpg", read(new File(phone, "shot.jpg")));
	}

	@Test
	public void uploadWaitsForFoldersRecoversFromAFailedBatchAndFindsAnyShot() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		photo(null, "Pictures", "a.jpg");
		photo(null, "Pictures", "e.jpg");
		photo(null, "Pictures", "b.jpg");
		// The file of e.jpg is removed while its row stays, so a batch that contains it fails.
		new File(Environment.getExternalStorageDirectory(), "Pictures/e.jpg").delete();
		PhotoAlbumActivity albums = openFromMenu(0, PhotoAlbumActivity.class);
		((GridView) albums.findViewById(R.id.album_gridview)).performItemClick(null, 0, 0);
		PhotoActivity pa = Robolectric.buildActivity(PhotoActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
		GridView gv = (GridView) pa.findViewById(R.id.photo_gridview);
		// 目录还在读取时上传: 提示稍后, 不挂起对话框
		gv.performItemClick(null, 0, 0);
		pa.findViewById(R.id.photo_upload).performClick();
		assertEquals("正在读取服务器目录, 请稍后上传", ShadowToast.getTextOfLatestToast());
		final File phone = new File(root, "我的/手机相册");
		waitFor(() -> new File(root, "我的/手机文件").isDirectory());
		Thread.sleep(100); // 建目录的回复
		ShadowLooper.idleMainLooper();

		// 文件已不在的那一批失败后, 重选再传, 整批都上传
		gv.performItemClick(null, 1, 1);
		pa.findViewById(R.id.photo_upload).performClick();
		waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the selection still works: toggling 1 off and 2 on makes a batch that
		// succeeds.
		gv.performItemClick(null, 1, 1);
		gv.performItemClick(null, 2, 2);
		pa.findViewById(R.id.photo_upload).performClick();
		waitFor(() -> new File(phone, "b.jpg").exists());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "上传成功".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// 按返回键取消提示, 留在本页
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// Cancelling must leave no dialog showing, including any progress dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}

		// 没有 Camera 相册时, 拍的照片照样上传; 之后选中的照片仍整批上传
		pa.findViewById(R.id.photo_graph).performClick();
		Intent camera = shadowOf(pa).getNextStartedActivityForResult().intent;
		// The shot is registered in Pictures, not Camera, and still reaches the phone-album
		// folder.
		photo((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "Pictures", "shot.jpg");
		shadowOf(pa).receiveResult(camera, Activity.RESULT_OK, new Intent());
		waitFor(() -> "上传成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertTrue(new File(phone, "shot.jpg").exists());
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// b.jpg is deleted and upload is pressed with no new clicks, so its return shows the
		// earlier selection is still held after the camera upload.
		new File(phone, "b.jpg").delete();
		pa.findViewById(R.id.photo_upload).performClick();
		waitFor(() -> new File(phone, "b.jpg").exists());
	}
}
