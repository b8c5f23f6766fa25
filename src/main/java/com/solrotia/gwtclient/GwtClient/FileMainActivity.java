/*
 * Shows a fixed three-entry menu and, on a tap, sends the connection details it was started with
 * to one of three other screens. onCreate reads ip, port and userId from the launching intent,
 * builds the entries with saveList, and binds them through the inner Adapter. The adapter keeps a
 * reference to the same getinfos list, not a copy. Each entry's delete value is the route code the
 * click listener switches on, and the chosen screen is started from the received intent after this
 * activity finishes.
 */
package com.solrotia.gwtclient.GwtClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotia.gwtclient.R;

import java.util.ArrayList;

public class FileMainActivity extends Activity 
{	
	private String ip = null;  
	private int port = 0;  
	private String userId = null;
	
	public ListView listView;
	public Adapter listAdapter = null;
	public ArrayList<info> getinfos = new ArrayList<info>();
	public static android.content.Intent appIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_main);
				
		// Kept in a static field so the click listener can retarget this same intent object, so
		// any extras it already carries go to the next screen along with the ones set below.
		appIntent = getIntent();
        ip = appIntent.getStringExtra("ip");
        port = appIntent.getIntExtra("port", 0);
		userId = appIntent.getStringExtra("userId");
		saveList();
		listView = (ListView)findViewById(R.id.filelist);
		listView.setBackgroundColor(Color.WHITE);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		listAdapter = new Adapter(this, getinfos);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
				// The route code comes from saveList and is 0, 2 or 3; any other value matches no
				// case and the tap does nothing.
				int flag = getinfos.get(position).getDelete();
				switch (flag)
				{
					//相册
					case 0:
					{
						Intent mInt = new Intent();
						mInt = appIntent;
						mInt.setClass(FileMainActivity.this, PhotoAlbumActivity.class);
						mInt.putExtra("port", port);
						mInt.putExtra("ip", ip);
						mInt.putExtra("userId", userId);
						
						// These four extras are reset for the album and server screens so each
						// starts at its top level; case 3 passes only the connection details.
						mInt.putExtra("root", "");
						mInt.putExtra("rootname", "");
						mInt.putExtra("newname", "");
						mInt.putExtra("pri", "0");
						
						FileMainActivity.this.finish();
				        startActivity(mInt);
				        break;
					}
					//服务器文件
					case 2:
					{
						Intent mInt = new Intent();
						mInt = appIntent;
						mInt.setClass(FileMainActivity.this, FileServerMainActivity.class);
						mInt.putExtra("port", port);
						mInt.putExtra("ip", ip);
						mInt.putExtra("userId", userId);
						
						mInt.putExtra("root", "");
						mInt.putExtra("rootname", "");
						mInt.putExtra("newname", "");
						mInt.putExtra("pri", "0");
						
						FileMainActivity.this.finish();
				        startActivity(mInt);
						break;
					}
					//应用程序文件
					case 3:
					{
						Intent mInt = new Intent();
						mInt = appIntent;
						mInt.setClass(FileMainActivity.this, FileCilentMainActivity.class);
						mInt.putExtra("port", port);
						mInt.putExtra("ip", ip);
						mInt.putExtra("userId", userId);
						
						FileMainActivity.this.finish();
				        startActivity(mInt);
				        break;
					}
				}
			}
		});
	}
	/**
	 * Must run before the adapter is created in onCreate, because the adapter reads this list. The
	 * codes skip 1, so position and code differ from the second entry on: position 1 routes with
	 * code 2.
	 */
	public void saveList()
	{
		info newinfo=new info();
		newinfo=new info();
		newinfo.setMTitle("相册文件");
		newinfo.setDelete(0);
		getinfos.add(newinfo);
		
		newinfo=new info();
		newinfo.setMTitle("服务器文件");
		newinfo.setDelete(2);
		getinfos.add(newinfo);
		
		newinfo=new info();
		newinfo.setMTitle("应用程序文件");
		newinfo.setDelete(3);
		getinfos.add(newinfo);
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
	public class Adapter extends BaseAdapter 
	{
		private ArrayList<info> cArrayList=null;	
		private com.solrotia.gwtclient.utils.Adapter.DeleteNow cDeleteNow;
		private LayoutInflater FInflater;
		private info info;
		
		public Adapter(Context context,ArrayList<info> arrayList) 
		{
			cArrayList=arrayList;
			FInflater=LayoutInflater.from(context); 
		}
		public int getCount() 
		{
			return cArrayList.size();
		}
		public Object getItem(int position) 
		{
			return cArrayList.get(position);
		}
		public long getItemId(int position) 
		{
			return position;
		}

		public void setData(ArrayList<info> arrayList) 
		{
			cArrayList=arrayList;
		}
		/**
		 * Empties the list in place, and because the constructor stored the caller's list, this
		 * also clears getinfos.
		 */
		public void setData() 
		{
			cArrayList.removeAll(cArrayList);
		}
		
		/**
		 * Reuses a recycled row when ListView supplies one and fetches its holder from the view
		 * tag, so each row view is inflated at most once.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewWwapper cViewWwapper;
			final int positionInfo = position;
			if(convertView==null)
			{
				cViewWwapper=new ViewWwapper();
				convertView=cViewWwapper.getView();
				convertView.setTag(cViewWwapper);		
			}
			else
			{
				cViewWwapper=(ViewWwapper)convertView.getTag();
			}
			cViewWwapper.getTextViewName().setText(cArrayList.get(positionInfo).getMTitle());			
			return convertView;
		}
		/**
		 * Inflates a row lazily on first access and caches its text view, so rebinding a recycled
		 * row does not call findViewById again.
		 */
		private class ViewWwapper
		{
			View cView;
			TextView cTextViewName;			
			private View getView()
			{
				if(cView==null)
				{
					cView=FInflater.inflate(R.layout.file_main_item, null);
				}
				return cView;
			}
			private TextView getTextViewName()
			{
				if(cTextViewName==null)
				{
					cTextViewName=(TextView)getView().findViewById(R.id.file_main_item_text);
				}
				return cTextViewName;
			}
		}
	}
	
}
