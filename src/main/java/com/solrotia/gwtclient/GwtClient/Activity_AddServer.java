package com.solrotia.gwtclient.GwtClient;

import android.app.Activity;

/**
 * 新增和修改服务器
 */
public class Activity_AddServer extends Activity {
}
