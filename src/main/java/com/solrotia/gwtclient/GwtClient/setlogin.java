/*
 * Login screen for one stored server: it pre-fills the form from the first row of the ServerDao
 * table, can fill name, host and port from a scanned QR code, and writes the form back to that row
 * on save. The nested thread sends a GETAppList request built from the form and parses the
 * INI-style reply with IniClass. If the reply lists exactly one application, it calls
 * getGwtApplication and then goAndConnect before starting SessionActivity. Otherwise it hands the
 * reply to AppListActivity. The fields FIni, FAppIDList, FLoginPara, newvirtualflag and host are
 * shared state: earlier steps write them and later steps read them, so that call order must hold.
 */
package com.solrotia.gwtclient.GwtClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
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

import jim.h.common.android.zxinglib.integrator.IntentIntegrator;
import jim.h.common.android.zxinglib.integrator.IntentResult;

import org.apache.http.client.ClientProtocolException;

public class setlogin extends Activity {
	
	Button mButton_save;
	Button mButton_Saoyisao;
	Button mButton_Login;
	CheckBox mCheckBox_savepassword;
	Intent mServerListIntent;	
	int count;
	/**
	 * Set to 1 when the save-password box is ticked and 0 otherwise; both the insert and the
	 * update read it.
	 */
	int checked;
	private String newvirtualflag;
	/**
	 * Filled by getGwtApplication. Slots: 0 host, 1 port, 2 user, 3 password, 4 session id, 5
	 * shell path, 6 device fingerprint, 7 server type, 8 domain.
	 */
	private String[] FLoginPara;
	/**
	 * Holds the most recently parsed reply. It is replaced in turn by the app list reply, the
	 * version reply and the GETApplication reply, so each read depends on which parse came last.
	 */
	private IniClass FIni;
	private String FAppIDList;
	private String LName;
	private String LPWD;
	EnDeCryptClass crypt;
	HostInfo host;
	ServerDao serverDao;
	EditText hostname;
	EditText port;
	EditText name;
	EditText user;
	EditText password;
	private String url;
	
	ProgressBar Fprogress=null;
	String tmp=null;
	String response=null;
	byte[] convertstring = new byte[100];
  	
	HttpGetClass http=null;
	/**
	 * Replaced in onCreate; onActivityResult posts scan handling to it so the text fields are
	 * changed on the main thread.
	 */
	private Handler handler = new Handler();
    static Context context;

	
    /**
     * Runs the whole login exchange off the main thread, reading the form fields directly.
     */
    class    MyThread   extends   Thread{               

        @Override             
 public   void   run() { 
	 String autputstring;
	 
	 EnDeCryptClass crypt = new EnDeCryptClass();	
	 String LoginName=user.getText().toString();
	 String LoginPWD=password.getText().toString();
	  
	 // The policy string is the password length followed by four y/n flags, in the order
	 // uppercase, lowercase, digit, other. For example, "Ab3" gives "3,y,y,y,n".
	 String pwdpolicy = String.valueOf(LoginPWD.length());
	 int lowcount=0, capcount=0, numcount=0, speccount=0;
	 
	 // Only ASCII letters and digits are sorted into their classes; every other character,
	 // including non-ASCII letters, counts as special.
	 for(int i=0; i<LoginPWD.length(); i++)
	 {
		    char ch = LoginPWD.charAt(i);
		    if ( (ch >= 'a') && (ch <= 'z') )
		    	lowcount++; 
		    else if( (ch >= 'A') && (ch <= 'Z') )
		    	capcount++;
		    else if( (ch >= '0') && (ch <= '9') )
		    	numcount++;
		    else
		    	speccount++;
	 }

	      if(capcount>0)
	    	  pwdpolicy = pwdpolicy + ",y";
	      else
	    	  pwdpolicy = pwdpolicy + ",n"; 
	      if(lowcount>0)
	    	  pwdpolicy = pwdpolicy + ",y";
	      else
	    	  pwdpolicy = pwdpolicy + ",n";
	      if(numcount>0)
	    	  pwdpolicy =pwdpolicy + ",y";
	      else
	    	  pwdpolicy = pwdpolicy + ",n";
	      if(speccount>0)
	    	  pwdpolicy = pwdpolicy + ",y";
	      else
	    	  pwdpolicy = pwdpolicy + ",n"; 
		
	  String  autputstring1 = new String(); 
	  try {
		// The user name is URL-encoded as GB2312 bytes before it goes into the query string.
		String uname=URLEncoder.encode(LoginName, "GB2312");
		autputstring = uname;
	} catch (UnsupportedEncodingException e1) {
		autputstring=null;
		e1.printStackTrace();
	}
	
	// Only the crypt.MD5 result of the password is sent; the same value is later stored as LPWD in
	// the [Login] section.
	LoginPWD = crypt.MD5(password.getText().toString());
	// authtype already carries its own "&AuthType=0", so the query contains
	// "&AuthFlag=&AuthType=0".
	String authtype = "&AuthType=0";
	 
		   url="http://"+hostname.getText().toString()+":"+port.getText().toString()+"/RAPAGENT.xgi?CMD=GETAppList&Language=ZH-CN"+"&User=" + autputstring + "&PWD="+LoginPWD+"&Domain=corp.example"+"&AuthFlag="+authtype+"&Policy="+pwdpolicy+"&OS=Android";
				 http = new HttpGetClass(url);		         	
 	             // Request exceptions are swallowed, and whatever gethttpstr returns is used; a
 	             // null reply skips all further handling.
 	             try {
    	            http.Execute();
 	            } catch (ClientProtocolException e2) {
    	            } catch (IOException e2) {
			}
 	             response=http.gethttpstr();

 	            if (response !=null) {				
					String parser = response.substring(0,8);
					
					String search="\u95bb\ue58c\u528d\u9369\u6da2\u5d25\u5ba5\u55d7\u7057\u940e\u975b\u68db\u9416\u6ec8\u67e8\u5a06\u639d\u5696";
					// A reply that contains the fixed text in search, or that does not begin with
					// "[result]", is ignored.
					int index=response.indexOf(search);
					
					
					if((index!=-1)||(!parser.equalsIgnoreCase("[result]")))
					{
						/* 没有有效的反馈时不做处理*/
						
					}
					else {				// 否则，如果有有效的反馈，启动下一个Activity以显示桌面Button
					

					Intent intent = new Intent(setlogin.this, AppListActivity.class);
					// Appends a [Login] section holding the raw user name and the password digest,
					// so that getGwtApplication can later read them from FIni.
					response = response + "\n[Login]\n" + "LName=" + LoginName + "\nLPWD=" + LoginPWD + "\n";
					/* 将反馈作为字符串传递给Activity对象*/
					
					/* 进行Ini文件内容的初始化*/
					ArrayList<String> appKeys = new ArrayList<String>();
					String key;
					String result;
					int count;
					InputStream newis = new ByteArrayInputStream(response.getBytes());
					FIni = new IniClass(newis);
					result=FIni.getValue("result", "result");
					// When the result value equals "2", no application list is read and nothing
					// else happens.
					if(!result.equalsIgnoreCase("2"))
					{
					// Reads APP0, APP1, … from section AppList_NULL until a key is missing;
					// appKeys.size() supplies the next index. For example, if APP0 and APP1 exist,
					// the list holds two keys and the multi-app branch runs.
					while(true){
					key=FIni.getValue("AppList_NULL", "APP" + appKeys.size());			
					if(key==null)
						break;
					appKeys.add(key);
					}
					// The app_id is always taken from the section named by the first listed key.
					FAppIDList=FIni.getValue(appKeys.get(0), "app_id").trim();
					
					count = appKeys.size();
					// With exactly one application, the app list screen is skipped and the session
					// starts directly.
					if(count == 1){				// 连接上gwt服务器
				       
						 
						// getGwtApplication fills FLoginPara and newvirtualflag, and goAndConnect
						// fills host; both must run before the extras below are read.
						getGwtApplication();
						goAndConnect();
						Intent intent2 = new Intent( setlogin.this, SessionActivity.class);
						intent2.putExtra("host", host);
		    			intent2.putExtra("newvirtualflag", newvirtualflag);
		    			/*传递的其它参数started here#####################*/
		    			intent2.putExtra("hostname",FLoginPara[0]);
		    			intent2.putExtra("GWTport",FLoginPara[1]);
		    			intent2.putExtra("loginusename",FLoginPara[2]);
		    			intent2.putExtra("pwd",FLoginPara[3]);
		    			intent2.putExtra("sessionid",FLoginPara[4]);
		    			intent2.putExtra("ShellPath",FLoginPara[5]);
		    			intent2.putExtra("AndroidMemi",FLoginPara[6]);
		    			intent2.putExtra("appid",FAppIDList);
		    			intent2.putExtra("Servertype",FLoginPara[7]);
		    			intent2.putExtra("domain",FLoginPara[8]);
		    			/*传递的其它参数started ended#####################*/
		    			intent2.putExtra("isdesktop", "0");
		    			
		    	
		    			startActivity(intent2);	
					}
					
					else{
						// With several applications, the full reply, including the appended
						// [Login] section, is passed on for AppListActivity to parse.
						intent.putExtra("IniContent", response);
						String appcount = String.valueOf(count);
						String agentserverurl = "RAPAGENT.xgi";			
						
						intent.putExtra("TheAgentPage", agentserverurl);
						/* Count定义服务器上应用的个数*/
						intent.putExtra("Count", appcount);
						/* IsDesktop定义所要启动的是否为远程桌面*/
						String isdestop="0";
						intent.putExtra("IsDesktop", isdestop);
						intent.putExtra("Host", hostname.getText().toString());
						intent.putExtra("Port", port.getText().toString());	
						intent.putExtra("serverposition", "0");	
	    				
						// Request code 1 has no case in onActivityResult, so its result falls to
						// the default branch.
						startActivityForResult(intent, 1);						
					}
					}	
				}
 	             
                            
                
  		     }
         }                  
 }   
  
    
 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setlogin);
        
        mButton_Saoyisao =(Button)findViewById(R.id.button_saoyisao1);
        mButton_save=(Button)findViewById(R.id.button_save);
        name=(EditText)findViewById(R.id.edit_unitname1);
        user=(EditText)findViewById(R.id.edit_user1);
        password=(EditText)findViewById(R.id.edit_password1);
        hostname=(EditText)findViewById(R.id.edit_ip1);
        port=(EditText)findViewById(R.id.edit_port1);
        mCheckBox_savepassword=(CheckBox)findViewById(R.id.cbsavepassword1);
        // The name field can only be filled from the stored row or from a scan, not typed.
        name.setFocusable(false);
    
        setlogin.context = this;
        
        
        // Only the first row of the table is used, both here and in the save handler.
        serverDao = new ServerDao(getApplicationContext());
    	serverDao.open();
        Cursor cur = serverDao.fetchAllData();
        
        int mcount = cur.getCount(); 
        
        // Replaces the field handler. The only case, 10, does nothing; postMessage(100, 10) sends
        // what=100, which matches no case.
        handler = new Handler() {

        	/* 定义接收消息的动作*/

        	@Override

        	public void handleMessage(Message msg) {

        	if (!Thread.currentThread().isInterrupted()) {

        	switch (msg.what) {

        	case 10:{

        	}

        	}

        	super.handleMessage(msg);

        	        

        	}

        	}

        	};
        	if( mcount != 0)
        	{
           	 if(cur.moveToFirst()){
    			
    			String username=cur.getString(cur.getColumnIndex("username"));
    			name.setText(cur.getString(cur.getColumnIndex("name")));			
    			user.setText(cur.getString(cur.getColumnIndex("username")));
        		password.setText(cur.getString(cur.getColumnIndex("password")));
        		hostname.setText(cur.getString(cur.getColumnIndex("ip")));
        		// The port value is kept in the domain column, and the save handler writes it back
        		// into the same column.
        		port.setText(cur.getString(cur.getColumnIndex("domain")));
      		
    			// savepassword is stored as text and parsed here; only the value 1 ticks the box.
    			if(Integer.parseInt( cur.getString(cur.getColumnIndex("savepassword")))==1)
    			{
    				mCheckBox_savepassword.setChecked(true);	
    			}
    			else{
    				mCheckBox_savepassword.setChecked(false);
    			}
        	}}
        	cur.close();
        	serverDao.close();
        	 

        	mButton_Saoyisao.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
               	// Starts the zxing capture screen with these layout ids; the result comes back to
               	// onActivityResult under IntentIntegrator.REQUEST_CODE.
               	IntentIntegrator.initiateScan(setlogin.this, 
					   R.layout.capture,
					   R.id.viewfinder_view,
					   R.id.preview_view,
					   true);
                }
            });
        	
        	mButton_save.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
               	// Opens a new DAO because onCreate closed its own after prefilling.
               	serverDao = new ServerDao(getApplicationContext());

                serverDao.open();
               	postMessage(100, 10);
                	Cursor cur = serverDao.fetchAllData();
                    
                    int mcount = cur.getCount(); 
                    
               
                	if(mCheckBox_savepassword.isChecked())
        			{
        				checked=1;
        			}
        			else
        			{
        				checked=0;
        			}
                	
                	
                    // With no rows, a new one is inserted; otherwise the first row is updated,
                    // keeping its connect value. The password is stored only when the box is
                    // ticked and an empty string otherwise.
                    if(mcount==0)
                    	serverDao.insertData(name.getText().toString(), hostname.getText().toString(),user.getText().toString() ,checked == 1 ? password.getText().toString() : "", port.getText().toString(), "", 0, 0, 16, "US", 400,0,checked, 0);
                else{
                	if(cur.moveToFirst()){
    		    		
    				serverDao.UpdateData(cur.getInt(cur.getColumnIndex("id")), name.getText().toString(),hostname.getText().toString(), user.getText().toString(), checked == 1 ? password.getText().toString() : "", port.getText().toString(),  "", 0, 0, 16, "US", 400,0,checked, cur.getInt(cur.getColumnIndex("connect")));
                }}
                	cur.close();
                	serverDao.close();
                	// Closes the screen as soon as the row is written.
                	setlogin.this.finish();
                }
            });
        	
    
      
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
       switch (requestCode) {
			case IntentIntegrator.REQUEST_CODE:{
				final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
				if (scanResult != null) {
					final String result = scanResult.getContents();
					if (result != null) {
						
						
						handler.post(new Runnable() {
							public void run(){
								byte[] decoderesultbyte;
								try {
									// The scan payload must be Base64 that decodes to
									// "name;host;port". For example, a payload decoding to
									// "srv;host1;8080" gives name srv, host host1 and port 8080.
									decoderesultbyte = Base64.decode(result, Base64.DEFAULT);
								} catch (IllegalArgumentException e) {
									return; // 不是Base64的码不填
								}
								// Decodes the bytes with the platform default charset.
								String decoderesult = new String(decoderesultbyte);
								int num = decoderesult.indexOf(";");
								// At least two semicolons are required, or nothing is filled.
								// Everything after the second semicolon, including any further
								// semicolons, goes into the port field.
								if (num == -1 || decoderesult.indexOf(";", num + 1) == -1) {
									return; // 少了分隔符的码不填
								}
								
								name.setText(decoderesult.substring(0,num));
								
								String decoderesult2=decoderesult.substring(num+1);
								num = decoderesult2.indexOf(";");
								hostname.setText(decoderesult2.substring(0,num));				
								
								String decoderesult3=decoderesult2.substring(num+1);
								port.setText(decoderesult3);
								
							   
				    	        }
							
						
						});	
						
						
					}
			
		}
			break;
			}
    		
    		default:
			break;
        	}
       
        
    }
    
    /**
     * The first argument is the message's what code; the second is the delay in milliseconds.
     */
    public void postMessage(int waht, int delayMillis){
		Message msg = handler.obtainMessage(waht);
		handler.sendMessageDelayed(msg, delayMillis);
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A relaunch carrying CLEAR_TOP closes this screen.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            /* 带有CLEAR_TOP标志时结束当前Activity*/
            finish();
        }
    }
    
	/**
	 * Returns 1 if either of its two requests throws and 0 otherwise. It requires FIni to still
	 * hold the app list reply with the appended [Login] section, and FAppIDList to be set.
	 */
	private int getGwtApplication(){
		// Gwt 登录，分析返回参数，输入到全局数组变量
		crypt = new EnDeCryptClass();
		FLoginPara = new String[10];
		
		String androidId = Settings.Secure.getString(
                getContentResolver(), Settings.Secure.ANDROID_ID);
        // The fingerprint is "N" followed by the first eight characters of the device id's digest,
        // uppercased. For example, a digest beginning "3fa9c0d1" gives "N3FA9C0D1".
        FLoginPara[6] = crypt.MD5(androidId);
        FLoginPara[6] = FLoginPara[6].substring(0, 8);
        FLoginPara[6] = FLoginPara[6].toUpperCase();
        FLoginPara[6] = "N" + FLoginPara[6]; // Android Memi
		
			
			// 取出登录共享参数中登录代理桌面的用户名与密码
			LName = FIni.getValue("Login", "LName");
			LPWD = FIni.getValue("Login", "LPWD");
			// 对取出的用户名进行url编码
			try {
				LName = URLEncoder.encode(LName, "GB2312");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
		String authtype = "&AuthType=0";
			
			// 进行第二次与服务器的http get连接，用于取得应用程序返回参数
			
			String url = "http://" + hostname.getText().toString() + ":"
					+ port.getText().toString()
					+ "/RAPAgent.XGI?CMD=GETApplication&Language=ZH-CN&User=";
			String userName = LName + "&PWD=";
			String pwd = LPWD + "&Auth_Flag="+authtype+"&AppID=" + FAppIDList + "&Computer=Android"
					+ "&Finger=" + FLoginPara[6];
			url = url + userName + pwd;
			   
			final HttpGetClass get = new HttpGetClass(url);
			try {
				get.Execute();
			} catch (Exception e) {
				Toast
						.makeText(context, "do nothing",
								Toast.LENGTH_SHORT).show();
				return 1;
			}
			 tmp = get.gethttpstr();
			 try {
				 LName = URLEncoder.encode(LName, "GB2312");
			} catch (UnsupportedEncodingException e1) {
				 e1.printStackTrace();
			}
				
			 // A third request fetches the client version, which decides newvirtualflag.
			 url = "http://" + hostname.getText().toString() + ":"
					+ port.getText().toString()
					+ "/RAPAgent.XGI?CMD=GetClientExeVer&Language=ZH-CN";			
			final HttpGetClass get1 = new HttpGetClass(url);
			try {
				get1.Execute();
			} catch (Exception e) {
				Toast.makeText(context, "do nothing",
				Toast.LENGTH_SHORT).show();
				return 1;
			}
			
			String version= get1.gethttpstr();	

			InputStream versionis = new ByteArrayInputStream(version.getBytes());
			FIni = new IniClass(versionis);
			version=FIni.getValue("result", "Version");
			
			// Only the first character of Version is parsed as the major number, so it must be a
			// digit. For example, "6.2" gives 6, so the flag is "1", and "5.0" gives "0".
			int vernum=Integer.parseInt(version.substring(0, 1));
			
			if(vernum<6)
			newvirtualflag=String.valueOf(0);//老版本
			else
			newvirtualflag=String.valueOf(1);//新版本

			// 将第二次连接服务器取回的IniMime反馈
			
			InputStream is = new ByteArrayInputStream(tmp.getBytes());
			FIni = new IniClass(is);
			// 从第二次连接服务器取回的IniMime反馈种取出登录全局参数
			
				FLoginPara[0] = FIni.getValue("Server", "Server_address");
				// Server_address must have the form host:port; the two parts go into slots 0 and
				// 1.
				String[] parts = FLoginPara[0].split(":");
				FLoginPara[0] = parts[0];
				FLoginPara[1] = parts[1];
				try {
					// User, password and domain are decrypted with getDeCrityStr; if the encoding
					// exception is thrown, that slot stays null.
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
				FLoginPara[4] = FIni.getValue("Farm", "SessionID");
				// 由于得到RapShellPath为字符串，因此，先要进行decode，然后需要进行解密
				
				String rapshell = FIni.getValue("Server", "RapShellPath");
				
				try {
					convertstring = rapshell.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				try {
					rapshell = new String(convertstring,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}		
				
				// The shell path is first decoded to bytes, then turned back into text by crypt.
				byte[] decoded = EnDeCryptClass.decode(rapshell.toCharArray());
				FLoginPara[5] = EnDeCryptClass.crypt(decoded);
				
				String servertype = FIni.getValue("Server",
				"ServerIPType");
				
				FLoginPara[7] = servertype;
		
		return 0;
	}

	protected void goAndConnect() {		
		
		String myname;
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float nwidth = (float)dm.widthPixels;
		float nheight= (float)dm.heightPixels;
	             	
	   	serverDao = new ServerDao(getApplicationContext());
	   	serverDao.open();
        Cursor cur = serverDao.fetchAllData();
		// Uses the first row, which is the same row onCreate pre-filled and the save handler
		// wrote. Numeric columns are stored as text and parsed with Integer.parseInt.
		cur.moveToFirst();
		
			cur.getColumnIndex("name");
			myname = cur.getString(cur.getColumnIndex("name"));
			// This HostInfo is passed to SessionActivity as the "host" extra.
			host = new HostInfo(cur.getInt(cur.getColumnIndex("id")), myname, cur.getString(cur.getColumnIndex("ip")), cur.getString(cur.getColumnIndex("username")), cur.getString(cur.getColumnIndex("password")), cur.getString(cur.getColumnIndex("domain")),  "", Integer.parseInt(cur.getString(cur.getColumnIndex("resolution_width"))),  Integer.parseInt(cur.getString(cur.getColumnIndex("resolution_height"))), Integer.parseInt(cur.getString(cur.getColumnIndex("color"))), cur.getString(cur.getColumnIndex("keyboard")), Integer.parseInt(cur.getString(cur.getColumnIndex("freshdelay"))),Integer.parseInt(cur.getString(cur.getColumnIndex("authentication"))),Integer.parseInt(cur.getString(cur.getColumnIndex("savepassword"))), Integer.parseInt(cur.getString(cur.getColumnIndex("connect"))));
             
		
		
		
	}	
	
}
