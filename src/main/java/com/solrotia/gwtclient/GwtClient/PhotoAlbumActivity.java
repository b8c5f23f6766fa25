/*
 * Lists the device's photo albums in a grid and opens the chosen one. onCreate builds the album
 * list once from a MediaStore query, grouping images by bucket id in the order they first appear.
 * The adapter shows each album's first image as a thumbnail, with the album's name and count. A
 * tap reuses the Intent that started this screen, so its extras travel along, adds the chosen
 * album, switches to PhotoActivity and finishes this screen.
 */
package com.solrotia.gwtclient.GwtClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotia.gwtclient.R;
import com.solrotia.gwtclient.utils.PhotoAibum;
import com.solrotia.gwtclient.utils.PhotoItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机相册列表: 按 MediaStore 的 bucket 分组, 点击相册带着原 Intent 的连接参数进入 PhotoActivity
 */
public class PhotoAlbumActivity extends Activity {
	/**
	 * The cursor is read by index, so this order matters: 0 display name, 1 id, 2 bucket id, 3
	 * bucket name, 4 file path.
	 */
	private static final String[] STORE_IMAGES = { MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.Media._ID,
			MediaStore.Images.ImageColumns.BUCKET_ID,
			MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.DATA };

	private List<PhotoAibum> aibumList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum);
		aibumList = getPhotoAlbum();
		GridView gv = (GridView) findViewById(R.id.album_gridview);
		gv.setAdapter(new AlbumAdapter(this));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = getIntent();
				intent.setClass(PhotoAlbumActivity.this, PhotoActivity.class);
				// The album travels inside the Intent together with its whole list of PhotoItem
				// entries.
				intent.putExtra("aibum", aibumList.get(position));
				// Finishing here drops this screen from the back stack, so pressing back in
				// PhotoActivity skips the album grid.
				finish();
				startActivity(intent);
			}
		});
	}

	private List<PhotoAibum> getPhotoAlbum() {
		// LinkedHashMap keeps albums in the order their first image came out of the cursor; the
		// query gives no sort order.
		Map<String, PhotoAibum> countMap = new LinkedHashMap<String, PhotoAibum>();
		Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES);
		while (cursor.moveToNext()) {
			String id = cursor.getString(1);
			// Albums are keyed by bucket id, not by name, so two folders with the same display
			// name stay separate.
			PhotoAibum pa = countMap.get(cursor.getString(2));
			if (pa == null) {
				pa = new PhotoAibum();
				pa.setName(cursor.getString(3));
				// The first image seen in a bucket becomes its cover, and its numeric id is used
				// later for the thumbnail lookup.
				pa.setBitmap(Integer.parseInt(id));
				countMap.put(cursor.getString(2), pa);
			}
			pa.getBitList().add(new PhotoItem(Integer.parseInt(id), cursor.getString(0), cursor.getString(4)));
			// The count is kept as text and rewritten for each image, so it ends as the bucket's
			// total, for example "12".
			pa.setCount(String.valueOf(pa.getBitList().size()));
		}
		cursor.close();
		return new ArrayList<PhotoAibum>(countMap.values());
	}

	class AlbumAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		AlbumAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return aibumList.size();
		}

		public Object getItem(int position) {
			return aibumList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A view passed back by the grid is reused, and the thumbnail and label are set on
			// every call so a recycled cell shows the new album. The MINI_KIND thumbnail is
			// fetched synchronously on each call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.photoalbum_item, null);
			}
			PhotoAibum aibum = aibumList.get(position);
			((ImageView) convertView.findViewById(R.id.photoalbum_item_image)).setImageBitmap(
					MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), aibum.getBitmap(),
							MediaStore.Images.Thumbnails.MINI_KIND, null));
			((TextView) convertView.findViewById(R.id.photoalbum_item_name)).setText(
					aibum.getName() + "(" + aibum.getCount() + ")");
			return convertView;
		}
	}
}
