/*
 * Holds one list row: the server's title, address, user, password and port as strings, plus
 * references to the row's text, progress, button and icon views and a type string.
 */
package com.solrotia.gwtclient.GwtClient;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表行的控件和服务器字段
 */
public class DataModelClass {
	public String FSTitle;
	public String FSIP;
	public String FSUsername;
	public String FSPwd;
	public String FSPort;

	public TextView FTitle;
	public TextView FTitle1;
	public ProgressBar Fprogress;
	public ImageButton FEvent1;
	public Button FEvent2;
	public ImageButton Event;
	public ImageView FIcon;
	public String type;
}
