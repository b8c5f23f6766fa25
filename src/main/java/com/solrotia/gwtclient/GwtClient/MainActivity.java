package com.solrotia.gwtclient.GwtClient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabWidget;
import android.widget.TextView;

import com.solrotia.gwtclient.R;
import com.solrotia.gwtclient.presentation.helpview;
import com.solrotia.gwtclient.util.DialogUtil;
import com.solrotia.gwtclient.util.PreferanceUtil;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class MainActivity extends TabHostActivity {
	private static final String TAG = "MainActivity";
	List<TabItem> mItems;
	HttpGetClass http = null;
	List<info> xmlList = new ArrayList<info>();
	String reads = null;
	String s = null;

	/**
	 * 在这里访问服务器,获取infomation
	 */
	public void getinfomation(){
		Runnable runnable = new Runnable(){
		    @Override
		    public void run() {
		        writeServerXml(s);
		    }
		};
		new Thread(runnable).start();
	}
	
	@Override
	protected void prepare() {
		context = this;

		TabItem jiqun = new TabItem(getResources().getString(R.string.jiqun),
				R.drawable.iconhome,
				R.drawable.example_tab_item_bg,
				new Intent(this, EditActivity.class));
		jiqun.setIntent(new Intent(this, EditActivity.class));  //第一个tab为直接跳转

		TabItem MessageTabItem = new TabItem(
				getResources().getString(R.string.msg),
				R.drawable.icon_meassage,
				R.drawable.example_tab_item_bg,

		null);

		TabItem sq = new TabItem(getResources().getString(R.string.helpview),
				R.drawable.icon_square,
				R.drawable.example_tab_item_bg,
				new Intent(this, helpview.class).putExtra("flag", ""));
		helpview.setesc(1);
		
		TabItem about = new TabItem(getResources().getString(R.string.about),
				R.drawable.icon_selfinfo,
				R.drawable.example_tab_item_bg, new Intent(this,
						AboutActivity.class));

		mItems = new ArrayList<TabItem>();

		mItems.add(jiqun);
		mItems.add(MessageTabItem);
		mItems.add(sq);
		mItems.add(about);

		getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		getLayoutInflater();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "---------this is MainAcitvity--------");
		setCurrentTab(0);  
		getinfomation();
	}
	static Context context;
	public synchronized void writeServerXml(String s) {
		infos.clear();
		try {
			infos = get();
			infos.trimToSize();
			if(infos != null  && infos.size() > 0){
				mid_ = infos.get(infos.size()-1).getMid();
			}else {
				if(FirstRun()){
					writeServerMaxMid();
				}else {
					mid_ = midS();
				}
			}
		} catch (IOException e) {
			if(FirstRun()){
				writeServerMaxMid();
			}else {
				mid_ = midS();
			}
		}
	 String urlstr=PreferanceUtil.getMessageServer(context)+"/index.php?cmd=getxml&MID="+mid_+"&Platform=Android";
	     httpparent=new HttpGetClass(urlstr);
	     try {
	    		httpparent.setFlag(true);
	     	   httpparent.Execute();
			} catch (ClientProtocolException e) {
				// 在后台线程里,提示框交给主线程
				runOnUiThread(new Runnable() {
					public void run() {
				DialogUtil.Alert(context,context.getResources().getString(R.string.prompt),context.getResources().getString(R.string.login_status_network_or_connection_error),context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
				{
		            @Override
		            public void onClick(DialogInterface dialog, int which)
		            {
		               System.exit(0);
		            }
		      });
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		s= httpparent.gethttpstr();
		try {
			context.openFileOutput("aaa.xml", Context.MODE_PRIVATE).close();
		} catch (IOException e) {
			Map<String, String> badge = new HashMap<String, String>();
			badge.put("clearbadge", "0");
			return;
		}
		writeFileData("aaa.xml", s);
	}
	public synchronized void writeServerMaxMid(){
		String urlstr=PreferanceUtil.getMessageServer(context)+"/index.php?cmd=maxid";
	    httpparent=new HttpGetClass(urlstr);
	     try {
	    		httpparent.setFlag(true);
	     	   httpparent.Execute();
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
				e.printStackTrace();
			}
		mid_= httpparent.gethttpstr();
		saveMid(mid_);
	}
	@Override
	protected void setTabItemTextView(TextView v, int position) {
		Log.i(TAG, "setTabItemTextView");
		v.setPadding(3, 3, 3, 3);
		v.setText(mItems.get(position).getTitle());
		v.setBackgroundResource(mItems.get(position).getBg());
		int drawable = mItems.get(position).getIcon();
		v.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
		TabWidget tabs = (TabWidget) findViewById(android.R.id.tabs);
		if (position == 1) {
			badgeView = new BadgeView(this, v);
			Map<String, String> badge = new HashMap<String, String>();
			try {
				badge = getbadge();
			} catch (IOException e) {
				return;
			}
			String flag = badge.get("clearbadge");
			if (!flag.equalsIgnoreCase("0")) {
				badgeView.setText(String.valueOf(badgenum));
				badgeView.toggle();
				badgeView.show();
			}
		}
	}

	public void onMenuItemSelected() {
	}

	public void setbadge() {
		badgeView = new BadgeView(this, MessageTabItem);// 设定要显示的信息view
		badgeView.setText("0");
		badgeView.toggle();
	}

	@Override
	protected String getTabItemId(int position) {
		Log.i(TAG, "getTabItemId");
		return mItems.get(position).getTitle();
	}

	@Override
	protected Intent getTabItemIntent(int position) {
		Log.i(TAG, "getTabItemIntent");
		return mItems.get(position).getIntent();
	}

	@Override
	protected int getTabItemCount() {
		Log.i(TAG, "getTabItemCount");
		return mItems.size();
	}
	@Override
	public HashMap getbadge() throws IOException {
		HashMap badge = new HashMap<String, String>();
		FileInputStream fout = context.openFileInput("badge.txt");
		ObjectInputStream ois = new ObjectInputStream(fout);
		try {

			while (true) {
				badge = (HashMap<String, String>) ois.readObject();
				System.out.println(badge);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (EOFException e) {
			System.out.println("读取结束");
		} finally {
			ois.close();
		}
		return badge;
	}
	
}
