/*
 * Shows a full-window menu activity whose buttons each end it with a numeric status returned to
 * the caller. The intent extra "flag" chooses the buttons: 1 shows upload and delete, and any
 * other value shows delete, download and new directory. A click stores the status, puts it in the
 * result intent under "status" with RESULT_OK, and finishes.
 */
package com.solrotia.gwtclient.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrotia.gwtclient.R;

public class MainTopRightDialog extends Activity {
	public int status;
	private LinearLayout layout;
	private TextView upload;
	private TextView delete;
	private TextView download;
	private TextView edit;
	private TextView newdir;
	private TextView send;
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_top_right_dialog);

		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// A missing extra defaults to 0, which takes the else branch below.
		int flag = getIntent().getIntExtra("flag", 0);

		layout = (LinearLayout) findViewById(R.id.main_dialog_layout);
		upload = (TextView) findViewById(R.id.top_right_upload);
		delete = (TextView) findViewById(R.id.top_right_delete);
		download = (TextView) findViewById(R.id.top_right_download);
		newdir = (TextView) findViewById(R.id.top_right_newdir);

		// Status codes sent back: upload -1, delete 2, download 3, new directory 5.
		upload.setOnClickListener(new clickListener(-1));
		delete.setOnClickListener(new clickListener(2));
		download.setOnClickListener(new clickListener(3));
		newdir.setOnClickListener(new clickListener(5));
		if (flag == 1) {
		
			download.setVisibility(View.GONE);
			newdir.setVisibility(View.GONE);
		} else {
			upload.setVisibility(View.GONE);
		

		}
	}

	/**
	 * Only touches that no view consumed reach here, so tapping outside the buttons closes the
	 * menu; because setResult is never called, the caller gets RESULT_CANCELED.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	class clickListener implements View.OnClickListener {
		int statusNum;

		private clickListener(int s) {
			statusNum = s;
		}

		public void onClick(View v) {
			System.out.println("\ufffd\ufffd\ufffd\ufffd\u02f5\ufffd\ufffd\ufffd:" + statusNum);
			MainTopRightDialog.this.setStatus(statusNum);
			
			Intent intent = new Intent();
			intent.putExtra("status", statusNum);
			MainTopRightDialog.this.setResult(RESULT_OK, intent);
			MainTopRightDialog.this.finish();
		}

	}

}
