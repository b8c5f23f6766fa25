/*
 * Feeds a grid with the photos of one PhotoAibum. Count, item and view all read the album's
 * bitList at call time, so the grid shows list changes on its next redraw. Each cell shows the
 * MediaStore micro thumbnail for the item's photo id, plus a checkbox drawable chosen from the
 * item's select flag.
 */
package com.solrotia.gwtclient.utils;

import android.content.Context;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solrotia.gwtclient.R;

/**
 * 相册内照片的网格适配器
 */
public class PhotoAdappter extends BaseAdapter {
	private Context context;
	private PhotoAibum aibum;

	public PhotoAdappter(Context context, PhotoAibum aibum) {
		this.context = context;
		this.aibum = aibum;
	}

	public int getCount() {
		return aibum.getBitList().size();
	}

	public Object getItem(int position) {
		return aibum.getBitList().get(position);
	}

	public long getItemId(int position) {
		// Ids are plain positions, so an id follows the slot rather than the photo if the list is
		// reordered.
		return position;
	}

	// 照片缩略图, 选中的照片显示勾选标记
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled cells skip inflation. A new cell is inflated with a null root, so its root
			// layout params are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.photoalbum_gridview_item, null);
		}
		// The thumbnail is looked up on every bind, including for recycled cells, because a
		// recycled cell still holds another position's bitmap and check state.
		PhotoItem item = aibum.getBitList().get(position);
		((ImageView) convertView.findViewById(R.id.photo_img_view)).setImageBitmap(
				MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), item.getPhotoID(),
						MediaStore.Images.Thumbnails.MICRO_KIND, null));
		((ImageView) convertView.findViewById(R.id.photo_select)).setImageResource(
				item.isSelect() ? R.drawable.cb_on : R.drawable.cb_normal);
		return convertView;
	}
}
