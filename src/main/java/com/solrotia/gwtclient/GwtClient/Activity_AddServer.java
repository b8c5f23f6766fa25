/*
 * A form that adds a server or edits one already stored. onCreate finds the widgets and, when the
 * launching Intent asks for edit mode, fills them from the HostInfo carried in that Intent. The
 * save button calls saveServer, which turns the form into column values and writes them through
 * ServerDao with an insert or an update. It then stores the landscape and HTTPS flags in a second
 * update on the same row and returns to MainActivity.
 */
package com.solrotia.gwtclient.GwtClient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.solrotia.gwtclient.R;
import com.solrotia.gwtclient.dao.HostInfo;
import com.solrotia.gwtclient.db.ServerDao;

/**
 * 新增和修改服务器
 */
public class Activity_AddServer extends Activity {
	EditText name, address, port, username, password, domain;
	Spinner authentication, connect, resolution, color;
	CheckBox usehttps, locklandscape;
	/**
	 * Holds EditActivity.SERVER_OPERATE_ADD or SERVER_OPERATE_EDIT, read from the Intent;
	 * saveServer uses it to choose between insert and update.
	 */
	int operate;
	/**
	 * The row being edited; it stays null in add mode, and saveServer relies on that null to pick
	 * the default keyboard.
	 */
	HostInfo editserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_server);
		name = (EditText) findViewById(R.id.editText_name);
		address = (EditText) findViewById(R.id.editText_address);
		port = (EditText) findViewById(R.id.editText_port);
		username = (EditText) findViewById(R.id.editText_username);
		password = (EditText) findViewById(R.id.editText_password);
		domain = (EditText) findViewById(R.id.editText_domain);
		authentication = (Spinner) findViewById(R.id.spinner_Authentication);
		connect = (Spinner) findViewById(R.id.spinner_connect);
		resolution = (Spinner) findViewById(R.id.spinner_resolution);
		color = (Spinner) findViewById(R.id.spinner_color);
		usehttps = (CheckBox) findViewById(R.id.usehttps);
		locklandscape = (CheckBox) findViewById(R.id.locklandscape);

		// A missing extra counts as add mode, so the form starts empty.
		operate = getIntent().getIntExtra("SERVER_OPERATE",
				EditActivity.SERVER_OPERATE_ADD);
		if (operate == EditActivity.SERVER_OPERATE_EDIT) {
			// 修改服务器时用原来的值填好表单
			editserver = (HostInfo) getIntent().getSerializableExtra("editserver");
			name.setText(editserver.name);
			address.setText(editserver.ip);
			// HostInfo keeps the port in domain and the login domain in des, as the ServerDao
			// columns do, so the port box reads domain and the domain box reads des.
			port.setText(editserver.domain);
			username.setText(editserver.username);
			password.setText(editserver.password);
			domain.setText(editserver.des);
			// Any nonzero stored authentication selects the second spinner entry, and saveServer
			// maps that entry back to 5.
			authentication.setSelection(editserver.authentication == 0 ? 0 : 1);
			connect.setSelection(editserver.connect);
			String[] resolutions = getResources().getStringArray(R.array.resolutions_array);
			// Starts at 1 because entry 0 is the automatic resolution. A stored 0x0 matches
			// nothing here, so the spinner stays on its first entry. A stored 1024 by 768 matches
			// the text "1024x768".
			for (int i = 1; i < resolutions.length; i++) {
				if (resolutions[i].equals(editserver.resolution_width + "x"
						+ editserver.resolution_height)) {
					resolution.setSelection(i);
				}
			}
			int[] colors = getResources().getIntArray(R.array.colors_values_array);
			// The spinner position equals the index in the colors values array, and saveServer
			// reads it back the same way.
			for (int i = 0; i < colors.length; i++) {
				if (colors[i] == editserver.color) {
					color.setSelection(i);
				}
			}
			usehttps.setChecked(editserver.usehttps == 1);
			locklandscape.setChecked(editserver.locklandscape == 1);
		}

		Button save = (Button) findViewById(R.id.button_save);
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveServer();
			}
		});
	}

	private void saveServer() {
		// 分辨率第 0 项为自动(0x0), 其余为 宽x高
		int width = 0, height = 0;
		// Selecting "1280x720" splits into width 1280 and height 720; position 0 leaves both at 0.
		if (resolution.getSelectedItemPosition() > 0) {
			String[] wh = resolution.getSelectedItem().toString().split("x");
			width = Integer.parseInt(wh[0]);
			height = Integer.parseInt(wh[1]);
		}
		// The selected position indexes the colors values array directly, so the spinner entries
		// and that array must stay in the same order.
		int bpp = getResources().getIntArray(R.array.colors_values_array)[color
				.getSelectedItemPosition()];
		// 认证方式: 0 为 AuthType=0, 5 为 AuthType=5
		int auth = authentication.getSelectedItemPosition() == 0 ? 0 : 5;
		// The form has no keyboard field. New rows get "US", and edits keep the keyboard already
		// stored.
		String keyboard = editserver == null ? "US" : editserver.keyboard;

		// The database is opened for each save and closed after both writes.
		ServerDao serverDao = new ServerDao(getApplicationContext());
		serverDao.open();
		long id;
		if (operate == EditActivity.SERVER_OPERATE_EDIT) {
			id = editserver.id;
			// The fixed 400 is written to freshdelay and 0 to savepassword. The last argument is
			// the connect spinner position.
			serverDao.UpdateData(id, name.getText().toString(),
					address.getText().toString(), username.getText().toString(),
					password.getText().toString(), port.getText().toString(),
					domain.getText().toString(), width, height, bpp, keyboard,
					400, auth, 0, connect.getSelectedItemPosition());
		} else {
			id = serverDao.insertData(name.getText().toString(),
					address.getText().toString(), username.getText().toString(),
					password.getText().toString(), port.getText().toString(),
					domain.getText().toString(), width, height, bpp, keyboard,
					400, auth, 0, connect.getSelectedItemPosition());
		}
		// The landscape and HTTPS flags are not part of insertData or UpdateData, so a second
		// update keyed on the row id writes them. For an insert this is the id that insert
		// returned; a failed insert returns -1, and then this update matches no row.
		serverDao.updateOptions(id, locklandscape.isChecked() ? 1 : 0,
				usehttps.isChecked() ? 1 : 0);
		serverDao.close();

		// 服务器列表已关闭, 保存后回到主界面
		Intent intent = new Intent(Activity_AddServer.this, MainActivity.class);
		// MainActivity is started and this form is finished, so pressing back does not return to
		// it.
		startActivity(intent);
		finish();
	}
}
