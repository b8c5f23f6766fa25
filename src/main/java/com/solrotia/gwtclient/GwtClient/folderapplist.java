/*
 * Shows the applications of one folder from an INI-format catalogue and launches a remote session
 * for the one the user taps. onCreate takes the catalogue text from the intent, or from the
 * application object for larger lists. getData turns section AppList_<name> into rows with titles
 * and icons, and also fills FAppIDList and the login name and password. A row tap goes through
 * goapp to MyThread, which loads the saved servers from the database, asks the server over HTTP
 * for its client version and the chosen application's connection data, fills FLoginPara, and calls
 * goAndConnect to start SessionActivity. FIni is shared and is replaced by each HTTP response, so
 * the catalogue must be fully read before getApplication runs.
 */
package com.solrotia.gwtclient.GwtClient;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotia.gwtclient.R;
import com.solrotia.gwtclient.dao.HostInfo;
import com.solrotia.gwtclient.db.ServerDao;
import com.solrotia.gwtclient.presentation.SessionActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ListActivity whose adapter shows application rows followed by folder rows; it listens to
 * scrolling only to record the visible window.
 */
public class folderapplist extends ListActivity implements
		AbsListView.OnScrollListener {

	private static final String TAG = "App_list";
	/**
	 * Index of the tapped row, set by goapp before MyThread starts; MyThread uses it to pick the
	 * app ID sent to SessionActivity.
	 */
	private int mycount;
	/**
	 * Index into serverlist, parsed from the "position" extra; MyThread passes
	 * serverlist.get(servernum) to goAndConnect.
	 */
	int servernum;

	/**
	 * Parsed INI data: it holds the catalogue after onCreate, but getApplication replaces it with
	 * each HTTP response it parses.
	 */
	private IniClass FIni;
	private AppListAdapter adapter;
	/**
	 * One map per application row, with a "title" String and an "img" Bitmap, at the same index as
	 * FAppIDList.
	 */
	private List<Map<String, Object>> AppDataList;
	/**
	 * Set by the adapter's getItemId and read by getApplication to choose the AppID in the
	 * request.
	 */
	private int FPosition;
	private String LName;
	private String LPWD;
	private int FAppCount;
	private String Host;
	private String Port;
	/**
	 * "1" when the server's major version is 6 or more, else "0"; set by getApplication and
	 * forwarded to SessionActivity.
	 */
	private String newvirtualflag;
	/**
	 * Connection values by slot: 0 host, 1 port, 2 user, 3 password, 4 session ID, 5 shell path, 6
	 * device fingerprint, 7 server IP type, 8 domain; goAndConnect reads them by these numbers.
	 */
	private String[] FLoginPara;
	/**
	 * Trimmed app_id of each application row, at the same index as AppDataList.
	 */
	private String[] FAppIDList;
	private String[] FDirIDList;
	
	int[] buttonposition;

	/**
	 * Parsed from the "Count" extra; a value of 9 or more makes onCreate read the catalogue from
	 * the application object.
	 */
	int countnum;

	String model = Build.MODEL;
	
	static Context context;
	private ImageButton[] Event1;
	/**
	 * Loads the native library once, when the class loads; a missing library is only logged, so
	 * the activity still starts.
	 */
	static
	{
		try{
		System.loadLibrary("realorrap");
		}catch(UnsatisfiedLinkError e) {
			Log.e("JNI", "Could not load native librealorrap.so");
		  }
	}
	
	private HostInfo dataModel = null; 
	
	/**
	 * Counts getView calls; the adapter uses it to choose which click listener a row's connect
	 * button gets.
	 */
	int countapp = 0;
    private int first = 0;
    private int visible = 0;
    private int screencount = 0;
	private int selectitem = 0;
	private int vernum = 0;
	/**
	 * Number of folder rows that getCount adds after the application rows.
	 */
	int dirsize = 0; 
	/**
	 * Folder rows, each with a title and a null image, indexed from 0 after the last application
	 * row.
	 */
	List<Map<String, Object>> Dirlist = new ArrayList<Map<String, Object>>(); 
	int buttoncount = 0;
	HostInfo selectedServer = null;
    ServerDao serverDao = null;
    /**
     * Rebuilt from the database by initlist each time MyThread runs.
     */
    private List<HostInfo> serverlist = new ArrayList<HostInfo>();
	/**
	 * Row holders kept by position, filled from getView.
	 */
	private List<DataModelClass> buttonlist = new ArrayList<DataModelClass>();	
    
	/**
	 * Reads the extras, parses the catalogue and installs the adapter. Integer.parseInt throws
	 * NumberFormatException if "position" or "Count" is missing or not a number, so the caller
	 * must supply both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		buttonposition = new int[10];
		getListView().setCacheColorHint(Color.TRANSPARENT);
		super.onCreate(savedInstanceState);
		
        Intent intent = this.getIntent();
		
        String serverposition = intent.getStringExtra("position");
		servernum = Integer.parseInt(serverposition);
		
		ListView listview = getListView();
		String countapp = intent.getStringExtra("Count");
        countnum = Integer.parseInt(countapp);
        listview.setBackgroundColor(Color.WHITE);
        listview.setCacheColorHint(Color.TRANSPARENT);
        String IniContent;
		Host = intent.getStringExtra("Host");
		Port = intent.getStringExtra("Port");
		
		// Large lists are handed over through the application object instead of the intent
		if(countnum >= 9)
		{
		myapp myApp = (myapp)getApplication(); 
		IniContent = myApp.getdata();
		}
		else
			IniContent = intent.getStringExtra("IniContent");
		
		// IniClass reads from a stream, so the string is wrapped as bytes in the platform default
		// charset.
		InputStream is = new ByteArrayInputStream(IniContent.getBytes());
		FIni = new IniClass(is);
		// thefilename selects the section AppList_<thefilename> that getData reads.
		String name = intent.getStringExtra("thefilename");
		AppDataList = getData(name);
		
		if (AppDataList == null)
			finish();
		else {
			// The adapter reads AppDataList and dirsize directly, so both must be set before the
			// list asks for rows.
			adapter = new AppListAdapter(this);
			setListAdapter(adapter);
			getListView().setOnScrollListener(this);
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Turns a hex string into bytes, two digits per byte: "7F80" gives iCount 2, then "7F" parses
	 * to 127 and "80" parses to 128, which the cast to byte wraps to -128. Each step reads exactly
	 * two characters, so the input needs an even number of digits.
	 */
	private static byte[] Hex2Byte(String str) {

		byte[] bytes;
		int iCount = str.length();

		if (iCount % 2 > 0)
			iCount = iCount / 2 + 1;
		else
			iCount = iCount / 2;

		bytes = new byte[iCount];

		for (int i = 0; i < iCount; i++) {
			String v = (String) str.subSequence(i * 2, i * 2 + 2);
			if (i == iCount - 1 && iCount % 2 > 0)
				bytes[i] = (byte) Integer.parseInt(v, 16);
			else
				bytes[i] = (byte) Integer.parseInt(v, 16);
		}

		return bytes;
	}
	
	/**
	 * Opens another instance of this activity for a folder. The folder name becomes thefilename,
	 * and the catalogue text, host and port are copied from the current intent so the new screen
	 * parses the same catalogue; the server index is read from "serverposition" and passed on as
	 * "position".
	 */
	private void godirapp(String name)
	{
        Intent intent = getIntent();
		
        String Inistring = intent.getStringExtra("IniContent");
        String serverposition = intent.getStringExtra("serverposition");
        String myHost = intent.getStringExtra("Host");
        String myPort = intent.getStringExtra("Port");
        Intent newintent = new Intent(this,folderapplist.class);
        newintent.putExtra("IniContent",Inistring);
        newintent.putExtra("thefilename", name);
        newintent.putExtra("position", serverposition);
        newintent.putExtra("Host", myHost);
        newintent.putExtra("Port", myPort);
        startActivity(newintent);
        }
	
	/**
	 * Works like getData, but reads the fixed section AppList_NULL; it also resets LName, LPWD,
	 * FAppCount and FAppIDList.
	 */
	private List<Map<String, Object>> getApplistData() {

		List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
		List<String> keys = new ArrayList<String>(); 
		String key;
		String title;

		while (true) {
			key = FIni.getValue("AppList_NULL", "APP" + keys.size());
			if (key == null)
				break;
			keys.add(key);
		}

		LName = FIni.getValue("Login", "LName");
		LPWD = FIni.getValue("Login", "LPWD");

		FAppCount = keys.size();
		FAppIDList = new String[FAppCount];
		for (int i = 0; i < FAppCount; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			title = FIni.getValue(keys.get(i), "name");
			title = title.trim();
			FAppIDList[i] = FIni.getValue(keys.get(i), "app_id");
			FAppIDList[i] = FAppIDList[i].trim();
			map.put("title", title);

			String icostr = FIni.getValue(keys.get(i),"ico");

			byte[] buf = Hex2Byte(icostr);
			Bitmap bmpTemp;

			bmpTemp = BitmapFactory.decodeByteArray(buf, 0, buf.length);

			map.put("img", bmpTemp);

			datalist.add(map);
		}
		return datalist;
	}

	/**
	 * Collects folder titles from section DirList into Dirlist, each with a null image so getView
	 * draws the folder icon. DIRn entries equal to DIR_Null are skipped, the first missing DIRn
	 * ends the scan, and the return value is the number of folder keys found.
	 */
	private int getDirlistData()
	{
		int index = 0;
		List<String> keys = new ArrayList<String>(); 
		String key;
		String title;
		while (true) {
			key = FIni.getValue("DirList", "DIR" + index);
			if(key == null)
				break;
			else if(key.equals("DIR_Null"))
			{
				index++;
				continue;
			}
			else
			{
			keys.add(key);

			
				for (int i = 0; i < keys.size(); i++)
				{
				Map<String, Object> map = new HashMap<String, Object>();
				String getname = keys.get(i);
				title = FIni.getValue(getname, "name");
				title = title.trim();
				map.put("title", title);
				map.put("img", null);
			    Dirlist.add(map);
                index++;
				}
			}
		}
		return keys.size();
	}

	/**
	 * Builds the rows for folder name and fills the state getApplication needs later: LName and
	 * LPWD from the Login section, FAppCount, and FAppIDList at the same index as the returned
	 * list. Each application section must have name, app_id and ico, because the values are
	 * trimmed or decoded without a null check.
	 */
	private List<Map<String, Object>> getData(String name) {

		List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
		List<String> keys = new ArrayList<String>(); 
		String key;
		String title;
		// Keys run APP0, APP1, ... and the first missing number ends the list: with APP0 and APP1
		// present and APP2 absent, two applications are read even if APP3 exists.
		while (true) {
			key = FIni.getValue("AppList_" + name, "APP" + keys.size());
			if (key == null)
				break;
			keys.add(key);
		}

		LName = FIni.getValue("Login", "LName");
		LPWD = FIni.getValue("Login", "LPWD");

		FAppCount = keys.size();
		FAppIDList = new String[FAppCount];
		for (int i = 0; i < FAppCount; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			title = FIni.getValue(keys.get(i), "name");
			title = title.trim();
			FAppIDList[i] = FIni.getValue(keys.get(i), "app_id");
			FAppIDList[i] = FAppIDList[i].trim();
			map.put("title", title);

			String icostr = FIni.getValue(keys.get(i),"ico");

			// Icons are delivered as hex-encoded image bytes
			byte[] buf = Hex2Byte(icostr);
			Bitmap bmpTemp;

			// BitmapFactory returns null for bytes it cannot decode, and the row then shows no
			// icon.
			bmpTemp = BitmapFactory.decodeByteArray(buf, 0, buf.length);

			map.put("img", bmpTemp);

			datalist.add(map);
		}
		return datalist;
	}

	public void startRDP(String[] connstr) {

	}

	

	/**
	 * Returns the fixed computer name sent as the Computer query parameter.
	 */
	public String getComputer()
	{
		String Computer = "Android";
		return Computer;
	}

	/**
	 * Returns a fixed string that MyThread passes to getApplication.
	 */
	public String getFinger()
	{
		String Finger = "A6FD2E0BB";
		return Finger;
	}


	/**
	 * Runs on MyThread, not the UI thread, so every Toast is posted with runOnUiThread. It makes
	 * two HTTP GETs in order, the version check and then the application request. It returns 1
	 * when either request throws, -1 when the server's result is not "0", and 0 once FLoginPara is
	 * filled.
	 */
	private int getApplication(String Computer, String Finger) {
		FIni.getValue("AppList_NULL", "APP" + FPosition);

		byte[] buf = new byte[100];


		EnDeCryptClass FEnDeCrypt = new EnDeCryptClass();
		// A new array on each call, so values from an earlier tap do not carry over.
		FLoginPara = new String[10];

		  String android_id = Settings.Secure.getString(getContentResolver(),  
		                                                 Settings.Secure.ANDROID_ID); 
		 
		// Device fingerprint: "N" followed by the first 8 chars of the MD5 of the Android ID
		FLoginPara[6] = FEnDeCrypt.MD5(android_id);
		FLoginPara[6] = FLoginPara[6].substring(0,8);
        FLoginPara[6] = "N" + FLoginPara[6];
        
        // The first request asks for the server's client version; the answer decides
        // newvirtualflag.
        String StringRespond1 = "http://" +Host + ":" + Port + "/RAPAgent.XGI?CMD=GetClientExeVer&Language=ZH-CN";
        HttpGetClass check = new HttpGetClass(StringRespond1);
        
		 try {  
			 check.Execute();  
	        } catch (Exception e) {  
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(folderapplist.this, "do nothing", Toast.LENGTH_SHORT).show();
					}
				});
				return 1;
	        }      
		String checkinfo = check.gethttpstr();

		InputStream checkis = new ByteArrayInputStream(checkinfo.getBytes());
		FIni = new IniClass(checkis);
		String version = FIni.getValue("result", "Version");
		// Only the major number counts: "6.1.2" splits to "6", giving vernum 6 and flag "1"; "5.9"
		// gives 5 and flag "0".
		vernum = Integer.parseInt(version.split("\\.")[0]);
		if(vernum < 6)
		{newvirtualflag = String.valueOf(0);}
	    else
	    {newvirtualflag = String.valueOf(1);}
		
		String StringRespond = "http://" + Host + ":" + Port
				+ "/RAPAgent.XGI?CMD=GETApplication&Language=ZH-CN&User=";
		String encodedName = LName;
		String encodedPwd = LPWD;
		// User name and password are URL-encoded as GB2312; if that charset is unsupported, the
		// raw values assigned above are sent.
		try {
			encodedName = URLEncoder.encode(LName, "GB2312");
			encodedPwd = URLEncoder.encode(LPWD, "GB2312");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		StringRespond += encodedName;
		StringRespond += "&" + "PWD=";
		StringRespond += encodedPwd;
		// Auth_Flag is sent empty and AuthType is fixed at 0.
		StringRespond += "&" + "Auth_Flag=";
		StringRespond += "&"+"AuthType=" + "0";
		StringRespond += "&" + "AppID=";
		// The AppID comes from FPosition, the position last passed to the adapter's getItemId.
		StringRespond += FAppIDList[FPosition];
		StringRespond += "&" + "Computer=";
		StringRespond += Computer;
		StringRespond += "&";
		StringRespond += "Finger=";
		StringRespond += FLoginPara[6];
		HttpGetClass request = new HttpGetClass(StringRespond);
		 try {  
	            request.Execute();  
	        } catch (Exception e) {  
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(folderapplist.this, "do nothing", Toast.LENGTH_SHORT).show();
					}
				});
				return 1;
	        }   

		String appinfo = request.gethttpstr();
		
		// The response is parsed as INI text and replaces FIni; from here on FIni no longer holds
		// the catalogue.
		InputStream is = new ByteArrayInputStream(appinfo.getBytes());

		FIni = new IniClass(is);
		// 服务器拒绝时应答里没有 [Server] 段: 报告操作失败
		if (!"0".equals(FIni.getValue("result", "result"))) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(folderapplist.this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			});
			// A non-zero return stops MyThread before goAndConnect.
			return -1;
		}

		FLoginPara[0] = FIni.getValue("Server", "Server_address");
		String[] SAddress;
		SAddress = FLoginPara[0].split(":");
		FLoginPara[0] = SAddress[0];
		FLoginPara[1] = SAddress[1];

		// User, password and domain arrive encrypted and are decrypted into slots 2, 3 and 8; if
		// decryption throws UnsupportedEncodingException, that slot stays null.
		try {
			FLoginPara[2] = FEnDeCrypt.getDeCrityStr(FIni.getValue(
					"Server", "Login_user"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			FLoginPara[3] = FEnDeCrypt.getDeCrityStr(FIni.getValue(
					"Server", "Login_password"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			FLoginPara[8] = FEnDeCrypt.getDeCrityStr(FIni.getValue(
					"Server", "Login_domain"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		FLoginPara[4] = FIni.getValue("Farm", "SessionID");

		// The shell path goes to UTF-8 bytes and back, then through EnDeCryptClass.decode and
		// EnDeCryptClass.crypt before it is stored in slot 5.
		String rapshell = FIni.getValue("Server", "RapShellPath");
		try {
			buf = rapshell.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			rapshell = new String(buf, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		byte[] decoded = EnDeCryptClass.decode(rapshell.toCharArray());
		rapshell = EnDeCryptClass.crypt(decoded);
		FLoginPara[5] = rapshell;
		
		String servertype = FIni.getValue("Server", "ServerIPType");
		FLoginPara[7] = servertype;
		
		return 0;
	}
	
	/**
	 * Reads the telephony device ID; TelephonyManager.getDeviceId needs the READ_PHONE_STATE
	 * permission.
	 */
	private String getdeviceID() {
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceID = tm.getDeviceId();
        return deviceID;
    }
	
	/**
	 * Shows a diagnostic dialog with the app ID at FPosition and the connection's screen size,
	 * colour depth, keyboard layout, host name, shell path and state; OK only dismisses it.
	 */
	public void showInfo(Rapconn conn) {
		String screenready;
		if(conn.screenready)
		{screenready = "true";}
		else
		{screenready = "false";};
		
		new AlertDialog.Builder(this)
				.setTitle("Error Information")
				.setMessage("AppID="+FAppIDList[FPosition]+"\n screenWidth="+String.valueOf(conn.screenWidth)+"\n screenHeight="+String.valueOf(conn.screenHeight)+"\n serverBpp="+String.valueOf(conn.serverBpp)+"\n keyboardLayout="+String.valueOf(conn.keyboardLayout)+"\n hostname="+conn.hostname+"\n shellpath="+conn.shellpath+"\n state="+String.valueOf(conn.state)+"\n screenready="+screenready )
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();

	}

	/**
	 * Starts SessionActivity with the saved server record and FLoginPara unpacked by slot number,
	 * so the slot order here must match getApplication. isdesktop and desktopstatus are fixed at
	 * "0" for application launches, and the request code is 1.
	 */
	protected void goAndConnect(String action, HostInfo item, int position) {

		Intent intent = new Intent(this, SessionActivity.class);   
		intent.putExtra("host", item);

		intent.putExtra("newvirtualflag",newvirtualflag);
		intent.putExtra("hostname", FLoginPara[0]);
		intent.putExtra("GWTport", FLoginPara[1]);
		intent.putExtra("loginusename", FLoginPara[2]);
		intent.putExtra("pwd", FLoginPara[3]);
		intent.putExtra("sessionid", FLoginPara[4]);
		intent.putExtra("ShellPath", FLoginPara[5]);
		intent.putExtra("AndroidMemi", FLoginPara[6]);
		intent.putExtra("appid", FAppIDList[position]);
		intent.putExtra("Servertype", FLoginPara[7]);
		intent.putExtra("domain", FLoginPara[8]);
		intent.putExtra("isdesktop", "0");
		intent.putExtra("desktopstatus", "0");
		startActivityForResult(intent, 1);
 	}	
	
	/**
	 * Rebuilds serverlist from every row of the server table, in cursor order. Numeric settings
	 * are stored as strings and parsed with Integer.parseInt, so a non-numeric value throws and
	 * ends MyThread. An empty table leaves the list empty, because moveToFirst returns false.
	 */
	private void initlist()
	{
        serverlist.clear();
		
	    serverDao = new ServerDao(getApplicationContext());
        serverDao.open();
        Cursor cur = serverDao.fetchAllData(); 
      

        if (cur != null && cur.getCount() >= 0 && cur.moveToFirst()) {        	
                do {
                        int namCol = cur.getColumnIndex("name");
                        HostInfo server = new HostInfo(
                        		cur.getInt(cur.getColumnIndex("id")),
                        		cur.getString(namCol),
                                cur.getString(cur.getColumnIndex("ip")),
                                cur.getString(cur.getColumnIndex("username")),
                                cur.getString(cur.getColumnIndex("password")),
                                cur.getString(cur.getColumnIndex("domain")),
                                "",
                                
                                Integer.parseInt(cur.getString(cur.getColumnIndex("resolution_width"))),
                                Integer.parseInt(cur.getString(cur.getColumnIndex("resolution_height"))),
                                Integer.parseInt(cur.getString(cur.getColumnIndex("color"))),
                                cur.getString(cur.getColumnIndex("keyboard")),
                                Integer.parseInt(cur.getString(cur.getColumnIndex("locklandscape"))),
                                Integer.parseInt(cur.getString(cur.getColumnIndex("authentication"))),
                                Integer.parseInt(cur.getString(cur.getColumnIndex("usehttps"))),                                
                                Integer.parseInt(cur.getString(cur.getColumnIndex("connect")))
                                );                                                                        
                        serverlist.add(server);
                } while (cur.moveToNext());
        }  	
        cur.close();
        serverDao.close();		
	}
	
    /**
     * Does the database and network work off the UI thread, since Android rejects network calls on
     * the main thread. The order matters: serverlist must be loaded before goAndConnect indexes
     * it, and getApplication must return 0 so that FLoginPara and newvirtualflag are set.
     */
    class MyThread extends Thread {  
        public void run() {  
        	initlist();
    	    int result = 0;
    		result = getApplication(getComputer(),getFinger());
    		if (result == 0)
    			goAndConnect("SERVER_INFO", serverlist.get(servernum),mycount);
        }  
    } 
    /**
     * Stores the row in mycount, where MyThread reads it, and returns at once; the outcome shows
     * up only as a Toast or the new activity.
     */
    private int goapp(int position)
    {
    	mycount = position;
        MyThread myThread = new MyThread();  
        myThread.start();
		return 0;
    }
    
    public class AppListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		public AppListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		/**
		 * With 4 applications and dirsize 2 there are 6 rows, and positions 4 and 5 are Dirlist
		 * entries 0 and 1.
		 */
		public int getCount() {
			 return AppDataList.size() + dirsize;  
		}

		
		
		public Object getItem(int arg0) {
			return null;
		}

		/**
		 * Returns 0 for every row, but records the position in FPosition, which getApplication
		 * later uses as the AppID index.
		 */
		public long getItemId(int arg0) {
			FPosition = arg0;
			return 0;
		}
	
		/**
		 * Inflates a new row view on every call, whether or not convertView is given, and stores
		 * the holder in buttonlist. Both buttons are made invisible, so launching goes through the
		 * row click in onListItemClick.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			DataModelClass dataModel;
			View cv;
			if (convertView == null) {
				dataModel = new DataModelClass();
				cv = mInflater.inflate(R.layout.applist, null);
				
				
				 dataModel.FIcon = (ImageView)cv.findViewById(R.id.Icon);
				 dataModel.FTitle = (TextView)cv.findViewById(R.id.ALAppName);
				 dataModel.FTitle.setTextColor(Color.BLACK);
				 dataModel.FEvent1 = (ImageButton) cv.findViewById(R.id.BtnConnect);
				 dataModel.FEvent1.setVisibility(View.INVISIBLE);
				 dataModel.Event = (ImageButton) cv.findViewById(R.id.BtnSet);
				 dataModel.Event.setVisibility(View.INVISIBLE);
				 buttonlist.add(dataModel);
				 Log.i(TAG, "the position is " + position);
	            
				 cv.setTag(dataModel);
				screencount++;
	        } 
			else {
				dataModel = new DataModelClass();
				cv = mInflater.inflate(R.layout.applist, null);
				
				 dataModel.FIcon = (ImageView)cv.findViewById(R.id.Icon);
				 dataModel.FTitle = (TextView)cv.findViewById(R.id.ALAppName);
				 dataModel.FTitle.setTextColor(Color.BLACK);
				 dataModel.FEvent1 = (ImageButton) cv.findViewById(R.id.BtnConnect);
				 dataModel.FEvent1.setVisibility(View.INVISIBLE);
				 dataModel.Event = (ImageButton) cv.findViewById(R.id.BtnSet);
				 dataModel.Event.setVisibility(View.INVISIBLE);
				 // A slot below the last one is replaced, otherwise the holder is appended: with
				 // three holders, position 1 replaces slot 1, while position 2 appends a fourth.
				 if(position < (buttonlist.size()-1))
				 buttonlist.set(position, dataModel);
				 else
				 buttonlist.add(dataModel);
	             
				 Log.i(TAG, "the position is " + position);
	             cv.setTag(dataModel);
			}
			
			// The row stays non-focusable so the ListView still delivers item clicks.
			cv.setFocusable(false);
			
			// Applications come first, folders follow them
			if(position < AppDataList.size()){
				dataModel.FIcon.setImageBitmap((Bitmap) AppDataList.get(
					position).get("img"));
			    dataModel.FTitle.setText((String) AppDataList.get(position)
					.get("title"));
			}
			else{
				    dataModel.FIcon.setImageResource(R.drawable.folder1);
					// Folder rows map to Dirlist by subtracting the application count: with 3
					// applications, position 4 shows Dirlist entry 1.
					dataModel.FTitle.setText((String) Dirlist.get(position-AppDataList.size()).get("title"));
			}
			
			
					// countapp counts getView calls rather than positions, so the first
					// AppDataList.size() rows built get OngoToapp10, and every later build gets
					// dirapp.
					if(countapp < AppDataList.size())
					{
			            dataModel.FEvent1.setOnClickListener(OngoToapp10);
					}
					else
					{  
			            dataModel.FEvent1.setOnClickListener(dirapp);
					}
			 countapp++;
			 
			return cv;
		}

		
	}
	/**
	 * Each numbered listener launches the index one below its number (OngoToapp1 launches 0,
	 * OngoToapp30 launches 29); OngoToapp10 launches selectitem instead.
	 */
	private View.OnClickListener OngoToapp1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            
			goapp(0);
		}
	};
	
	private View.OnClickListener OngoToapp2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(1);
		}
	};
	private View.OnClickListener OngoToapp3 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(2);
		}
	};
	private View.OnClickListener OngoToapp4 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(3);
		}
	};
	private View.OnClickListener OngoToapp5 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(4);
		}
	};
	private View.OnClickListener OngoToapp6 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(5);
		}
	};
	private View.OnClickListener OngoToapp7 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(6);
		}
	};
	private View.OnClickListener OngoToapp8 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(7);
		}
	};
	private View.OnClickListener OngoToapp9 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(8);
		}
	};
	private View.OnClickListener OngoToapp10 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(selectitem);
		}
	};	
	private View.OnClickListener OngoToapp11 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(10);
		}
	};	private View.OnClickListener OngoToapp12 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(11);
		}
	};	private View.OnClickListener OngoToapp13 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(12);
		}
	};	private View.OnClickListener OngoToapp14 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(13);
		}
	};	private View.OnClickListener OngoToapp15 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(14);
		}
	};	private View.OnClickListener OngoToapp16 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(15);
		}
	};	private View.OnClickListener OngoToapp17 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(16);
		}
	};	private View.OnClickListener OngoToapp18 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(17);
		}
	};	private View.OnClickListener OngoToapp19 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(18);
		}
	};	private View.OnClickListener OngoToapp20 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(19);
		}
	};	private View.OnClickListener OngoToapp21 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(20);
		}
	};	private View.OnClickListener OngoToapp22 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(21);
		}
	};	private View.OnClickListener OngoToapp23 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(22);
		}
	};	private View.OnClickListener OngoToapp24 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(23);
		}
	};	private View.OnClickListener OngoToapp25 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(24);
		}
	};	private View.OnClickListener OngoToapp26 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(25);
		}
	};	private View.OnClickListener OngoToapp27 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(26);
		}
	};	private View.OnClickListener OngoToapp28 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(27);
		}
	};	private View.OnClickListener OngoToapp29 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(28);
		}
	};	private View.OnClickListener OngoToapp30 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goapp(29);
		}
	};
	/**
	 * Picks the folder title from countapp: with 3 applications and countapp at 5, the index 5-3-1
	 * gives Dirlist entry 1, whose title is passed to godirapp.
	 */
	private View.OnClickListener dirapp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String dname = (String)Dirlist.get(countapp-AppDataList.size()-1).get("title");
			godirapp(dname);
		}
	};
	
	/**
	 * A row tap passes the list position straight to goapp, which uses it as the index into
	 * FAppIDList.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		goapp(position);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Records the visible window on each scroll.
		visible = visibleItemCount;
		first = firstVisibleItem;
	}
	
	/**
	 * Back and every other key go to the default handling, which finishes the activity on back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			event.getRepeatCount();

		}
		return super.onKeyDown(keyCode, event);
	}
}
