package com.solrotia.gwtclient.GwtClient;

import android.app.Activity;

/**
 * 关于
 */
public class AboutActivity extends Activity {
}
