package com.solrotia.gwtclient.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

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
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
