/*
 * Background login that builds a GETAppList request from the LoginActivity fields, sends it and
 * checks the INI reply. A reply that starts with [result] and lacks the wrong-credentials message
 * gets a [Login] section appended, and its application list is parsed. A single application opens
 * SessionActivity directly; otherwise the reply goes to AppListActivity. All state is read from
 * and written to the activity, and clickflag is reset at the end so Login can be tapped again.
 */
package com.solrotia.gwtclient.GwtClient;

import android.content.Intent;

import com.solrotia.gwtclient.presentation.SessionActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

class  LoginThread extends Thread
{
    final LoginActivity loginActivity;

    LoginThread(LoginActivity theActivity){
        loginActivity = theActivity;
    }
    @Override
    public void run()
    {
        String nameencode = null;
        EnDeCryptClass crypt =new EnDeCryptClass();

        String LoginName = loginActivity.user.getText().toString();
        String LoginPWD = loginActivity.password.getText().toString();
        // The policy string is the length followed by y/n flags for uppercase, lowercase, digits
        // and other characters; e.g. "abC1" gives "4,y,y,y,n". Only ASCII letters and digits fall
        // into the first three groups.
        String pwdpolicy = String.valueOf(LoginPWD.length());
        int l = 0;
        int u = 0;
        int d = 0;
        int o = 0;
        for (int i=0;i<LoginPWD.length();i++){
            char c = LoginPWD.charAt(i);
            if ((c >= 'a') && (c <= 'z')){
                l++;
            }else if ((c >= 'A')&&(c <= 'Z')){
                u++;
            }else if ((c >= '0') && (c <= '9')){
                d++;
            }else{
                o++;
            }
        }
        if (u > 0){
            pwdpolicy = pwdpolicy + ",y";
        }else{
            pwdpolicy = pwdpolicy + ",n";
        }
        if (l > 0){
            pwdpolicy = pwdpolicy + ",y";
        }else{
            pwdpolicy = pwdpolicy + ",n";
        }
        if (d > 0){
            pwdpolicy = pwdpolicy + ",y";
        }else{
            pwdpolicy = pwdpolicy + ",n";
        }
        if (o > 0){
            pwdpolicy = pwdpolicy + ",y";
        }else{
            pwdpolicy = pwdpolicy + ",n";
        }

        StringBuilder lengthcode = new StringBuilder();

        try {
            // If GB2312 is unavailable, nameencode stays null and the text "null" goes into the
            // URL.
            nameencode = URLEncoder.encode(LoginName, "GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The password is sent as crypt.MD5 of the field, and the same hash is later stored as
        // LPWD.
        LoginPWD = crypt.MD5(loginActivity.password.getText().toString());
        String authtype = "&AuthType=0";
        loginActivity.url = "http://" + loginActivity.hostname.getText().toString() + ":" + loginActivity.port.getText().toString()
                + "/RAPAGENT.xgi?CMD=GETAppList&Language=ZH-CN" + "&User=" + nameencode + "&PWD=" + LoginPWD
                + "&Domain=domain.example" + "&AuthFlag=" + authtype + "&Policy=" + pwdpolicy + "&OS=" + "Android";
        loginActivity.http = new HttpGetClass(loginActivity.url);
        // Network exceptions are not reported; the reply text read next decides what happens.
        try {
            loginActivity.http.Execute();
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        loginActivity.iniContent = loginActivity.http.gethttpstr();
        // A null reply ends the thread with only clickflag reset.
        if (loginActivity.iniContent != null) {
            // Success requires the first eight characters to equal [result], ignoring case, and
            // the reply not to contain the wrong-username-or-password message.
            String temp = loginActivity.iniContent.substring(0, Math.min(8, loginActivity.iniContent.length()));
            int loginresult = loginActivity.iniContent
                    .indexOf("用户名或密码错误");

            if ((loginresult == -1)
                    && (((temp).equalsIgnoreCase("[result]")))) {
                Intent appListIntent;
                appListIntent = new Intent(loginActivity, AppListActivity.class);

                // The login name and hashed password are added as a [Login] section, so
                // getGwtApplication can read them from FIni and AppListActivity receives them in
                // IniContent.
                loginActivity.iniContent = loginActivity.iniContent
                        + "\n[Login]\n" + "LName=" + LoginName + "\n"
                        + "LPWD=" + LoginPWD + "\n";

                ArrayList<String> Apps = new ArrayList<String>();
                ByteArrayInputStream stream = new ByteArrayInputStream(
                        loginActivity.iniContent.getBytes());
                loginActivity.FIni = new IniClass(stream);
                String applist = loginActivity.FIni.getValue("result",
                        "result");

                // A result value of 2 skips the list, and no activity opens.
                if (!applist.equalsIgnoreCase("2")) {
                    String appname;
                    // Reads APP0, APP1 and so on from [AppList_NULL] until the first missing key,
                    // so the numbering must run unbroken from 0.
                    while (true) {
                        appname = loginActivity.FIni.getValue("AppList_NULL",
                                "APP" + Apps.size());
                        if (appname != null) {
                            Apps.add(appname);
                        } else {
                            break;
                        }
                    }

                    if (!Apps.isEmpty()) {
                        // The first application's name is used as the section that holds its
                        // app_id.
                        loginActivity.FAppIDList =loginActivity.FIni.getValue(Apps.get(0),
                                "app_id").trim();
                    }
                    int count = Apps.size();
                    // With exactly one application, the session parameters are fetched and
                    // SessionActivity starts with them. With zero or several, AppListActivity gets
                    // the full reply and the count.
                    if (count == 1) {
                        loginActivity.getGwtApplication();
                        loginActivity.goAndConnect();
                        Intent intent;
                        intent = new Intent(loginActivity, SessionActivity.class);
                        intent.putExtra("host", loginActivity.host);
                        intent.putExtra("newvirtualflag",loginActivity.newvirtualflag);
                        //host
                        intent.putExtra("hostname", loginActivity.FLoginPara[0]);
                        intent.putExtra("GWTport", loginActivity.FLoginPara[1]);
                        intent.putExtra("loginusename", loginActivity.FLoginPara[2]);
                        intent.putExtra("pwd", loginActivity.FLoginPara[3]);
                        intent.putExtra("sessionid", loginActivity.FLoginPara[4]);
                        intent.putExtra("ShellPath", loginActivity.FLoginPara[5]);
                        intent.putExtra("AndroidMemi",loginActivity.FLoginPara[6]);
                        intent.putExtra("appid", loginActivity.FAppIDList);
                        intent.putExtra("Servertype", loginActivity.FLoginPara[7]);
                        intent.putExtra("domain", loginActivity.FLoginPara[8]);
                        intent.putExtra("isdesktop", "0");

                        loginActivity.startActivity(intent);
                    } else {
                        appListIntent.putExtra("IniContent", loginActivity.iniContent);
                        String appcount = String.valueOf(count);
                        appListIntent.putExtra("TheAgentPage", "RAPAGENT.xgi");
                        appListIntent.putExtra("Count", appcount);
                        appListIntent.putExtra("IsDesktop", "0");
                        appListIntent.putExtra("Host", loginActivity.hostname.getText().toString());
                        appListIntent.putExtra("Port", loginActivity.port.getText().toString());
                        appListIntent.putExtra("serverposition", "0");
                        // Started with request code 1.
                        loginActivity.startActivityForResult(appListIntent, 1);

                        loginActivity.clickflag = 0;
                    }
                }
            }
        }
        // Reached on every path that finishes without an exception, including those that opened
        // another activity.
        loginActivity.clickflag = 0;
    }
}
