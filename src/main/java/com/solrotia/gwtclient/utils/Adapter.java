/*
 * Binds a list of info items to list rows in reverse order, each row showing an item's title and
 * content plus a delete label. getView maps each list position to the mirrored index, reuses rows
 * through a cached holder stored as the view tag, and passes delete clicks to a DeleteNow listener
 * registered with setDeleteNowListener. The list is kept by reference, so setData() with no
 * arguments clears the caller's list too.
 */
package com.solrotia.gwtclient.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrotia.gwtclient.GwtClient.TabHostActivity;
import com.solrotia.gwtclient.GwtClient.info;
import com.solrotia.gwtclient.R;

import java.util.ArrayList;

public class Adapter extends BaseAdapter {

	private ArrayList<info> cArrayList = null;
	private LayoutInflater FInflater;
	private info info;
	private TabHostActivity.messagedatamodel messagedata;

	public TabHostActivity.messagedatamodel getMessagedata() {
		return messagedata;
	}

	public void setMessagedata(TabHostActivity.messagedatamodel messagedata) {
		this.messagedata = messagedata;
	}
	
	/**
	 * Receives delete clicks; while it is null, taps on the delete label do nothing.
	 */
	private DeleteNow cDeleteNow;
	
	public Adapter(Context context, ArrayList<info> arrayList) {
		cArrayList = arrayList;
		FInflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		return cArrayList.size();
	}

	public Object getItem(int position) {
		return cArrayList.get(position);
	}

	public long getItemId(int position) {
		// The id is the adapter position, not the mirrored index the row actually shows.
		return position;
	}
	
	public void setData(ArrayList<info> arrayList){
		cArrayList = arrayList;
	}
	
	public void setData(){
		// Empties the current list in place by removing every element it holds; the list object
		// itself is kept.
		cArrayList.removeAll(cArrayList);
	}

	/**
	 * Holds a row view and its three text views, inflating or looking each one up only on first
	 * request, so a recycled row skips findViewById.
	 */
	private class ViewWwapper {
		View cView;
		TextView cTextViewContent;
		TextView cTextViewDelete;
		TextView cTextViewName;

		private View getView() {
			if (cView == null)
				cView = FInflater.inflate(R.layout.messageitem, null);
			return cView;
		}

		private TextView getTextViewName() {
			if (cTextViewName == null)
				cTextViewName = (TextView) getView().findViewById(
						R.id.messagetitle);
			return cTextViewName;
		}

		private TextView getTextViewDelete() {
			if (cTextViewDelete == null)
				cTextViewDelete = (TextView) getView().findViewById(
						R.id.tv_row_listview_age);
			return cTextViewDelete;
		}

		private TextView getTextViewContent() {
			if (cTextViewContent == null)
				cTextViewContent = (TextView) getView().findViewById(
						R.id.messagehead);
			return cTextViewContent;
		}
	};

	public View getView(final int position, View convertView, ViewGroup parent) {
		// items are shown in reverse order
		final int positionInfo=cArrayList.size() - position - 1;

		ViewWwapper cViewWwapper;
		if (convertView == null) {
			cViewWwapper = new ViewWwapper();
			convertView = cViewWwapper.getView();
			convertView.setTag(cViewWwapper);
			// A freshly inflated row sets its item's delete flag to 1, so the check below hides
			// that item's delete label; items bound through a recycled row keep their stored flag.
			cArrayList.get(cArrayList.size() - position - 1).setDelete(1);
		} else {
			cViewWwapper = (ViewWwapper) convertView.getTag();
		}
		// Rows whose title or content is empty or the literal "null" get no text or click
		// listener, and a reused row drops those of its previous item.
		if (!cArrayList.get(cArrayList.size() - position - 1).getMTitle()
				.equals("")
				&& !cArrayList.get(cArrayList.size() - position - 1).getMTitle()
						.equals("null")
				&& !cArrayList.get(cArrayList.size() - position - 1)
						.getMContent().equals("")
				&& !cArrayList.get(cArrayList.size() - position - 1)
						.getMContent().equals("null")) {
			cViewWwapper.getTextViewName().setText(
					(cArrayList.get(cArrayList.size() - position - 1))
							.getMTitle());
			cViewWwapper.getTextViewContent().setText(
					(cArrayList.get(cArrayList.size() - position - 1))
							.getMContent());
			// Copied to a final local so the listener reports the item this row showed when it was
			// bound.
			final info cInfo = cArrayList.get(cArrayList.size() - position - 1);
			info = cInfo;

			if (cArrayList.get(cArrayList.size() - position - 1).getDelete() == 0) {
				cViewWwapper.getTextViewDelete().setVisibility(View.VISIBLE);

				cViewWwapper.getTextViewDelete().setText("删除");
			} else {
				cViewWwapper.getTextViewDelete().setVisibility(View.GONE);
			}
			// A new listener replaces the previous one on every bind, so a recycled row never
			// reports its former item; the mirrored index is passed, not the adapter position.
			cViewWwapper.getTextViewDelete().setOnClickListener(
					new View.OnClickListener() {

						
						public void onClick(View v) {
							if (cDeleteNow != null)
								cDeleteNow.delete(positionInfo,cInfo);

							
						}

					});
		} else {
			cViewWwapper.getTextViewName().setText("");
			cViewWwapper.getTextViewContent().setText("");
			cViewWwapper.getTextViewDelete().setVisibility(View.GONE);
			cViewWwapper.getTextViewDelete().setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * Callback given the mirrored list index and the item whose delete label was tapped.
	 */
	public interface DeleteNow {
		public void delete(int position,info info);
	}

	public void setDeleteNowListener(DeleteNow listener) {
		cDeleteNow = listener;
	}

}
