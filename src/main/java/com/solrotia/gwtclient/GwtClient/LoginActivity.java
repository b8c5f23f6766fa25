/*
 * Login screen that fills its unit name, host, port, user and password fields from the first row
 * of the ServerDao table or from a scanned code, and on Login writes those fields back and starts
 * a LoginThread. The thread works through this activity's fields. It reads the EditTexts and
 * writes url, http, iniContent, FIni and FAppIDList. When exactly one application is listed, it
 * calls getGwtApplication and then goAndConnect, and reads FLoginPara, newvirtualflag and host
 * from them. getGwtApplication depends on FIni already holding the [Login] section the thread
 * appended, because it reads LName and LPWD from it before replacing FIni with the server's
 * replies.
 */
package com.solrotia.gwtclient.GwtClient;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solrotia.gwtclient.R;
import com.solrotia.gwtclient.dao.HostInfo;
import com.solrotia.gwtclient.db.ServerDao;
import com.solrotia.gwtclient.util.DialogUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jim.h.common.android.zxinglib.integrator.IntentIntegrator;
import jim.h.common.android.zxinglib.integrator.IntentResult;

public class LoginActivity extends Activity {

    EditText name;
    EditText user;
    EditText password;
    EditText hostname;
    EditText port;

    CheckBox mCheckBox_savepassword;

    Button mButton_Saoyisao;
    Button mButton_Login;

    ProgressBar Fprogress = null;

    Intent mServerListIntent;

    ServerDao serverDao;
    private String LName;
    private String LPWD;

    /**
     * Set by LoginThread to the trimmed app_id of the first listed application, and sent as AppID
     * by getGwtApplication.
     */
    String FAppIDList; //应用程序列表

    /**
     * Replaced several times in one login: by LoginThread from the GETAppList reply plus its
     * [Login] section, then in getGwtApplication by the version reply and finally by the
     * GETApplication reply.
     */
    IniClass FIni;
    /**
     * Filled by getGwtApplication and forwarded as extras by LoginThread: 0 server host, 1 server
     * port, 2 user, 3 password, 4 session id, 5 shell path, 6 device fingerprint, 7 server IP
     * type, 8 domain.
     */
    String[] FLoginPara;

    int count;

    /**
     * Holds the GETApplication reply body until getGwtApplication parses it after the version
     * request.
     */
    String tmp = null;
    String iniContent = null;

    EnDeCryptClass crypt;

    byte[] convertstring = new byte[100];

    HttpGetClass http = null;

    String url;

    HostInfo host;

    /**
     * 1 when the save-password box is ticked, else 0; it decides whether the password text is
     * written to the stored row.
     */
    int checked;

    static Context context;
    /**
     * 1 while a login thread is running; the Login listener returns early on 1 and LoginThread
     * sets it back to 0 when it ends.
     */
    int clickflag = 0;

    /**
     * Replaced in onCreate by a subclass whose handleMessage passes every message to default
     * handling; postMessage and the scan callback use it.
     */
    private Handler handler = new Handler();

    /**
     * Derived from the major part of the server's Version value and passed to SessionActivity as a
     * string.
     */
    String newvirtualflag;  //就表示6.0以上是1，6.0以下是0；

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginon);

        mButton_Saoyisao = (Button)findViewById(R.id.button_saoyisao);
        mButton_Login = (Button)findViewById(R.id.button_login);

        name = (EditText)findViewById(R.id.edit_unitname);
        user = (EditText)findViewById(R.id.edit_user);
        password = (EditText)findViewById(R.id.edit_password);
        hostname = (EditText)findViewById(R.id.edit_ip);
        port = (EditText)findViewById(R.id.edit_port);

        mCheckBox_savepassword = (CheckBox)findViewById(R.id.cbsavepassword);

        // The unit name cannot take focus, so it changes only through the stored row or a scanned
        // code.
        name.setFocusable(false);

        // The static context is used by the exit dialog and by the Toasts in getGwtApplication.
        context = this;

        serverDao = new ServerDao(this.getApplicationContext());
        serverDao.open();

        // Only the first row is used; with no rows the fields stay empty.
        Cursor cur = serverDao.fetchAllData();
        int mcount = cur.getCount();

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                    if(!Thread.currentThread().isInterrupted()) {
                        switch (msg.what) {

                            default:
                                super.handleMessage(msg);
                                break;
                        }
                    }
            }

        };

        if (mcount != 0){
            if (cur.moveToFirst()) {
                String username = cur.getString(cur.getColumnIndex("username"));
                name.setText(cur.getString(cur.getColumnIndex("name")));
                user.setText(cur.getString(cur.getColumnIndex("username")));
                password.setText(cur.getString(cur.getColumnIndex("password")));
                hostname.setText(cur.getString(cur.getColumnIndex("ip")));
                // The port text is stored and read back under the column named domain.
                port.setText(cur.getString(cur.getColumnIndex("domain")));
                // savepassword is stored as text and parsed; any value other than 1 leaves the box
                // unticked.
                if(Integer.parseInt(cur.getString(cur.getColumnIndex("savepassword"))) == 1){
                    mCheckBox_savepassword.setChecked(true);
                }else{
                    mCheckBox_savepassword.setChecked(false);
                }
            }
        }
        // The cursor and DAO are closed here; the Login listener and goAndConnect each open their
        // own.
        cur.close();
        serverDao.close();

        mButton_Saoyisao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Starts the scanner with the capture layout; the scanned text comes back through
                // onActivityResult.
                IntentIntegrator.initiateScan(LoginActivity.this,R.layout.capture,R.id.viewfinder_view,R.id.preview_view,true);
            }
        });

        mButton_Login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignores taps while an earlier login thread has not finished.
                if (clickflag == 1){
                    return;
                }
                clickflag = 1;
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput hides the keyboard when it is showing, so it is out of the way
                // during the request.
                if (imm.isActive()) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                serverDao = new ServerDao(getApplicationContext());
                // Queues message 100 after 10 ms; the handler has no case for it, so it gets
                // default handling.
                postMessage(100, 10);
                serverDao.open();
                Cursor cur = serverDao.fetchAllData();
                int mcount = cur.getCount();
                boolean mychecked = mCheckBox_savepassword.isChecked();
                if (mychecked){
                    checked = 1;
                }else{
                    checked =0;
                }

                // Creates the row on first login, otherwise overwrites the first row while keeping
                // its connect value. The password column gets the field text only when the box is
                // ticked, else an empty string.
                if (mcount == 0){
                    serverDao.insertData(name.getText().toString(),hostname.getText().toString(),user.getText().toString(),checked == 1 ? password.getText().toString() : "",port.getText().toString(),"",0,0,16,"US",400,0,checked,0);
                }else{
                    if (cur.moveToFirst()){
                        int mid = cur.getInt(cur.getColumnIndex("id"));
                        serverDao.UpdateData(mid,name.getText().toString(),hostname.getText().toString(),user.getText().toString(),checked == 1 ? password.getText().toString() : "",port.getText().toString(),"",0,0,16,"US",400,0,checked,cur.getInt(cur.getColumnIndex("connect")));
                    }
                }
                cur.close();
                serverDao.close();

                // The network requests run on this thread, away from the UI thread.
                LoginThread loginThread = new LoginThread(LoginActivity.this);
                loginThread.start();
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case IntentIntegrator.REQUEST_CODE:
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (scanResult != null) {
                    final String result = scanResult.getContents();
                    if (result != null) {
                        // Posted to handler so the fields are set on the main thread that created
                        // it in onCreate.
                        handler.post(new Runnable() {
                            @Override  //内容;分隔分别是名称，IP,Port
                            public void run() {
                                byte[] decoderesultbyte;
                                try {
                                    decoderesultbyte = android.util.Base64.decode(result, android.util.Base64.DEFAULT);
                                } catch (IllegalArgumentException e) {
                                    return; //不是Base64的码不填
                                }
                                // Built with the platform default charset.
                                String decoderesult = new String(decoderesultbyte);
                                // The text needs at least two semicolons. For example,
                                // "Lab;host1;8080" gives name Lab, host host1 and port 8080; any
                                // further semicolons stay in the port text.
                                int num = decoderesult.indexOf(";");
                                if (num == -1 || decoderesult.indexOf(";", num + 1) == -1) {
                                    return; //少了分隔符的码不填
                                }
                                name.setText(decoderesult.substring(0, num));
                                decoderesult = decoderesult.substring(num + 1);
                                num = decoderesult.indexOf(";");
                                hostname.setText(decoderesult.substring(0, num));
                                decoderesult = decoderesult.substring(num + 1);
                                port.setText(decoderesult);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean isExit = false;
        // Back without repeat shows an exit prompt and consumes the key; Yes ends the whole
        // process with System.exit, and No does nothing. Other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {

            DialogUtil.showYesNoPrompt(context,
                    getResources().getString(R.string.prompt),
                    getResources().getString(R.string.exit),
                    getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }

                    }, getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            isExit = true;
        } else

            isExit = super.onKeyDown(keyCode, keyEvent);
        return isExit;
    }

    /**
     * Queues an empty message with code msgcode, delayed by time milliseconds.
     */
    public void postMessage(int msgcode, int time) {
        Message msg = handler.obtainMessage(msgcode);
        handler.sendMessageDelayed(msg, time);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch with FLAG_ACTIVITY_CLEAR_TOP finishes this activity.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            finish();
        }
    }

    /**
     * Called from LoginThread. It requests GETApplication for FAppIDList and then GetClientExeVer,
     * and fills FLoginPara and newvirtualflag from the two replies. It returns 1 when either
     * request throws and 0 otherwise.
     */
    final int getGwtApplication()
    {
        //getclientexever
        crypt = new EnDeCryptClass();
        FLoginPara = new String[10];
        // The fingerprint is the first 8 characters of crypt.MD5 of ANDROID_ID, upper-cased and
        // prefixed with N, so it is nine characters long.
        String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
        FLoginPara[6] = crypt.MD5(android_id);
        FLoginPara[6] = FLoginPara[6].substring(0,8);
        FLoginPara[6] = FLoginPara[6].toUpperCase();
        FLoginPara[6] ="N"+FLoginPara[6];
        // These come from the [Login] section LoginThread appended; LPWD is already the MD5 of the
        // typed password.
        LName = FIni.getValue("Login", "LName");
        LPWD = FIni.getValue("Login", "LPWD");
        String authtype = "&AuthType=0";
        try {
            LName = URLEncoder.encode(LName, "GB2312");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        String url = "http://" + hostname.getText().toString() + ":" + port.getText().toString()
                + "/RAPAgent.XGI?CMD=GETApplication&Language=ZH-CN"
                + "&User=" +  LName + "&PWD=" + LPWD + "&Auth_Flag=" + authtype +"&AppID=" + FAppIDList + "&Computer=" + "Android"
                + "&Finger=" + FLoginPara[6];;

        HttpGetClass LoginGet = new HttpGetClass(url);
        try{
            LoginGet.Execute();
        }catch(Exception e){
            Toast.makeText(context,"do nothing",Toast.LENGTH_SHORT).show();
            return 1;
        }

        // Kept in tmp and parsed only after the version reply has been read.
        tmp = LoginGet.gethttpstr();

        try {
            LName = URLEncoder.encode(LName, "GB2312");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        //获取版本号
        url = "http://" + hostname.getText().toString() + ":" + port.getText().toString()
                + "/RAPAgent.XGI?CMD=GetClientExeVer&Language=ZH-CN";

        HttpGetClass Version = new HttpGetClass(url);
        try{
            Version.Execute();
        }catch(Exception e){
            Toast.makeText(context,"do nothing",Toast.LENGTH_SHORT).show();
            return 1;
        }
        // The major version is the text before the first dot; e.g. Version=6.2 gives 6 and flag 1,
        // while 5.9 gives 0.
        String str = Version.gethttpstr();
        ByteArrayInputStream stream2 = new ByteArrayInputStream(str.getBytes());
        FIni = new IniClass(stream2); //输入流转换成了iniClass
        str = FIni.getValue("result", "Version");
        int vernum = Integer.parseInt(str.split("\\.")[0]);
        if(vernum < 6){
            newvirtualflag = String.valueOf(0);
        }
        else
            newvirtualflag = String.valueOf(1);

                //开始登录------------------



        ByteArrayInputStream stream = new ByteArrayInputStream(tmp.getBytes());
        // FIni now switches from the version reply to the GETApplication reply.
        FIni = new IniClass(stream); //输入流转换成了iniClass

        // Server_address has the form host:port split at ':'; e.g. "h:9000" puts h in slot 0 and
        // 9000 in slot 1.
        FLoginPara[0] = FIni.getValue("Server", "Server_address");
        String[] parts = FLoginPara[0].split(":");
        FLoginPara[0] = parts[0];
        FLoginPara[1] = parts[1];
        // User, password and domain arrive encrypted and go through getDeCrityStr; an encoding
        // error leaves that slot null.
        try {
            FLoginPara[2] = crypt.getDeCrityStr(FIni.getValue("Server", "Login_user"));//用户名
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            FLoginPara[3] = crypt.getDeCrityStr(FIni.getValue("Server", "Login_password"));//密码

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            FLoginPara[8] = crypt.getDeCrityStr(FIni.getValue("Server", "Login_domain"));//域
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FLoginPara[4] = FIni.getValue("Farm", "SessionID");//Session号id
        String rapshell = FIni.getValue("Server", "RapShellPath");
        try {
            convertstring = rapshell.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            rapshell = new String(convertstring, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // RapShellPath is passed through EnDeCryptClass.decode and then crypt to give the shell
        // path in slot 5.
        byte[] DeBase64pass = EnDeCryptClass.decode(rapshell.toCharArray());
        FLoginPara[5] = EnDeCryptClass.crypt(DeBase64pass);


        FLoginPara[7] = FIni.getValue("Server", "ServerIPType");

        return 0;
    }
    /**
     * Builds host from the first stored row, which the Login listener wrote just before the thread
     * started; LoginThread passes host to SessionActivity. Its numeric columns are stored as text
     * and parsed.
     */
    protected void goAndConnect(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float width = (float) dm.widthPixels ;
        float height = (float) dm.heightPixels;
        serverDao = new ServerDao(this.getApplicationContext());
        serverDao.open();
        Cursor cur = serverDao.fetchAllData();
        cur.moveToFirst();
        int nameIndex = cur.getColumnIndex("name");
        String myname = cur.getString(cur.getColumnIndex("name"));
        host = new HostInfo(cur.getInt(cur.getColumnIndex("id")),
                myname, cur.getString(cur.getColumnIndex("ip")),
                cur.getString(cur.getColumnIndex("username")),
                cur.getString(cur.getColumnIndex("password")),
                cur.getString(cur.getColumnIndex("domain")),
                "",
                Integer.parseInt(cur.getString(cur.getColumnIndex("resolution_width"))),
                Integer.parseInt(cur.getString(cur.getColumnIndex("resolution_height"))),
                Integer.parseInt(cur.getString(cur.getColumnIndex("color"))),
                cur.getString(cur.getColumnIndex("keyboard")),
                Integer.parseInt(cur.getString(cur.getColumnIndex("freshdelay"))),
                Integer.parseInt(cur.getString(cur.getColumnIndex("authentication"))),
                Integer.parseInt(cur.getString(cur.getColumnIndex("savepassword"))),
                Integer.parseInt(cur.getString(cur.getColumnIndex("connect"))));

    }


}
