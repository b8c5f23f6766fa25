/*
 * Shows a remote session's details from the launching Intent's extras: host and port, domain and
 * user, shell path, app id and session id. Its menu opens file transfer with those same extras
 * copied over, opens the settings screen, or ends the session by finishing this activity.
 */
package com.solrotia.gwtclient.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.solrotia.gwtclient.R;
import com.solrotia.gwtclient.GwtClient.FileMainActivity;
import com.solrotia.gwtclient.GwtClient.SetActivity;

/**
 * 远程会话的替身: 远程桌面协议本身没有重写, 这里只显示要连接的服务器、账号和应用,
 * 菜单转到文件传输(带着收到的参数), 性能设置, 或断开连接.
 */
public class SessionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session);
		// A missing extra is joined into the text as "null".
		Intent it = getIntent();
		((TextView) findViewById(R.id.session_text1)).setText(it.getStringExtra("hostname") + ":"
				+ it.getStringExtra("GWTport"));
		((TextView) findViewById(R.id.session_text2)).setText(it.getStringExtra("domain") + "\\"
				+ it.getStringExtra("loginusename") + "\n" + it.getStringExtra("ShellPath") + "\n"
				+ it.getStringExtra("appid") + " " + it.getStringExtra("sessionid"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.session_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.sessionfile) {
			// 文件传输读取 ip, port, userId
			Intent it = new Intent(this, FileMainActivity.class);
			// putExtras with an Intent copies every extra of the session Intent, so the file
			// screen gets the same connection values without any mapping here.
			it.putExtras(getIntent());
			startActivity(it);
			return true;
		} else if (item.getItemId() == R.id.appSettings) {
			startActivity(new Intent(this, SetActivity.class));
			return true;
		} else if (item.getItemId() == R.id.session_disconnect) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
