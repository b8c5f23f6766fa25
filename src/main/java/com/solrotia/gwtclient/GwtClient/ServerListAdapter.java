/*
 * Binds a list of HostInfo entries to list rows, showing each host's name; getView builds a new
 * row only when the recycled one was not made for the same item, and tags every row with its item.
 */
package com.solrotia.gwtclient.GwtClient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrotia.gwtclient.R;
import com.solrotia.gwtclient.dao.HostInfo;

import java.util.List;

/*
 * 服务器列表的显示绑定
 */
public class ServerListAdapter extends ArrayAdapter<HostInfo> {
	
	private Context mContext;
	private LayoutInflater inflater;
	private HostInfo model;
	
	public ServerListAdapter(Context context, List<HostInfo> list) {
		super(context, 0 , list);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		System.gc();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {		
		model = getItem(position);
		LinearLayout view;
		
		// A recycled row is kept only when its tag is the identical HostInfo object, so its name
		// text is already right; a row from another item is replaced, not rebound.
		if ((convertView != null) && (convertView.getTag() == model)) {
         	view = (LinearLayout)convertView;
		} else {    	
	    	// Inflate a new view
	        view = (LinearLayout)inflater.inflate(
	        		R.layout.serverlist_item, null);

			TextView text = (TextView) view
					.findViewById(R.id.serverlist_item_name);
			text.setText(model.getName());
		}	
		
		view.setTag(model);
		return view;
	}
}
