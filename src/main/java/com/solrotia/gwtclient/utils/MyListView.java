/*
 * A ListView with a pull-down refresh header and a right swipe gesture on rows. The constructor
 * adds a non-selectable header whose inner layout's height follows the finger. onTouchEvent tracks
 * the pull, and on release it either starts a refresh through the listener or collapses the
 * header. The owner must send message 0 to cHandler when the refresh finishes. That clears the
 * refreshing state, stamps the time and collapses the header. A mostly horizontal swipe to the
 * right reports its row to the Delete callback instead.
 */
package com.solrotia.gwtclient.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotia.gwtclient.R;

import java.text.SimpleDateFormat;
import java.util.Date;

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

	/**
	 * Finger movement is divided by this factor, so a 90 pixel drag grows the header by 50 pixels.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼

	private MyListViewListener cListener;
	private Delete cDelete;
	/**
	 * An opaque id handed back unchanged to onRefresh.
	 */
	private int cDownloadID;
	private boolean cPullRefreshEnable;
	private boolean cRefreshing;
	private boolean cPulling;
	private View cHeaderLayout; // 高度随下拉变化
	private TextView cHeaderHint;
	private TextView cHeaderTime;
	private int cHeaderHeight; // 下拉到这个高度松开即刷新
	private int cSwipeMin; // 右滑删除的最小距离
	private float cLastY;
	private float cDownX;
	private float cDownY;
	private int cDownPosition;

	/** 消息0: 刷新结束 */
	public Handler cHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				cRefreshing = false;
				setRefreshTime();
				setHeaderHeight(0);
			}
		}
	};

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.refresh_header, null);
		cHeaderLayout = header.findViewById(R.id.mylistview_header_layout);
		cHeaderHint = (TextView) header.findViewById(R.id.mylistview_header_hint);
		cHeaderTime = (TextView) header.findViewById(R.id.mylistview_header_time);
		float density = getResources().getDisplayMetrics().density;
		// These are 60dp and 50dp in pixels, so 120 and 100 at density 2.
		cHeaderHeight = (int) (60 * density);
		cSwipeMin = (int) (50 * density);
		// The header is added as not selectable, so it never acts as a row, but it still counts in
		// getHeaderViewsCount, which the swipe code subtracts.
		addHeaderView(header, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		cPullRefreshEnable = enable;
	}

	public void setMyListViewListenerAndDownloadID(MyListViewListener listener, int id) {
		cListener = listener;
		cDownloadID = id;
	}

	public void setDeleteListene(Delete listener) {
		cDelete = listener;
	}

	public void setRefreshTime() {
		// SimpleDateFormat uses the default locale and time zone.
		cHeaderTime.setText("最近更新: " + new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = cHeaderLayout.getLayoutParams();
		lp.height = height;
		cHeaderLayout.setLayoutParams(lp);
		// A refresh takes priority over height, so while refreshing the hint shows the refreshing
		// text even though the height equals cHeaderHeight.
		if (cRefreshing)
			cHeaderHint.setText("正在刷新...");
		else if (height >= cHeaderHeight)
			cHeaderHint.setText("松开刷新");
		else
			cHeaderHint.setText("下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			cLastY = ev.getRawY();
			cDownX = ev.getX();
			cDownY = ev.getY();
			// The row under the finger at touch down is saved for the swipe test.
			// INVALID_POSITION, -1, later fails the header count check.
			cDownPosition = pointToPosition((int) cDownX, (int) cDownY);
			cPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - cLastY;
			cLastY = ev.getRawY();
			int height = cHeaderLayout.getLayoutParams().height;
			// A pull only starts when the list is at its top. A downward move opens the header,
			// and while it is open, upward moves shrink it down to no less than 0. Returning true
			// stops the list from scrolling during the pull.
			if (cPullRefreshEnable && !cRefreshing && getFirstVisiblePosition() == 0
					&& (deltaY > 0 || height > 0)) {
				cPulling = true;
				setHeaderHeight(Math.max(0, height + (int) (deltaY / OFFSET_RADIO)));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release ends either a pull or, when there was no pull, a possible right swipe. A
			// swipe needs a Delete callback, a data row under the touch down point, more than
			// cSwipeMin pixels of rightward travel, and horizontal travel more than twice the
			// vertical. For example, 120 right and 40 down passes when cSwipeMin is 100.
			boolean handled = false;
			if (cPulling) {
				// 下拉够高就刷新,否则收回
				if (cHeaderLayout.getLayoutParams().height >= cHeaderHeight) {
					// For example, a 125 pixel pull against a 120 pixel threshold starts a
					// refresh. The header snaps to exactly cHeaderHeight and stays there until
					// message 0 reaches cHandler, and new pulls are ignored in the meantime.
					cRefreshing = true;
					setHeaderHeight(cHeaderHeight);
					if (cListener != null)
						cListener.onRefresh(cDownloadID);
				} else {
					setHeaderHeight(0);
				}
				handled = true;
			} else if (cDelete != null && cDownPosition >= getHeaderViewsCount()
					&& ev.getX() - cDownX > cSwipeMin
					&& ev.getX() - cDownX > 2 * Math.abs(ev.getY() - cDownY)) {
				// 右滑: 显示删除
				cDelete.deleteRow(cDownPosition - getHeaderViewsCount());
				handled = true;
			}
			if (handled) {
				// 不当作点击
				MotionEvent cancel = MotionEvent.obtain(ev);
				// Sending ACTION_CANCEL to the base class clears its pressed state and pending
				// click, so a handled pull or swipe does not also click the row. obtain makes a
				// copy so the original event is left unchanged, and recycle returns that copy.
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
