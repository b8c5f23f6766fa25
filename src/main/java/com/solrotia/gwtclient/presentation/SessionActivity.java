package com.solrotia.gwtclient.presentation;

import android.app.Activity;

/**
 * 远程会话
 */
public class SessionActivity extends Activity {
}
