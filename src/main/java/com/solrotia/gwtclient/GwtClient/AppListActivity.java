/*
 * Lists the applications or desktops that a server's agent page returns as INI text, and starts
 * remote sessions or desktop power operations for the chosen row. onCreate reads server settings
 * from the intent and from the ServerDao row at servernum, parses the IniContent extra with
 * IniClass through getData into AppDataList and Dirlist, and binds AppListAdapter. A row tap opens
 * folderapplist for a folder, or in app mode runs getApplication and goAndConnect on a MyThread to
 * start SessionActivity; in desktop mode it reveals the row's buttons instead. The power popup
 * sends a PowerOperate request on a new thread, and appMyHandler checks its Result. starttimer
 * then polls GETAppList until desktop_power_statue reaches the state that operate expects, posting
 * list refreshes to mHandler, while opreateFlag stays false so further power clicks only show a
 * toast.
 */
package com.solrotia.gwtclient.GwtClient;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotia.gwtclient.R;
import com.solrotia.gwtclient.dao.HostInfo;
import com.solrotia.gwtclient.db.ServerDao;
import com.solrotia.gwtclient.presentation.SessionActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;

/**
 * Rows come from AppDataList first and Dirlist after it; the scroll callbacks only record the
 * first and visible item counts.
 */
public class AppListActivity extends ListActivity implements OnScrollListener {
	private static final String TAG = "App_list";
	/**
	 * The power-up thread sends POWERUP as msg.what. appMyHandler matches cases 1 and 2 as
	 * literals: the restart thread sends 1 and the power-off thread sends 2, so these handler
	 * cases line up with the constants by number only.
	 */
	public static final int POWERUP = 0;
	public static final int POWEROFF = 1;
	public static final int STARTUP = 2;
	private int vernum;
     int  []buttonposition;
	/**
	 * servernum is the row index used for both the ServerDao cursor and serverlist; countnum is
	 * the parsed Count extra, which godirapp compares against 10.
	 */
	int servernum,countnum;
    private ImageButton[] Event1 ;
	String Desktop;
	private AppListAdapter adapter;
	private int first = 0;
	private int pressflag = 0;
	String model = Build.MODEL;
	private int visible = 0;
	private int screencount = 0;
	/**
	 * getrap, deskType, FAppIDList and Serverid are parallel arrays indexed by app row, each sized
	 * to the app count in getApplistData.
	 */
	private String[] getrap ;
	private String[] deskType ;
	/**
	 * The last list position tapped; the power requests use it to pick Serverid, the poll uses it
	 * to read the row's power status, and the folder paths subtract the app count from it.
	 */
	private int selectitem = 0;
	/**
	 * Holds whichever INI response was parsed last; the handlers, the poll task and getApplication
	 * all reassign it, so a read sees the newest parse.
	 */
	private IniClass FIni;
	private String LName;
	private String LPWD;
	private String Host;
	private String Port;
	private String[] FAppIDList;
	private String[] FDirIDList;
	private String[] FLoginPara;
	private String[] Serverid;
	private View loadMoreView;
	private ImageButton PowerupButton;
	private ImageButton StartupButton;
	private ImageButton PoweroffButton;
	private TextView PowerTitle = null;
	private TimerTask task;
	private Timer timer ;
	private Timer timer1;
	private Timer timer2;
	int dirsize = 0;
	private String AgentPage = null;
	private PopupWindow pw = null;
	private PopupWindow powerset = null;
	private int connect;
	/**
	 * Set to "1" or "0" by getApplication and passed to SessionActivity.
	 */
	private String newvirtualflag;

	int authentication = 0;
    private int FAppCount;
    /**
     * Set to 1 when an app-mode row click starts a connection; MyThread resets it to 0, and clicks
     * are ignored in between.
     */
    private int listClickflag = 0;
    /**
     * Folder rows shown after the app rows; each map holds a title and a null img.
     */
    List<Map<String, Object>> Dirlist = new ArrayList<Map<String, Object>>();
    private String ip;   
    int buttoncount = 0;
    private int isdesktop;
    private DisplayMetrics dm;
    private HostInfo dataModel = null;
    /**
     * Cleared while a power operation is in flight and set again when it ends or fails, so the
     * popup buttons and Ongoset refuse new work meanwhile.
     */
    public boolean opreateFlag = true;
    /**
     * Becomes false after a completed power-off and true after a completed power-up; appMyHandler
     * case 2 accepts a power-off only while it is true.
     */
    public boolean stopFlag = true;
    /**
     * Tracks the two phases of a restart: true while waiting for the desktop to go down, false
     * while waiting for it to come back up.
     */
    public boolean startStatus = true;
    
    ServerDao serverDao = null;
	/**
	 * Rebuilt by initlist from every DAO row, so serverlist.get(servernum) is the server whose row
	 * onCreate read.
	 */
	private List<HostInfo> serverlist = new ArrayList<HostInfo>();
	/**
	 * One row holder per list position; onListItemClick looks up the holders here to toggle each
	 * row's buttons.
	 */
	private List<DataModelClass> buttonlist  = new ArrayList<DataModelClass>();
	/**
	 * Set by the popup buttons to "start", "restart" or "down", and read by the poll task to
	 * choose what status to wait for.
	 */
	private String operate = "";
	public Intent appIntent;

	/**
	 * Runs the PowerOperate replies; it is created on the activity's thread, so the worker threads
	 * reach the UI through it. A reply counts as accepted when its [Result] Result key exists and
	 * is not "-2"; the handler then arms the poll, and otherwise it shows a failure toast,
	 * dismisses the progress popup and frees opreateFlag.
	 */
	Handler appMyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case POWERUP:
				String powerresult = String.valueOf(msg.obj) ;
				// Every response gets the same [Login] section appended before parsing, because
				// getApplistData rereads LName and LPWD from FIni's Login section.
				String powerupresult = powerresult + "\n[Login]\n"
						+ "LName=" + LName + "\n" + "LPWD=" + LPWD
						+ "\n";
				InputStream powerupis = new ByteArrayInputStream(powerupresult.getBytes());
				FIni = new IniClass(powerupis);
				String ops = FIni.getValue("Result", "Result"); 
				if(ops != null && ! ops.equalsIgnoreCase("-2")){
					starttimer();
					// After an accepted power-up, the first status poll fires 20 seconds later.
					timer.schedule(task, 20000);
				}else{
					Toast.makeText(AppListActivity.this, "操作失败", Toast.LENGTH_LONG).show();
		        	pw.dismiss();
		        	opreateFlag = true;
				}
				break;
				
			// result of the restart request
			case 1:
				String restartxml ;
				// An empty restart reply is not parsed; polling still starts, 10 seconds later.
				if (!String.valueOf(msg.obj).equals("")) {
					restartxml = String.valueOf(msg.obj) ;
				} else{
					pw.isShowing();
					
					starttimer();
					timer.schedule(task, 10000);
					
					break;
				}
				restartxml = restartxml + "\n[Login]\n"
						+ "LName=" + LName + "\n" + "LPWD=" + LPWD
						+ "\n";
				InputStream restartis = new ByteArrayInputStream(restartxml.getBytes());
				FIni = new IniClass(restartis);
				ops = FIni.getValue("Result", "Result"); 
				if(ops != null && ! ops.equalsIgnoreCase("-2")){
					starttimer();
					// An accepted restart polls after 2 seconds, so the drop to the powered-off
					// state is caught early.
					timer.schedule(task, 2000);
				}else{
					Toast.makeText(AppListActivity.this, "操作失败", Toast.LENGTH_LONG).show();
		        	pw.dismiss();
		        	opreateFlag = true;
				}
				break;
				
			// result of the power-off request; desktop_power_statue 1 means powered off
			case 2:
					String poweroffresult = String.valueOf(msg.obj) ;
					String poweroffxml = poweroffresult + "\n[Login]\n"
							+ "LName=" + LName + "\n" + "LPWD=" + LPWD
							+ "\n";
					InputStream poweroffis = new ByteArrayInputStream(poweroffxml.getBytes());
					FIni = new IniClass(poweroffis);
					ops = FIni.getValue("Result", "Result"); 
					// A power-off counts as accepted only while stopFlag is true and the selected
					// row's status is not already "1".
					if(ops != null && ! ops.equalsIgnoreCase("-2") && stopFlag
							&& !AppDataList.get(selectitem).get("desktop_power_statue").equals("1")){
						starttimer();
						timer.schedule(task, 20000);
				}else{
					Toast.makeText(AppListActivity.this, "操作失败", Toast.LENGTH_LONG).show();
		        	pw.dismiss();
		        	opreateFlag = true;
				}
				break;

			default:
				break;
			}
		}
	};
	// 启动timer工作
		public void  starttimer(){
			// Only builds a fresh Timer and TimerTask; each caller must then call
			// timer.schedule(task, delay). A poll that has to continue calls starttimer again,
			// replacing both fields, so each Timer runs its task once, on the Timer's own thread.
			timer = new Timer();
			task = new TimerTask() {
				public void run() {
					String loginName = "";
					// If encoding fails, the name stays empty and the password stays raw LPWD.
					String loginPwd = LPWD;
				    try {
						loginName = URLEncoder.encode(LName, "GB2312");
						loginPwd = URLEncoder.encode(LPWD, "GB2312");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String iniurl_conn = "http://" + Host + ":" + Port + "/" + AgentPage
							+ "?CMD=GETAppList&Language=ZH-CN&User=" + loginName + "&PWD=" + loginPwd
							+ "&Domain=" + Domain + "&AuthFlag=&AuthType=0&OS=Android"; 
					HttpGetClass http = new HttpGetClass(iniurl_conn);
					try {
						http.Execute();
					} catch (ClientProtocolException e) {
					} catch (IOException e) {
					}
					// Exceptions from Execute are swallowed, so this reads whatever text the
					// client holds, even after a failed request.
					String inis = http.gethttpstr();
					inis = inis + "\n[Login]\n"
							+ "LName=" + LName + "\n" + "LPWD=" + LPWD
							+ "\n";
					InputStream is = new ByteArrayInputStream(inis.getBytes());
					FIni = new IniClass(is);
					// 请求失败或应答中没有列表: 报告操作失败, 停止轮询
					if (!"1".equals(FIni.getValue("MutiClient", "Android"))) {
						opreateFlag = true;
						startStatus = true;
						timer.cancel();
						// Message 2000 makes mHandler show a failure toast and dismiss the
						// progress popup.
						postMessage(2000, 10);
						return;
					}
					// Replaces the list the adapter reads from; the view is redrawn only when
					// message 100 reaches mHandler.
					AppDataList = getData();
					// A power-up is done when the selected row's status reads "2"; until then,
					// polls repeat every 10 seconds.
					if (operate.equals("start")) {
						if (AppDataList.get(selectitem).get("desktop_power_statue").equals("2")) {
							if (adapter != null) {
								postMessage(100, 10);
							}
							opreateFlag = true;
							stopFlag = true;
							timer.cancel();
						} else
							{
								starttimer();
								timer.schedule(task, 10000);
							}

					}
					else if (operate.equals("restart")) {
						// First restart phase: wait for status "1", then flip startStatus and keep
						// polling. The refresh posted here leaves the popup open, because mHandler
						// dismisses it only while startStatus is true.
						if (startStatus) {
							if (AppDataList.get(selectitem).get("desktop_power_statue").equals("1")) {
								startStatus = false;
								if (adapter != null) {
									postMessage(100, 10);
								}
								timer.cancel();
								starttimer();
								timer.schedule(task, 10000);

							} else {
								starttimer();
								timer.schedule(task, 10000);
							}
						} else {
							// Second restart phase: status "2" ends the operation, restores both
							// flags and refreshes the list, which now also closes the popup.
							if (AppDataList.get(selectitem).get("desktop_power_statue").equals("2")) {
								startStatus = true;
								opreateFlag = true;
								if (adapter != null) {
									postMessage(100, 10);
								}
								timer.cancel();
							} else {
								starttimer();
								timer.schedule(task, 10000);
							}
						}

					}
					else if (operate.equals("down")) {
						// A power-off is done at status "1"; stopFlag goes false, so case 2 in
						// appMyHandler refuses another power-off until a power-up completes.
						if (AppDataList.get(selectitem).get("desktop_power_statue").equals("1")) {
							if (adapter != null) {
								postMessage(100, 10);
							}
							opreateFlag = true;
							stopFlag = false;
							timer.cancel();
						} else
						{
						starttimer();
						timer.schedule(task, 10000);
						}

					} else  {
							if (adapter != null) {
								postMessage(100, 10);
							}
							timer.cancel();
						}
			
				
				}
			};
			
		}
		// pop up powersetwindow
		public void popuppowerwindow()
		{
		// textEntryView holds the three power buttons and is built once from onCreate; Ongoset
		// shows it in pw. Each button sets operate, replaces pw with a strip titled with the
		// operation that is screen-wide, 50 px high and anchored at the bottom of showview, then
		// sends PowerOperate with its Operation code on a new thread if opreateFlag allows.
		LayoutInflater textEntryFactory = LayoutInflater.from(AppListActivity.this);
		textEntryView = textEntryFactory.inflate(R.layout.loadmore, null);
		
		PowerupButton = (ImageButton) textEntryView.findViewById(R.id.Btnpowerup);
		PowerupButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				operate = "start";
				LayoutInflater factory = LayoutInflater.from(AppListActivity
						.this);
				powerloadview = factory.inflate(R.layout.powerset, null);
				PowerTitle = (TextView) powerloadview.findViewById(R.id.textView1);
				PowerTitle.setText(getResources().getString(R.string.powerup));
		        pw.dismiss();
		        // pw was just dismissed, so this branch runs and swaps the button strip for the
		        // progress strip.
		        if(!pw.isShowing())
		        {
		      	  pw = new PopupWindow(powerloadview);
		      	  pw.showAtLocation(showview, Gravity.BOTTOM, 0, 0);
		      	  float width = dm.widthPixels;
		      	  pw.update(0, 0, (int)width, 50);
		        	
		        }
		        				
		      	if(opreateFlag){
		    	
		    	opreateFlag = false;
 				new Thread(new Runnable() {
					@Override
					public void run() {
						String loginName = "";
						String loginPwd = LPWD;
					    try {
							loginName = URLEncoder.encode(LName, "GB2312");
							loginPwd = URLEncoder.encode(LPWD, "GB2312");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
							// The DesktopId is app_id minus its first three characters, e.g.
							// "abc123" gives "123"; FPosition is the last position handed to the
							// adapter's getItemId.
							int count = FAppIDList[FPosition].length();
							
							String desktopid = FAppIDList[FPosition].substring(3,
							count);
						String url;
						String urlpt1;
						String urlpt2;
						url = "http://" + Host + ":" + Port + "/" + AgentPage
								+ "?CMD=PowerOperate&Language=ZH-CN&User=";
						urlpt1 = loginName + "&PWD=";
						urlpt2 = loginPwd
								+ "&Domain="
								+ Domain
								+ "&Auth_Flag=&AuthType=0&SvrId="
								+ Serverid[selectitem]
								+ "&DesktopId=" + desktopid
								+ "&Operation=" + "2";
						// The power-up button sends Operation=2 with the selected row's ServerId.
						url = url + urlpt1 + urlpt2;
						HttpGetClass get = new HttpGetClass(url);
						powertype = 0;
						try {
							get.Execute();
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(AppListActivity.this,
											"do nothing", Toast.LENGTH_SHORT).show();
								}
							});
						}
						// This text is sent even after a failed Execute; appMyHandler then decides
						// from its Result key.
						String tmp = get.gethttpstr();
						Message msg = new Message();
						msg.what = POWERUP;
						msg.obj = tmp;
						appMyHandler.sendMessage(msg);
					}
				}).start();
				
		        }
		      	else{
		      		Toast.makeText(AppListActivity.this, "已有操作正在运行", Toast.LENGTH_SHORT).show();
		      	}
			}
		});

		StartupButton = (ImageButton) textEntryView
				.findViewById(R.id.Btnstartup);
		StartupButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				operate = "restart";
				LayoutInflater factory = LayoutInflater.from(AppListActivity
						.this);
				powerloadview = factory.inflate(R.layout.powerset, null);
				PowerTitle = (TextView) powerloadview
						.findViewById(R.id.textView1);
				PowerTitle.setText(getResources().getString(
						R.string.startup));
		        pw.dismiss();
	
		        if(!pw.isShowing())
		        {
		      	  pw = new PopupWindow(powerloadview);
		      	  pw.showAtLocation(showview, Gravity.BOTTOM, 0, 0);
		      	  float width = dm.widthPixels;
		      	  pw.update(0, 0, (int)width, 50);
		        }
		        				
		      	if(opreateFlag){
		    	
		      		opreateFlag = false;
		      		
				new Thread(new Runnable() {
					@Override
					public void run() {
						String loginName = "";
						String loginPwd = LPWD;
					    try {
							loginName = URLEncoder.encode(LName, "GB2312");
							loginPwd = URLEncoder.encode(LPWD, "GB2312");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
							int count = FAppIDList[FPosition].length();
							String desktopid = FAppIDList[FPosition].substring(3,
							count);
						String url;
						String urlpt1;
						String urlpt2;
						url = "http://" + Host + ":" + Port + "/" + AgentPage
								+ "?CMD=PowerOperate&Language=ZH-CN&User=";
						urlpt1 = loginName + "&PWD=";
						urlpt2 = loginPwd
								+ "&Domain="
								+ Domain
								+ "&Auth_Flag=&AuthType=0&SvrId="
								+ Serverid[selectitem]
								+ "&DesktopId=" + desktopid
								+ "&Operation=" + "3";
						url = url + urlpt1 + urlpt2;
						HttpGetClass get = new HttpGetClass(url);
						try {
							get.Execute();
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(AppListActivity.this,
											"do nothing", Toast.LENGTH_SHORT).show();
								}
							});
						}
						String tmp = get.gethttpstr();
						Message msg = new Message();
						// handled as the restart result
						msg.what = 1;
						msg.obj = tmp;
						appMyHandler.sendMessage(msg);
					}
				}).start();
				
				}
		      	else{
		      		Toast.makeText(AppListActivity.this, "已有操作正在运行", Toast.LENGTH_SHORT).show();
		      	}
				}
		});
		PoweroffButton = (ImageButton) textEntryView.findViewById(R.id.Btnpoweroff);
		PoweroffButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				operate = "down";
				LayoutInflater factory = LayoutInflater.from(AppListActivity.this);
				powerloadview = factory.inflate(R.layout.powerset, null);
				PowerTitle = (TextView) powerloadview.findViewById(R.id.textView1);
				PowerTitle.setText(getResources().getString(R.string.poweroff));
				pw.dismiss();
		        if(!pw.isShowing())
		        {
		      	  pw = new PopupWindow(powerloadview);
		      	  pw.showAtLocation(showview, Gravity.BOTTOM, 0, 0);
		      	  float width = dm.widthPixels;
		      	  pw.update(0, 0, (int)width, 50);
		        }
		        	if(opreateFlag){
			    	
			    	opreateFlag = false;
					new Thread(new Runnable() {
						@Override
						public void run() {
							String loginName = "";
							String loginPwd = LPWD;
						    try {
								loginName = URLEncoder.encode(LName, "GB2312");
								loginPwd = URLEncoder.encode(LPWD, "GB2312");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
								int count = FAppIDList[FPosition].length();
								
								String desktopid = FAppIDList[FPosition]
										.substring(3, count);
							String url;
							String urlpt1;
							String urlpt2;
							url = "http://" + Host + ":" + Port + "/"
									+ AgentPage
									+ "?CMD=PowerOperate&Language=ZH-CN&User=";
							urlpt1 = loginName + "&PWD=";
							urlpt2 = loginPwd + "&Domain=" + Domain
									+ "&Auth_Flag=&AuthType=0&SvrId="
									+ Serverid[selectitem]
									+ "&DesktopId=" + desktopid
									+ "&Operation=" + "1";
							url = url + urlpt1 + urlpt2;
							HttpGetClass get = new HttpGetClass(url);
							powertype = 2;
							try {
								get.Execute();
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(AppListActivity.this, "do nothing",
												Toast.LENGTH_SHORT).show();
									}
								});
							}
							String tmp = get.gethttpstr();
							Message msg = new Message();
							// handled as the power-off result
							msg.what = 2;
							msg.obj = tmp;
							appMyHandler.sendMessage(msg);
						}
					}).start();
			}
		      	else{
		      		Toast.makeText(AppListActivity.this, "已有操作正在运行", Toast.LENGTH_SHORT).show();
		      	}
				}
		});
		}
		
        public void postMessage(int what, int delayMillis)
        {
            Message msg = mHandler.obtainMessage(what);
            mHandler.sendMessageDelayed(msg, delayMillis);
        }
	/**
	 * Domain comes from the "domain" extra and goes into every agent URL.
	 */
	private String Domain;
	/**
	 * FPosition is written by AppListAdapter.getItemId and read by the request builders.
	 */
	private int FPosition;
	private View powerloadview;
	private View textEntryView;
	private int mycount;
    Handler mHandler;
    static Context context;
	/**
	 * serverposition, Count and IsDesktop must hold integer strings, or Integer.parseInt throws.
	 * When ServerDao has rows, the row at servernum supplies the lock-landscape flag, resolution,
	 * connect mode and authentication; a locklandscape value of 1 forces landscape.
	 */
	public void onCreate(Bundle savedInstanceState)
        {
			dm = getResources().getDisplayMetrics();
			buttonposition = new int[10];
            getListView().setCacheColorHint(Color.TRANSPARENT);
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
			appIntent = intent;
			String Inistring = intent.getStringExtra("IniContent");
			String serverposition = intent.getStringExtra("serverposition");
			servernum = Integer.parseInt(serverposition);
			String countapp = intent.getStringExtra("Count");
			countnum = Integer.parseInt(countapp);
			ListView listview = this.getListView();
			Desktop = intent.getStringExtra("IsDesktop");
			isdesktop = Integer.parseInt(Desktop);
			listview.setBackgroundColor(Color.WHITE);
			listview.setCacheColorHint(Color.TRANSPARENT);
			Host = intent.getStringExtra("Host");
			Port = intent.getStringExtra("Port");
			 Domain = intent.getStringExtra("domain");
			AgentPage = intent.getStringExtra("TheAgentPage");
			
			serverDao = new ServerDao(getApplicationContext());
			serverDao.open();
			Cursor cur = serverDao.fetchAllData();
			int lockland = 0;
			int m=cur.getCount();
			if(m!=0){

				cur.moveToPosition(servernum);
				 lockland = Integer.parseInt(cur.getString(cur
										.getColumnIndex("locklandscape")));
				 width = Integer.parseInt(cur.getString(cur
						.getColumnIndex("resolution_width")));
				 height = Integer.parseInt(cur.getString(cur
						.getColumnIndex("resolution_height")));
				 connect = Integer.parseInt(cur.getString(cur
						.getColumnIndex("connect")));
				 authentication = Integer.parseInt(cur.getString(cur
						.getColumnIndex("authentication")));
				 ip = Host;
				 if(lockland == 1){
					 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				 }
			}
			cur.close();
			serverDao.close();
			// The IniContent extra is parsed again into FIni, and getData builds both the app list
			// and the folder list from it.
			String inisresultapplist = appIntent.getStringExtra("IniContent");
			InputStream Isapplist = new ByteArrayInputStream(inisresultapplist.getBytes());
			FIni = new IniClass(Isapplist);
			AppDataList = getData();
			if (AppDataList == null)
				finish();
			else
				{
			adapter = new AppListAdapter(this);
			setListAdapter(adapter);
			// 100 redraws the list and closes the popup unless a restart is mid-way; 500, posted
			// by getApplication on a non-zero result, only toasts; 2000, posted by the poll,
			// toasts and closes the popup.
			mHandler = new Handler()
	        {
	                    @Override
	                    public void handleMessage(Message msg)
	                    {
	                            if (Thread.currentThread().isInterrupted())
	                            {
	                                    return;
	                            }

	                            switch (msg.what)
	                            {
	                            case 100:
	                            	adapter.notifyDataSetChanged();
	                            	if(startStatus)
	                            	pw.dismiss();
	                                    break;
	                            case 500:
	                            case 2000:
	                            	Toast.makeText(AppListActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
	                            	if(msg.what == 2000)
	                            		pw.dismiss();
	                                    break;
	                            }

	                            super.handleMessage(msg);
	                    }
	            };
			 getListView().setOnScrollListener(this);

			 // Builds the power buttons now, so Ongoset can show them later.
			 popuppowerwindow();
        }
	}	
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	

	/**
	 * Positions below AppDataList.size() are apps and the rest are folders; with 3 apps and 2
	 * folders, getCount is 5 and position 4 shows Dirlist.get(1).
	 */
	public class AppListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public AppListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return AppDataList.size()+dirsize;
			
			
		}

		public Object getItem(int arg0) {
			return null;
		}

		/**
		 * Records the position as FPosition, which getApplication and the power threads later use
		 * as the app index.
		 */
		public long getItemId(int arg0) {

			FPosition = arg0;
			return 0;
		}

		/**
		 * Inflates a new row on every call, whether or not convertView is given. BtnConnect starts
		 * hidden; BtnSet is INVISIBLE for non-type-1 apps and for folders, and GONE for type 1.
		 * The first branch appends the holder to buttonlist; the second replaces the entry at
		 * position, or appends if the list is shorter.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			DataModelClass holder;
			if (convertView == null) {
				holder = new DataModelClass();
				
				convertView = mInflater.inflate(R.layout.applist, null);
				holder.FIcon = (ImageView) convertView.findViewById(R.id.Icon);
				holder.FTitle = (TextView) convertView
						.findViewById(R.id.ALAppName);
				holder.FTitle.setTextColor(Color.BLACK);
				holder.FEvent1 = (ImageButton) convertView
						.findViewById(R.id.BtnConnect);
				holder.FEvent1.setVisibility(View.INVISIBLE);
				// position+1 <= size is true only for app rows.
				if(position+1<=AppDataList.size()){
					
					if(! AppDataList.get(position).get("type").equals("1")){
						holder.Event = (ImageButton) convertView.findViewById(R.id.BtnSet);
						if(Desktop.equals("1"))
							holder.Event.setVisibility(View.INVISIBLE);
							holder.Event.setVisibility(View.INVISIBLE);
					}else{
						holder.Event = (ImageButton) convertView.findViewById(R.id.BtnSet);
						holder.Event.setVisibility(View.GONE);
					}
					holder.type = (String) AppDataList.get(position).get("type");
				}
				else{
					holder.Event = (ImageButton) convertView.findViewById(R.id.BtnSet);
					holder.Event.setVisibility(View.INVISIBLE);
				}
				buttonlist.add(holder);
				
				Log.i(TAG, "the position is " + Integer.toString(position));
				
				
				
				convertView.setTag(holder);			
				screencount++;
			} else {
				holder = new DataModelClass();
				
				convertView = mInflater.inflate(R.layout.applist, null);
				holder.FIcon = (ImageView) convertView.findViewById(R.id.Icon);
				holder.FTitle = (TextView) convertView
						.findViewById(R.id.ALAppName);
				holder.FTitle.setTextColor(Color.BLACK);
				holder.FEvent1 = (ImageButton) convertView
						.findViewById(R.id.BtnConnect);
				holder.FEvent1.setVisibility(View.INVISIBLE);
				if(position+1<=AppDataList.size()){
					
					if(! AppDataList.get(position).get("type").equals("1")){	
					holder.Event = (ImageButton) convertView.findViewById(R.id.BtnSet);
					if(Desktop.equals("1"))
						holder.Event.setVisibility(View.INVISIBLE);
					else
						holder.Event.setVisibility(View.INVISIBLE);
					}else{
						holder.Event = (ImageButton) convertView.findViewById(R.id.BtnSet);
						holder.Event.setVisibility(View.GONE);
					}
					holder.type = (String) AppDataList.get(position).get("type");
				}
				else{
					holder.Event = (ImageButton) convertView.findViewById(R.id.BtnSet);
					holder.Event.setVisibility(View.INVISIBLE);
				}
				// Keeps buttonlist aligned by position when the list recycles rows.
				if(position<buttonlist.size())
					buttonlist.set(position, holder);
				else
					buttonlist.add(holder);
				Log.i(TAG, "the position is " + Integer.toString(position));
				
				convertView.setTag(holder);						
			}
			convertView.setFocusable(false);
			// App rows show their decoded icon bitmap; folder rows show the folder drawable with
			// the Dirlist title.
			if(position+1<=AppDataList.size()){
				holder.FIcon
						.setImageBitmap((Bitmap) AppDataList.get(position)
								.get("img"));
				holder.FTitle.setText((String) AppDataList.get(position)
						.get("title"));
			}else{
				holder.FIcon.setImageResource(R.drawable.folder1);
				holder.FTitle.setText((String) Dirlist.get(position-AppDataList.size())
						.get("title"));
			}
			// App rows connect to selectitem through BtnConnect and open the power popup through
			// BtnSet; folder rows open the folder through BtnConnect.
			if(position+1<=AppDataList.size()){
				
				holder.FEvent1.setOnClickListener(OngoToapp10);
				holder.Event.setOnClickListener(Ongoset);
			}else{
				holder.FEvent1.setOnClickListener(dirapp);
			}
			countapp++;
			return convertView;
		}

	}
/**
 * Records the tapped button as showview, the anchor for later progress popups. It shows the power
 * buttons when pw is null or hidden, dismisses pw when it is showing, and then resizes pw to
 * screen width by 50 px; while opreateFlag is false it only toasts.
 */
private OnClickListener Ongoset = new OnClickListener () {
	public void onClick(View v) {
		showview = v;
		WindowManager   wm   =   (WindowManager)   getSystemService(Context.WINDOW_SERVICE);    
		int   width   =   wm.getDefaultDisplay().getWidth();  //   宽度    
		int   height   =   wm.getDefaultDisplay().getHeight();  
		       
		if(opreateFlag){
		  if (pw == null) {
			  pw = new PopupWindow(textEntryView);
	     	  pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}else if(!pw.isShowing()){
    	pw = new PopupWindow(textEntryView);
   	  	pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			else if (pw.isShowing()){
	        	pw.dismiss();
			}
		  	float width1 = dm.widthPixels;
	      	pw.update(0, 0, (int)width1, 50);	
		  }
		else{
			Toast.makeText(AppListActivity.this, "操作正在运行", Toast.LENGTH_SHORT).show();
		}
        }
	};
	
	static {  
	    // If the native library fails to load, the error is only logged and the activity still
	    // runs.
	    try {  
	        System.loadLibrary("realorrap");  
	    } catch (UnsatisfiedLinkError e) {  
	        Log.e("JNI", "Could not load native librealorrap.so");  
	    }  
	}
	int countapp = 0;
	private View showview;

	private int powertype;
	private int height;
	private int width;
	private int fileport;
	private String fileuser;

	/**
	 * Each map holds "type", "title" and "img", plus "desktop_power_statue" in desktop mode.
	 */
	private List<Map<String, Object>> AppDataList;
	/**
	 * Connects the currently selected row rather than a fixed index.
	 */
	private OnClickListener OngoToapp10 = new OnClickListener() {
		public void onClick(View v) {
				goapp(selectitem);
		}
	};
	private OnClickListener OngoToapp1 = new OnClickListener() {
		public void onClick(View v) {
			goapp(0);
		}
	};
	private OnClickListener OngoToapp2 = new OnClickListener() {
		public void onClick(View v) {
			goapp(1);
		}
	};
	private OnClickListener OngoToapp3 = new OnClickListener() {
		public void onClick(View v) {
			goapp(2);
		}
	};
	private OnClickListener OngoToapp4 = new OnClickListener() {
		public void onClick(View v) {
			goapp(3);
		}
	};
	private OnClickListener OngoToapp5 = new OnClickListener() {
		public void onClick(View v) {
			goapp(4);
		}
	};
	private OnClickListener OngoToapp6 = new OnClickListener() {
		public void onClick(View v) {
			goapp(5);
		}
	};
	private OnClickListener OngoToapp7 = new OnClickListener() {
		public void onClick(View v) {
			goapp(6);
		}
	};
	private OnClickListener OngoToapp8 = new OnClickListener() {
		public void onClick(View v) {
			goapp(7);
		}
	};
	private OnClickListener OngoToapp9 = new OnClickListener() {
		public void onClick(View v) {
			goapp(8);
		}
	};
	private OnClickListener OngoToapp11 = new OnClickListener() {
		public void onClick(View v) {
			goapp(10);
		}
	};
	private OnClickListener OngoToapp12 = new OnClickListener() {
		public void onClick(View v) {
			goapp(11);
		}
	};
	private OnClickListener OngoToapp13 = new OnClickListener() {
		public void onClick(View v) {
			goapp(12);
		}
	};
	private OnClickListener OngoToapp14 = new OnClickListener() {
		public void onClick(View v) {
			goapp(13);
		}
	};
	private OnClickListener OngoToapp15 = new OnClickListener() {
		public void onClick(View v) {
			goapp(14);
		}
	};
	private OnClickListener OngoToapp16 = new OnClickListener() {
		public void onClick(View v) {
			goapp(15);
		}
	};
	private OnClickListener OngoToapp17 = new OnClickListener() {
		public void onClick(View v) {
			goapp(16);
		}
	};
	private OnClickListener OngoToapp18 = new OnClickListener() {
		public void onClick(View v) {
			goapp(17);
		}
	};
	private OnClickListener OngoToapp19 = new OnClickListener() {
		public void onClick(View v) {
			goapp(18);
		}
	};
	private OnClickListener OngoToapp20 = new OnClickListener() {
		public void onClick(View v) {
			goapp(19);
		}
	};
	private OnClickListener OngoToapp21 = new OnClickListener() {
		public void onClick(View v) {
			goapp(20);
		}
	};
	private OnClickListener OngoToapp22 = new OnClickListener() {
		public void onClick(View v) {
			goapp(21);
		}
	};
	private OnClickListener OngoToapp23 = new OnClickListener() {
		public void onClick(View v) {
			goapp(22);
		}
	};
	private OnClickListener OngoToapp24 = new OnClickListener() {
		public void onClick(View v) {
			goapp(23);
		}
	};
	private OnClickListener OngoToapp25 = new OnClickListener() {
		public void onClick(View v) {
			goapp(24);
		}
	};
	private OnClickListener OngoToapp26 = new OnClickListener() {
		public void onClick(View v) {
			goapp(25);
		}
	};
	private OnClickListener OngoToapp27 = new OnClickListener() {
		public void onClick(View v) {
			goapp(26);
		}
	};
	private OnClickListener OngoToapp28 = new OnClickListener() {
		public void onClick(View v) {
			goapp(27);
		}
	};
	private OnClickListener OngoToapp29 = new OnClickListener() {
		public void onClick(View v) {
			goapp(28);
		}
	};
	private OnClickListener OngoToapp30 = new OnClickListener() {
		public void onClick(View v) {
			goapp(29);
		}
	};

	/**
	 * The folder index is selectitem minus the app count; e.g. with 3 apps, selectitem 4 opens
	 * Dirlist.get(1).
	 */
	private OnClickListener dirapp = new OnClickListener() {
		public void onClick(View v) {
			
			int m = selectitem-AppDataList.size();
			String name = (String) Dirlist.get(m).get("title");
			godirapp(name);
		}
	};
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		visible = visibleItemCount;
		first = firstVisibleItem;
	}

	/**
	 * Reads two hex digits per byte and rounds the count up for odd lengths; e.g. "0aff" gives
	 * {10, -1}, since 0xff cast to byte is -1.
	 */
	private static byte[] Hex2Byte(String hex) {
		int iCount = hex.length();
		if (iCount % 2 > 0) {
			iCount = (iCount / 2) + 1;
		} else
			iCount = iCount / 2;
		byte[] b = new byte[iCount];
		for (int i = 0; i < iCount; i++) {
			String s = (String) hex.subSequence(i * 2, (i * 2) + 2);
			if (i == iCount - 1 && (iCount % 2) > 0)
				b[i] = (byte) Integer.parseInt(s, 16);
			else
				b[i] = (byte) Integer.parseInt(s, 16);

		}
		return b;
	}
	/**
	 * Starts folderapplist with Count, thefilename, position, Host and Port. The IniContent extra
	 * is added only when countnum is below 10, but the text is always stored in myapp through
	 * setdata. With 9 or more adapter rows, this activity finishes before the new one starts.
	 */
	private void godirapp(String name) {
		Intent intent = getIntent();
		String countapp = intent.getStringExtra("Count");
		String serverposition = intent.getStringExtra("serverposition");
		String myHost = intent.getStringExtra("Host");
		String myPort = intent.getStringExtra("Port");
		Intent newintent = new Intent(AppListActivity.this, folderapplist.class);
		newintent.putExtra("Count", countapp);
		if (countnum < 10) {
		String Inistring = intent.getStringExtra("IniContent");
		newintent.putExtra("IniContent", Inistring);
		}
		// 列表长时 folderapplist 从 myapp 读取 INI 内容
		((myapp) getApplication()).setdata(intent.getStringExtra("IniContent"));
		newintent.putExtra("thefilename", name); 
		newintent.putExtra("position", serverposition);
		newintent.putExtra("Host", myHost);
		newintent.putExtra("Port", myPort);
		if(this.adapter.getCount()>=9)
			finish();
		startActivity(newintent);
	}
	/**
	 * Collects section names from APP0, APP1, ... in [AppList_NULL] until the first missing key,
	 * then reads each section's name, app_id, ServerId, desktop_type, URL and ico into one row map
	 * and the parallel arrays. It also reloads LName and LPWD from [Login].
	 */
	private List<Map<String, Object>> getApplistData(){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		ArrayList<String> appKeys = new ArrayList<String>();
		EnDeCryptClass crypt = new EnDeCryptClass();
		String key = "";
	
				while ((key = FIni.getValue("AppList_NULL", "APP"
						+ appKeys.size())) != null)
				{
					appKeys.add(key);
		          }
				LName = FIni.getValue("Login", "LName");
				LPWD = FIni.getValue("Login", "LPWD");

				FAppCount = appKeys.size();
				FAppIDList = new String[FAppCount];
				Serverid = new String[FAppCount];
				getrap = new String[FAppCount];
				deskType = new String[FAppCount];
				for (int i = 0; i < FAppCount; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					String s = FIni.getValue(appKeys.get(i), "name").trim();
					FAppIDList[i] = FIni.getValue(appKeys.get(i), "app_id").trim()
							.toString();
					Serverid[i] = FIni.getValue(appKeys.get(i), "ServerId");
					// A missing desktop_type is stored as an empty type.
					if(FIni.getValue(appKeys.get(i), "desktop_type") !=null&&
							FIni.getValue(appKeys.get(i), "desktop_type") !="")
						deskType[i] = FIni.getValue(appKeys.get(i), "desktop_type");
					else
						deskType[i] = "";
					rap = FIni.getValue(appKeys.get(i), "URL");
					// Drops the first six characters of URL before decrypting it into getrap, e.g.
					// "abcdefXYZ" becomes "XYZ".
					rap = rap.substring(6, rap.length());
					
						map.put("type", deskType[i]);

					try {
						getrap[i] = crypt.getDeCrityStrrap(rap);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Power status is stored only in desktop mode, where the poll task reads it.
					if(isdesktop==1)
						map.put("desktop_power_statue", FIni.getValue(appKeys.get(i), "desktop_power_statue"));
					map.put("title", s);
					String strIco = FIni.getValue(appKeys.get(i), "ico");
					byte[] b = Hex2Byte(strIco);
					Bitmap bm = BitmapFactory
							.decodeByteArray(b, 0, b.length);
					map.put("img", bm);
					list.add(map);
				}
		
		return list;
		}

	/**
	 * Walks DIR0, DIR1, ... in [DirList] until a key is missing, skipping "DIR_Null" values; each
	 * other value names a section whose name becomes a folder row. For DIR0=DIR_Null, DIR1=X, then
	 * no DIR2: i goes 0 to 1, X is added, and i becomes 2, which ends the walk with a return of 1.
	 */
	private int getDirlistData() {
		for (int m = 0; m < 500000; m++) 
			;
		String key = "";
		int i = 0;
		int j = 0;
		ArrayList<String> dirKeys = new ArrayList<String>();

		
			while ((key = FIni.getValue("DirList", "DIR"
					+ i)) != null) {
				// 解析每条控制信息的内容
				if (key.equals("DIR_Null")) {
					i++;
					continue;
				} else {
					dirKeys.add(key);
					// j counts keys already turned into rows, so each new key adds exactly one map
					// and advances i by one.
					for (; j < dirKeys.size(); j++) {
						Map<String, Object> map = new HashMap<String, Object>();
						String getname = dirKeys.get(j);
						String s = FIni.getValue(getname, "name")
								.trim();

						map.put("title", s);
						map.put("img", null);
						Dirlist.add(map);
						i++;
					}
				}
			}

		return dirKeys.size();
	}
	/**
	 * Fills both lists only when [MutiClient] Android is "1"; otherwise it returns an empty list.
	 * dirsize is updated before the app list is read.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		if ("1".equals(FIni.getValue("MutiClient", "Android"))) {
			dirsize = getDirlistData();
			list = getApplistData();
		} else {
			Toast.makeText(AppListActivity.this, "", Toast.LENGTH_SHORT).show();
		}
		return list;
	}

	// 启动RDP登陆
	public void startRDP(String[] para) {

			}
	public String getComputer() {
		return "Android";
	}

	public String getFinger() {
		return "A6FD2E0BB";
	}

	/**
	 * Runs on MyThread and fills FLoginPara for goAndConnect. It returns 1 when a request throws,
	 * and -1 after posting 500 when the reply's result is not "0". In desktop mode it fetches
	 * getrap[FPosition] over http. In app mode it calls GETApplication on RAPAgent.XGI and then
	 * GetClientExeVer. It returns 0 on success.
	 */
	private int getApplication(String Computer, String Finger) {
		String key = FIni.getValue("AppList_NULL", "APP" + FPosition);
		String sta;
		byte [] convertstring = new byte [100];
		
			EnDeCryptClass crypt = new EnDeCryptClass();
			FLoginPara = new String[10];
			String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
			// The finger value is "N" followed by the first eight characters of crypt.MD5 of
			// ANDROID_ID, uppercased.
			FLoginPara[6] = crypt.MD5(android_id);
			FLoginPara[6] = FLoginPara[6].substring(0, 8);
			FLoginPara[6] = FLoginPara[6].toUpperCase();
			FLoginPara[6] = "N" + FLoginPara[6];
			String id = "";
		    try {
				id = URLEncoder.encode(LName, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url;
			String url1;
			if(isdesktop==1){
				url = "http://" + Host + ":" + Port + "/" + AgentPage + "?CMD=GETApplication&Language=ZH-CN&User=";
				url1 = "http://" + getrap[FPosition]
						+ "&Computer=" + Computer + "&Finger="
						+ FLoginPara[6];
				HttpGetClass get = new HttpGetClass(url1);
				try {
					get.Execute();
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast
									.makeText(AppListActivity.this, "do nothing",
											Toast.LENGTH_SHORT).show();
						}
					});
					return 1;
				}
				sta = get.gethttpstr();
			}else{
				String url3;
				// Reads serverlist, so initlist must run first, as goapp does; authentication 0
				// selects AuthType=0 and any other value selects AuthType=5.
				if(serverlist.get(servernum).authentication==0){
					url3 ="&AuthType=0";
					 url = "http://" + Host + ":" + Port + "/"
								+ "RAPAgent.XGI"
								+ "?CMD=GETApplication&Language=ZH-CN&User=";
				} else{
					url3 ="&AuthType=5";
					 url = "http://" + Host + ":" + Port + "/"
								+ "RAPAgent.XGI"
								+ "?CMD=GETApplication&Language=ZH-CN&User=";
				}
				String urlpt1 = id + "&PWD=";
				String urlpt2 = LPWD + "&Auth_Flag=" + url3
						+ "&AppID=" + FAppIDList[FPosition] + "&Computer=" + Computer + "&Finger=" + FLoginPara[6];
				url = url + urlpt1 + urlpt2;

				HttpGetClass get = new HttpGetClass(url);
				try {
					get.Execute();
				} catch (Exception e) {

					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(AppListActivity.this, "do nothing",
									Toast.LENGTH_SHORT).show();
						}
					});
					return 1;
				}
				sta = get.gethttpstr();
			}
		  try {
			   id = URLEncoder.encode(LName, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(isdesktop==0) {
			url = "http://" + Host + ":"+ Port +"/RAPAgent.XGI?CMD=GetClientExeVer&Language=ZH-CN";
			HttpGetClass get = new HttpGetClass(url);
			try {
				get.Execute();
			}catch (Exception e){
			
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(AppListActivity.this, "do nothing",
									Toast.LENGTH_SHORT).show();
						}
					});
					return 1;
			}
			
		String version = get.gethttpstr();
		InputStream versionis = new ByteArrayInputStream(version.getBytes());
		FIni=new IniClass(versionis);
		version = FIni.getValue("result", "Version");
		// Keeps the major version only; "6.2.1" gives 6.
		vernum = Integer.parseInt(version.split("\\.")[0]);
		}
			serverDao = new ServerDao(getApplicationContext());
			serverDao.open();
			Cursor cur = serverDao.fetchAllData();
			int m = cur.getCount();
			if(m!=0){

				cur.moveToPosition(servernum);
				// Only app-mode clients with major version 6 or higher read socketport and userid
				// from the server row.
				if(isdesktop==0&&vernum>=6){
			
					fileport =	Integer.parseInt(cur.getString(cur
								.getColumnIndex("socketport")));
				fileuser = cur.getString(cur
						.getColumnIndex("userid"));
			}
		}
			cur.close();
			serverDao.close();
			// Desktop mode and app-mode version 6+ give "1"; older app-mode versions give "0".
			if(isdesktop==1)
				newvirtualflag = String.valueOf(1);
			else{
				if(vernum<6)
					newvirtualflag = String.valueOf(0);
				else
					newvirtualflag = String.valueOf(1);
			}
			// The GETApplication reply is parsed only now, after the version check reused FIni.
			InputStream is = new ByteArrayInputStream(sta.getBytes());
			FIni = new IniClass(is);
			if(isdesktop==1){
			String result = FIni.getValue("result", "Result");
			// Desktop replies use the key "Result" and app replies use "result".
			if (!result.equalsIgnoreCase("0")) {
				postMessage(500, 10);
				return -1;
			}
			}else{
				String result = FIni.getValue("result", "result");
				if (!result.equalsIgnoreCase("0")) {
					postMessage(500, 10);
					return -1;
				}
			}
			// Server_address has the form host:port, e.g. "srv:1234" splits into hostname "srv"
			// and port "1234".
			FLoginPara[0] = FIni.getValue("Server", "Server_address");
			String[] hostPort = FLoginPara[0].split(":");
			FLoginPara[0] = hostPort[0];
			FLoginPara[1] = hostPort[1]; // RAP Port
			try {
				FLoginPara[2] = crypt.getDeCrityStr(FIni.getValue("Server",
						"Login_user"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				FLoginPara[3] = crypt.getDeCrityStr(FIni.getValue("Server",
						"Login_password"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				FLoginPara[8] = crypt.getDeCrityStr(FIni.getValue("Server",
						"Login_domain"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// FLoginPara keeps these slots: 0 host, 1 port, 2 user, 3 password, 4 SessionID, 5
			// shell path, 6 finger, 7 ServerIPType, 8 domain.
			FLoginPara[4] = FIni.getValue("Farm", "SessionID");
			String rapshell = FIni.getValue("Server", "RapShellPath");
			// Round-trips the shell path through UTF-8 bytes before decoding it.
			try {
				convertstring = rapshell.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			try {
				rapshell = new String(convertstring,"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Decodes the shell path characters, then passes them through EnDeCryptClass.crypt,
			// and stores the result for SessionActivity.
			byte[] b = EnDeCryptClass.decode(rapshell.toCharArray());
			FLoginPara[5] = EnDeCryptClass.crypt(b);// 编码
			String servertype = FIni.getValue("Server", "ServerIPType");
			FLoginPara[7] = servertype;

			return 0;
		}
	private String getdeviceID() {
	    TelephonyManager tm =  (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		String deviceID = tm.getDeviceId();
		return deviceID;
	}

	public void showInfo(Rapconn rapconn) {
		String screenready;
		String AppName;
		String sw, sh, sb, kl, hn, sp;
		if (rapconn.screenready)
			screenready = "true";
		else
			screenready = "false";
		sw = String.valueOf(rapconn.screenWidth);
		sh = String.valueOf(rapconn.screenHeight);
		sb = String.valueOf(rapconn.serverBpp);
		kl = String.valueOf(rapconn.keyboardLayout);
		hn = rapconn.hostname;
		sp = rapconn.shellpath;
		AppName = FAppIDList[FPosition];
		new AlertDialog.Builder(this).setTitle("Error Information").setMessage(
				"AppID=" + AppName + "\n screenWidth=" + sw + "\n screenHeight="
						+ sh + "\n serverBpp=" + sb + "\n keyboardLayout=" + kl
						+ "\n hostname=" + hn + "\n shellpath=" + sp
						+ "\n state=" + String.valueOf(rapconn.state)
						+ "\n screenready=" + screenready).setPositiveButton(
				"OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	  String rap;
		/**
		 * Packs FLoginPara and the server settings into the SessionActivity intent with request
		 * code 1. App mode logs in as "GWT" plus LName with the decrypted Login_password; desktop
		 * mode uses LName and LPWD. The FPosition parameter, which MyThread passes as mycount,
		 * selects the appid.
		 */
		protected void goAndConnect(String action, HostInfo selectedServer,
			int FPosition) {
		Intent intent = new Intent(this, SessionActivity.class);
		intent.putExtra("host", selectedServer);// 传递连接服务
		intent.putExtra("newvirtualflag", newvirtualflag);
		// 传递服务器的IP地址， RAP端口， 是免登陆还是直接登陆，以及需要登陆的用户， 密码， sessionid等信息
		intent.putExtra("hostname", FLoginPara[0]);
		intent.putExtra("GWTport", FLoginPara[1]);
		if(isdesktop==0){
			intent.putExtra("loginusename", "GWT"+LName);
			intent.putExtra("pwd", FLoginPara[3]);
		}else{
			intent.putExtra("loginusename", LName);
			intent.putExtra("pwd", LPWD);
		}
		
		intent.putExtra("sessionid", FLoginPara[4]);

		intent.putExtra("ShellPath", FLoginPara[5]); // shellpath
		intent.putExtra("AndroidMemi", FLoginPara[6]); // AndroidMemi
		intent.putExtra("appid", FAppIDList[FPosition]);
		intent.putExtra("Servertype", FLoginPara[7]);
		intent.putExtra("domain", FLoginPara[8]);
		intent.putExtra("isdesktop", Desktop);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		intent.putExtra("connect", connect);
		intent.putExtra("Host", Host);
		intent.putExtra("Port", Port);
		intent.putExtra("desktopstatus", String.valueOf(isdesktop));
		intent.putExtra("port", fileport);
		intent.putExtra("userId", fileuser);
			intent.putExtra("ip", Host);
		
		 startActivityForResult(intent, 1);	// 启动远程连接界面
		}
	

	
	/**
	 * Rebuilds serverlist from every DAO row in cursor order, so index servernum matches the row
	 * that onCreate read.
	 */
	private void initlist() {
		List<HostInfo> servers = new ArrayList<HostInfo>();
		serverlist.clear();
		serverDao = new ServerDao(getApplicationContext());
		serverDao.open();
		Cursor cur = serverDao.fetchAllData();
		if (cur == null || cur.getCount() < 0 || !cur.moveToFirst()) {
			;
		} else {
			do {
				int numColumn = cur.getColumnIndex("name");
				HostInfo host = new HostInfo(
						cur.getInt(cur.getColumnIndex("id")),
						cur.getString(numColumn), cur.getString(cur
								.getColumnIndex("ip")),
						cur.getString(cur.getColumnIndex("username")), cur
								.getString(cur.getColumnIndex("password")), cur
								.getString(cur.getColumnIndex("domain")),
						"",
						Integer.parseInt(cur.getString(cur
								.getColumnIndex("resolution_width"))),
						Integer.parseInt(cur.getString(cur
								.getColumnIndex("resolution_height"))),
						Integer.parseInt(cur.getString(cur
								.getColumnIndex("color"))), cur.getString(cur
								.getColumnIndex("keyboard")),
						Integer.parseInt(cur.getString(cur
								.getColumnIndex("locklandscape"))),
						Integer.parseInt(cur.getString(cur
								.getColumnIndex("authentication"))),
						Integer.parseInt(cur.getString(cur
								.getColumnIndex("usehttps"))),
						Integer.parseInt(cur.getString(cur
								.getColumnIndex("connect"))));
				serverlist.add(host);

			} while (cur.moveToNext());
		}

		serverDao.close();
	}
	
	/**
	 * Ignored while a connection thread runs. In desktop mode it hides the previously selected
	 * row's buttons and shows BtnConnect, plus BtnSet for non-type-1 rows; the buttons then start
	 * the action. In app mode, app rows connect at once and folder rows open folderapplist.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		if(listClickflag == 0) {	
		int previous = selectitem;
		selectitem = position;
		if(isdesktop==1){
						DataModelClass me = buttonlist.get(previous);
						me.FEvent1.setVisibility(View.GONE);
						me.Event.setVisibility(View.GONE);
						DataModelClass me1 = buttonlist.get(selectitem);
						me1.FEvent1.setVisibility(View.VISIBLE);
						if(me1.type != null && !me1.type.equals("1"))
								me1.Event.setVisibility(View.VISIBLE);
						else
							me1.Event.setVisibility(View.GONE);
						// position equals selectitem here, so this repeats the step above on the
						// same holder.
						me1 = buttonlist.get(position);
						me1.FEvent1.setVisibility(View.VISIBLE);
						if(me1.type != null && !me1.type.equals("1"))
							me1.Event.setVisibility(View.VISIBLE);
						else
						me1.Event.setVisibility(View.GONE);
		}else{
			if(position+1<=AppDataList.size()){
			listClickflag = 1;
			goapp(position);
		}
			else{
				wenjianapp();
			}
		}
	}
	}

	private void wenjianapp (){
			int m = selectitem-AppDataList.size();
			String name = (String) Dirlist.get(m).get("title");
			godirapp(name);
	}
	HostInfo selectedServer = null;

	/**
	 * Refreshes serverlist and starts MyThread; position becomes mycount, the appid passed to
	 * goAndConnect, while the GETApplication request itself uses FPosition.
	 */
	private int goapp(int position) {
			initlist();
		pressflag = 1;
		mycount = position;
		new MyThread().start();
		return 0;
		}
	


	/**
	 * Keeps the network calls off the main thread; listClickflag is reset whether or not the
	 * connection starts.
	 */
	class MyThread extends Thread {
		public void run() {
			if (getApplication(getComputer(), getFinger()) == 0) {
				goAndConnect("SERVER_INFO", serverlist.get(servernum), mycount);
			}
			listClickflag = 0;
        }
	}
    
    /**
     * On the first Back press, an open popup is dismissed, and the key still goes on to default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	if(pw!=null){
        		if(pw.isShowing()){
        			pw.dismiss();
        		}
        	}
        	
        } 
        return super.onKeyDown(keyCode, event);
    }
}
