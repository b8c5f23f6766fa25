package com.solrotia.gwtclient.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 带下拉刷新头和右滑删除的 ListView
 */
public class MyListView extends ListView {

	public interface MyListViewListener {
		public void onRefresh(int id);

		public void onLoadMore(int id);
	}

	public interface Delete {
		public void deleteRow(int position);
	}

	public Handler cHandler = new Handler();

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullRefreshEnable(boolean enable) {
	}

	public void setMyListViewListenerAndDownloadID(MyListViewListener listener, int id) {
	}

	public void setDeleteListene(Delete listener) {
	}

	public void setRefreshTime() {
	}
}
