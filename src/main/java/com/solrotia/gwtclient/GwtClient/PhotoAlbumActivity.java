package com.solrotia.gwtclient.GwtClient;

import android.app.Activity;

/**
 * 手机相册列表
 */
public class PhotoAlbumActivity extends Activity {
}
