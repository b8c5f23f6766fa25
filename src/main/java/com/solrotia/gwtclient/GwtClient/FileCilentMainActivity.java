/*
 * Shows the file records kept in the local database as a list, and sends list, create-folder and
 * upload commands to a desktop server over DeskSocket. Each command goes through startTh, which
 * lets only one run at a time through the check flag. The command runs on a MyThread worker, and
 * its reply comes back to mHandler with what equal to the command number; the handler reopens
 * check and may chain the next command. At start, a root listing finds the private directory. On
 * the first run on the device, that directory is listed and the privateImg and privateText folders
 * are created when neither exists. The Adapter draws the rows from the same list object as
 * getinfos and shows the per-row actions for the mode picked in MainTopRightDialog.
 */
package com.solrotia.gwtclient.GwtClient;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotia.gwtclient.R;
import com.solrotia.gwtclient.db.ServerDao;
import com.solrotia.gwtclient.util.ByteUtil;
import com.solrotia.gwtclient.util.DeskSocket;
import com.solrotia.gwtclient.util.DialogUtil;
import com.solrotia.gwtclient.util.FileUtil;
import com.solrotia.gwtclient.utils.MainTopRightDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FileCilentMainActivity extends Activity {
	/**
	 * Server address and user, read from the launching intent in onCreate; port falls back to 0
	 * when the extra is absent.
	 */
	String ip;
	int port;
	String userId;
	/**
	 * Name sent with folder creation and upload: startTh sets it to privateImg when empty, to
	 * privateText otherwise, and for an upload to the selected row's name.
	 */
	String newname;

	String savepath;
	String newuser;

	public TextView textView;
	/**
	 * Privacy flag passed to listFile; starts as "0" and becomes "1" once the root listing
	 * contains a private directory.
	 */
	String pri;
	public ListView listView;
	public Adapter listAdapter = null;

	public int columnNum;
	/**
	 * Row index the current command acts on; delete and upload read getinfos at this index, and
	 * the delete reply removes that row.
	 */
	public int place;
	public FileUtil fileUtil;
	/**
	 * Gate for startTh: false while a command is in flight, so calls made before mHandler's reply
	 * are dropped, not queued; each handler branch sets it back to true.
	 */
	boolean check;

	/**
	 * Rows shown in the list; the Adapter holds this same list object, so removing from it here
	 * changes what the adapter draws.
	 */
	public ArrayList<Map<String, String>> getinfos = new ArrayList<Map<String, String>>();

	public Handler proHandler = new Handler();
	/**
	 * Progress percent for the adapter's download bar animation, advanced in steps of 5.
	 */
	public int prostatus = 0;
	/**
	 * Counts folder-creation commands sent; creation chains until two have gone out.
	 */
	public int dirNum;
	/**
	 * Level of the last command: 0 for the root listing, 1 for the listing of the private
	 * directory.
	 */
	public int listNum;
	/**
	 * Nonzero while an upload runs; the upload button refuses new uploads until the -1 reply sets
	 * it back to 0.
	 */
	public int uploadnum;

	String path;
	/**
	 * Name of the private directory found in the root listing; passed as the directory argument of
	 * every server call.
	 */
	String root;
	String rootname;
	String oldrootname;
	public static boolean checkRoot = true;
	/**
	 * True when the more button opens the action picker; false while an action mode is showing,
	 * when the button ends that mode instead.
	 */
	boolean cancel = true;

	ServerDao serverDao = null;

	public Button back, more;
	public Intent appIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_server_main);
		savepath = "";
		newuser = "";
		dirNum = 0;
		check = true;
		uploadnum = 0;
		cancel = true;
		listNum = 0;

		appIntent = getIntent();
		ip = appIntent.getStringExtra("ip");
		port = appIntent.getIntExtra("port", 0);
		userId = appIntent.getStringExtra("userId");
		pri = "0";
		rootname = "";
		root = "";

		newname = "";
		if (pri == null) {
			pri = "0";
		}
		// The reply is handled by mHandler on the main thread only after onCreate returns, so the
		// list view and adapter set up below exist by then.
		startTh(0, 0);

		fileUtil = new FileUtil(this);
		serverDao = new ServerDao(getApplicationContext());
		serverDao.open();

		// Each stored record becomes a row with auth "1F"; because that is not "0", getView never
		// opens these rows in rename mode.
		Cursor c = serverDao.fetchAllFileData();
		while (c.moveToNext()) {
			Map<String, String> mapnew = new HashMap<String, String>();
			mapnew.put("id", c.getString(c.getColumnIndex("id")));
			mapnew.put("name", c.getString(c.getColumnIndex("name")));
			mapnew.put("path", c.getString(c.getColumnIndex("path")));
			mapnew.put("userId", c.getString(c.getColumnIndex("userId")));
			mapnew.put("auth", "1F");
			getinfos.add(mapnew);
		}
		c.close();

		listView = (ListView) findViewById(R.id.fileserverlist);
		more = (Button) findViewById(R.id.file_server_main_more);

		back = (Button) findViewById(R.id.file_server_main_back);
		textView = (TextView) findViewById(R.id.file_server_main_title);

		back.setVisibility(View.GONE);
		textView.setText("客户端文件");
		more.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// First press opens the action picker with request code 2; a press while a mode is
				// active returns to default mode 0 and restores the label.
				if (cancel) {
					Intent intent = new Intent(FileCilentMainActivity.this,
							MainTopRightDialog.class);
					intent.putExtra("flag", 1);
					startActivityForResult(intent, 2);
				} else {
					cancel = true;
					columnNum = 0;
					place = 0;
					listAdapter.changeStatus(0);
					more.setText("操作");
				}
			}
		});
		listView.setBackgroundColor(Color.WHITE);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		listAdapter = new Adapter(this, getinfos);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
			}
		});

	}

	// 发送命令
	public void startTh(int column, int level) {
		// Column is the command (-1 upload, 0 list, 2 delete, 5 create folder), and level is the
		// row index or, for listings, the listing depth. A call made while check is false does
		// nothing.
		if (check) {
			check = false;
			columnNum = column;
			place = level;
			listNum = level;

			// Folder names follow a fixed order: with newname empty the first creation uses
			// privateImg, and the next, with newname now holding privateImg, uses privateText.
			if (column == 5) {
				dirNum++;
				if (ByteUtil.emptyStr(newname)) {
					newname = "privateImg";
				} else {
					newname = "privateText";
				}
			}
			// The worker reads path and newname from the fields, so the selected row's values are
			// copied here before it starts.
			if (column == -1) {
				path = getinfos.get(place).get("path");
				newname = getinfos.get(place).get("name");
			}
			new Thread(new MyThread(column)).start();
		}

	}

	/**
	 * Runs one server command on a background thread with a fresh DeskSocket connection and posts
	 * the result string to mHandler.
	 */
	class MyThread implements Runnable {
		int column;

		public MyThread(int column) {
			this.column = column;
		}

		@Override
		public synchronized void run() {
			DeskSocket ds = new DeskSocket(ip, port, null);
			ds.setConnection();
			try {
				switch (column) {

				// The file goes into the privateImg folder under root; a reply of "1" means
				// success.
				case -1:// 上传
					uploadnum++;
					String s = ds
							.uploadFile(userId, root, "1",
									"privateImg" + "\\" + newname, path);
					Message m4 = new Message();
					m4.what = -1;
					m4.obj = s;
					mHandler.sendMessage(m4);
					break;
				case 0:
					// The reply string is parsed by ByteUtil.strConvert in the handler; an empty
					// string means nothing to show.
					s = ds.listFile(userId, root, pri, rootname);
					Message m0 = new Message();
					m0.what = 0;
					m0.obj = s;
					mHandler.sendMessage(m0);
					break;
				case 2:// 删除
					// Delete is local only: it removes the database record on this worker thread
					// and always reports "1"; the file on storage is removed by the handler on the
					// main thread.
					s = "1";
					deleteFileInfo(Integer.parseInt(getinfos.get(place).get(
							"id")));
					Message m2 = new Message();
					m2 = new Message();
					m2.what = 2;
					m2.obj = s;
					mHandler.sendMessage(m2);
					break;

				case 5:
					// Creates newname under root; the handler counts any reply other than "0" as
					// success.
					s = ds.createDirFile(userId, root, "1", rootname, newname);
					Message m5 = new Message();
					m5 = new Message();
					m5.what = 5;
					m5.obj = s;
					mHandler.sendMessage(m5);
					break;

				}

			}
			catch (Exception e) {
				e.printStackTrace();
				// 出错也要回复, 否则 check 与 uploadnum 不复位, 以后的命令都被丢掉.
				// 列表回复 "" (同 listFile 读取失败), 其他命令回复 "0" (失败)
				Message me = new Message();
				me.what = column;
				me.obj = column == 0 ? "" : "0";
				mHandler.sendMessage(me);
			}

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the action picker started with request code 2 are handled; any
		// accepted choice switches the screen into action mode.
		if (resultCode == RESULT_OK && requestCode == 2) {
			cancel = false;
			more.setText("完成");
			// 获取选择的操作值
			int num = data.getIntExtra("status", 0);
			// -1 shows the upload button on every row, even when the list is empty. 5 and 3 leave
			// the row status unchanged. Other choices need at least one row, otherwise action mode
			// is undone with a message.
			if (num == -1 || num == 5 || num == 3) {
				if (num == -1) {
					listAdapter.changeStatus(num);
				}
			} else {
				if (getinfos != null && getinfos.size() != 0) {
					listAdapter.changeStatus(num);
				} else {
					more.setText("操作");
					cancel = true;
					Toast.makeText(FileCilentMainActivity.this, "无可操作项", Toast.LENGTH_LONG)
							.show();
				}
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 接收处理消息
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every branch must set check back to true, or startTh ignores all later commands.
			switch (msg.what) {
			case -1:
				if (String.valueOf(msg.obj).equals("1")) {
					// The confirm button reuses the launching intent, so ip, port and userId carry
					// over to the server browser, which opens at privateImg inside root.
					DialogUtil
							.Alert(
									FileCilentMainActivity.this,
									getResources().getString(R.string.prompt),
									"上传成功",
									getResources()
											.getString(R.string.yes),
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {

											Intent intent = new Intent();

											intent = appIntent;
											intent.setClass(
													FileCilentMainActivity.this,
													FileServerMainActivity.class);
											intent.putExtra("rootname",
													"privateImg");
											intent.putExtra("pri", pri);
											intent.putExtra("root", root);
											finish();
											startActivity(intent);

										}
									});
				} else {
					Toast.makeText(FileCilentMainActivity.this, "上传失败", Toast.LENGTH_LONG)
							.show();
				}
				// Reset on both success and failure so the next upload and command can start.
				uploadnum = 0;
				check = true;
				break;
			case 5:
				check = true;
				if (String.valueOf(msg.obj).equals("0")) {
					Toast.makeText(FileCilentMainActivity.this, "上传目录失败", Toast.LENGTH_LONG)
							.show();
				} else {

					// Chains the second folder: after the first create, dirNum is 1, so startTh(5,
					// 0) sends privateText; after that dirNum is 2 and the chain stops.
					if (dirNum < 2) {
						check = true;
						startTh(5, 0);
					}

				}
				break;
			case 0:
				// 先放开 check; 下面接着发出的命令会再关上它, 在它回复前不可再放开
				check = true;
				if (!ByteUtil.emptyStr(String.valueOf(msg.obj))) {
					ArrayList<Map<String, String>> list = null;
					list = (ArrayList<Map<String, String>>) ByteUtil.strConvert(
							String.valueOf(msg.obj), "");

					// At level 0 the root listing is scanned for the private directory; when
					// several match, the last one sets root.
					if (listNum == 0) {
						for (int i = 0; i < list.size(); i++) {
							if (ByteUtil.ifPrivateDir(ByteUtil
									.replenishStr(list.get(i).get("auth")))) {
								pri = "1";
								root = list.get(i).get("name");
							}
						}
						// The private directory is listed only on the device's first run, because
						// FirstCreateDir returns true once.
						if (FirstCreateDir()) {
							check = true;
							startTh(0, 1);
						}
					} else {
						// Folders are created only when neither privateImg nor privateText is
						// present; if just one exists, nothing is created.
						int dirCheck = 0;
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).get("name").equals("privateImg")
									|| list.get(i).get("name")
											.equals("privateText")) {
								dirCheck++;
							}
						}
						if (dirCheck == 0) {
							check = true;
							startTh(5, 0);
						}
					}
				} else if (listNum == 1) {
					// 私有目录为空时两个目录也都没有, 同样建立
					check = true;
					startTh(5, 0);
				}
				break;
			case 2:
				if (!String.valueOf(msg.obj).equals("1")) {
					Toast.makeText(FileCilentMainActivity.this, "删除失败", Toast.LENGTH_LONG)
							.show();
				} else {
					// place was set by startTh to the row whose delete was pressed; the adapter is
					// reattached to redraw without that row.
					fileUtil.delSDFile(getinfos.get(place).get("path"));
					getinfos.remove(place);
					getinfos.trimToSize();

					listAdapter.setData(getinfos);
					listView.setAdapter(listAdapter);
				}
				check = true;
				break;
			}
		}
	};

	/**
	 * Draws rows from cArrayList, keeps a queue of rows whose progress bar is animating, and uses
	 * status to choose which action buttons each row shows.
	 */
	public class Adapter extends BaseAdapter {
		private ArrayList<Map<String, String>> cArrayList = null;
		private LayoutInflater FInflater;
		/**
		 * Queue of rows with a running progress animation; only the head is animated, and it is
		 * removed when it finishes.
		 */
		private ArrayList<Map<String, ViewWwapper>> downList = new ArrayList<Map<String, ViewWwapper>>();
		private info info;
		private boolean down = false;

		public Adapter(Context context) {
			FInflater = LayoutInflater.from(context);
		}

		public Adapter(Context context, ArrayList<Map<String, String>> arrayList) {
			cArrayList = arrayList;
			FInflater = LayoutInflater.from(context);
		}

		/**
		 * Counts file rows as getView binds them, so it grows on every redraw; only setData resets
		 * it to 0.
		 */
		public int txtNum = 0;

		int status = 0;

		public int getTxtNum() {
			return txtNum;
		}

		public void setTxtNum(int txtNum) {
			this.txtNum = txtNum;
		}

		@Override
		public int getCount() {
			return cArrayList.size();
		}

		/**
		 * Mode 3 shows the download button on file rows; any other value hides it.
		 */
		public void downStatus(int num) {
			if (num == 3) {
				down = true;
			} else {
				down = false;
			}

			this.notifyDataSetChanged();
		}

		/**
		 * Sets the row action mode and redraws; mode 5 also turns the row at place into a folder
		 * entry (auth "1") named newname.
		 */
		public void changeStatus(int num) {
			status = num;
			down = false;
			if (num == 5) {
				cArrayList.get(place).put("auth", "1");
				cArrayList.get(place).put("name", newname);
			}
			this.notifyDataSetChanged();
		}

		public void deleteData(int num, int position) {
			status = num;
			cArrayList.remove(position);
			this.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return cArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setData(ArrayList<Map<String, String>> arrayList) {
			txtNum = 0;
			cArrayList = arrayList;
		}

		/**
		 * Empties the shared list in place, so getinfos is emptied too.
		 */
		public void setData() {
			cArrayList.removeAll(cArrayList);
		}

		private boolean planFlag = true;

		/**
		 * With a row, flag 0 asks to queue it, while successInfo passes 1 for a row already
		 * queued; a null row clears planFlag and runs another animation step.
		 */
		public void setPlan(ViewWwapper viewWwapper, int size, int flag) {
			if (viewWwapper != null) {

				viewWwapper.getLoad().setMax(100);
				if (downList.size() > 0) {
					if (flag == 0) {
						Map<String, ViewWwapper> map = new HashMap<String, ViewWwapper>();
						map.put("info", viewWwapper);
						downList.add(map);
						downList.trimToSize();
					}
				} else {

					if (downList.size() == 1) {
						newname = viewWwapper.getTextViewName().getText()
								.toString();
						prostatus = 5;
						setProPlan();
					} else {
						newname = viewWwapper.getTextViewName().getText()
								.toString();
						if (flag == 0) {
							Map<String, ViewWwapper> map = new HashMap<String, ViewWwapper>();
							map.put("info", viewWwapper);
							downList.add(map);
							downList.trimToSize();
						}
						prostatus = 5;
						setProPlan();
					}

				}
			} else {
				planFlag = false;
				setProPlan();
			}
		}

		/**
		 * One animation step: a worker sets the head row's bar to prostatus, then listHandler adds
		 * 5 and schedules the next step.
		 */
		public void setProPlan() {
			new Thread(new Runnable() {

				@Override
				public void run() {
					downList.get(0).get("info").getLoad()
							.setProgress(prostatus);
					Message m1 = new Message();
					m1.what = 0;
					listHandler.sendMessage(m1);
				}
			}).start();

		}

		Handler listHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Starting at 5, the bar shows 5, 10, ..., 100 over 20 steps; when the step at
					// 100 returns, the row is done and prostatus resets to 0.
					if (prostatus < 100) {
						prostatus = prostatus + 5;
						setProPlan();
					} else {
						planFlag = true;
						prostatus = 0;

						successInfo();
					}
					break;
				}
			}
		};

		public void cancelDownButton() {
		}

		/**
		 * Hides the finished head row's progress views and download button, removes it from the
		 * queue, and moves on to the next queued row.
		 */
		public void successInfo() {

			downList.get(0).get("info").getGressTextName()
					.setText("下载完成");
			downList.get(0).get("info").getLoad().setVisibility(
					View.GONE);
			downList.get(0).get("info").getGressTextName()
					.setText("");
			downList.get(0).get("info").getGressTextName()
					.setVisibility(View.GONE);
			downList.get(0).get("info").getDownload()
					.setVisibility(View.GONE);

			downList.remove(0);
			downList.trimToSize();

			if (downList != null && downList.size() > 0) {
				setPlan(downList.get(0).get("info"), 1, 1);
				startTh(3, 0);
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewWwapper cViewWwapper;
			// Recycled row views carry their ViewWwapper in the tag, so cached child lookups are
			// reused.
			if (convertView == null) {
				cViewWwapper = new ViewWwapper();
				convertView = cViewWwapper.getView();
				convertView.setTag(cViewWwapper);
			} else {
				cViewWwapper = (ViewWwapper) convertView.getTag();
			}

			cViewWwapper.getTextViewName()
					.setText(cArrayList.get(position).get("name"));
			cViewWwapper.getEditViewName()
					.setText(cArrayList.get(position).get("name"));
			// Rows that ByteUtil reports as directories get the folder icon; among the rest, auth
			// "0" or "1" also shows a folder, and anything else is drawn as a file.
			if (!ByteUtil.ifDir(ByteUtil.replenishStr(cArrayList.get(position)
					.get("auth")))) {

				if (cArrayList.get(position).get("auth").equals("0")
						|| cArrayList.get(position).get("auth").equals("1")) {
					cViewWwapper.getImageViewName().setBackgroundResource(
							R.drawable.floder);
				} else {
					txtNum++;
					cViewWwapper.getImageViewName().setBackgroundResource(
							R.drawable.file);
					if (down) {
						cViewWwapper.getDownload().setVisibility(View.VISIBLE);
					} else {

						cViewWwapper.getLoad().setVisibility(View.GONE);
						cViewWwapper.getGressTextName().setVisibility(View.GONE);
						cViewWwapper.getDownload().setVisibility(View.GONE);
						cViewWwapper.getGressTextName().setText("");
					}
				}
			} else {
				cViewWwapper.getImageViewName().setBackgroundResource(
						R.drawable.floder);
			}

			// Listeners are rebuilt on each bind so they capture this position, since a recycled
			// row view may have shown another position before.
			cViewWwapper.getEditViewName().setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							cViewWwapper.getEditViewName().setFocusable(true);
							cViewWwapper.getEditViewName().setEnabled(true);
							cViewWwapper.getEditViewName().requestFocus();
						}
					});

			cViewWwapper.getSave().setOnClickListener(
					new clickListener(5, position, cViewWwapper));
			cViewWwapper.getDelete().setOnClickListener(
					new clickListener(2, position, cViewWwapper));
			cViewWwapper.getDownload().setOnClickListener(
					new clickListener(3, position, cViewWwapper));
			cViewWwapper.getSend().setOnClickListener(
					new clickListener(4, position, cViewWwapper));

			cViewWwapper.getuploadtext().setOnClickListener(
					new clickListener(-1, position, cViewWwapper));

			// All action buttons start hidden; the status switch below shows the ones for the
			// current mode, and rows with auth "0" open in edit mode.
			cViewWwapper.getDelete().setVisibility(View.GONE);
			cViewWwapper.getSend().setVisibility(View.GONE);
			cViewWwapper.getuploadtext().setVisibility(View.GONE);

			if (cArrayList.get(position).get("auth").equals("0")) {
				cViewWwapper.getEditViewName().setVisibility(View.VISIBLE);
				cViewWwapper.getSave().setVisibility(View.VISIBLE);
				cViewWwapper.getTextViewName().setVisibility(View.GONE);

			} else {
				cViewWwapper.getSave().setVisibility(View.GONE);
				cViewWwapper.getTextViewName().setVisibility(View.VISIBLE);
				cViewWwapper.getEditViewName().setVisibility(View.GONE);
			}

			switch (status) {
			case -1:
				cViewWwapper.getuploadtext().setVisibility(View.VISIBLE);
				break;
			case 1:
				cViewWwapper.getEditViewName().setVisibility(View.VISIBLE);
				cViewWwapper.getSave().setVisibility(View.VISIBLE);
				cViewWwapper.getTextViewName().setVisibility(View.GONE);
				break;
			case 2:
				cViewWwapper.getDelete().setVisibility(View.VISIBLE);
				break;
			case 3:
				cViewWwapper.getDownload().setVisibility(View.VISIBLE);
				break;
			case 4:
				cViewWwapper.getSend().setVisibility(View.VISIBLE);
				cViewWwapper.getuploadtext().setVisibility(View.VISIBLE);
				break;
			default:
				if (cArrayList.get(position).get("auth").equals("0")) {
					cViewWwapper.getEditViewName().setVisibility(View.VISIBLE);
					cViewWwapper.getSave().setVisibility(View.VISIBLE);
					cViewWwapper.getTextViewName().setVisibility(View.GONE);
					cViewWwapper.getEditViewName().setFocusable(true);
					cViewWwapper.getEditViewName().setEnabled(true);
					cViewWwapper.getEditViewName().requestFocus();
				} else {
					cViewWwapper.getSave().setVisibility(View.GONE);
					cViewWwapper.getTextViewName().setVisibility(View.VISIBLE);
					cViewWwapper.getEditViewName().setVisibility(View.GONE);
				}
				break;
			}

			return convertView;
		}

		/**
		 * Holds one inflated row and looks up each child view on first use, caching it for later
		 * binds.
		 */
		private class ViewWwapper {
			View cView;
			TextView cTextViewName;
			ImageView imageView;
			EditText editText;
			ProgressBar progressBar;
			TextView download;
			TextView delete;
			TextView save;
			TextView send;
			TextView gresstext;
			TextView uploadtext;

			private ViewWwapper() {

			}

			private View getView() {
				if (cView == null) {
					cView = FInflater.inflate(R.layout.file_server_main_item,
							null);
				}
				return cView;
			}

			private TextView getTextViewName() {
				if (cTextViewName == null) {
					cTextViewName = (TextView) getView().findViewById(
							R.id.file_server_main_item_text);
				}
				return cTextViewName;
			}

			private TextView getGressTextName() {
				if (gresstext == null) {
					gresstext = (TextView) getView().findViewById(
							R.id.file_server_main_item_gress_text);
				}
				return gresstext;
			}

			private TextView getuploadtext() {
				if (uploadtext == null) {
					uploadtext = (TextView) getView().findViewById(
							R.id.file_server_main_item_client_upload);
				}

				return uploadtext;
			}

			private EditText getEditViewName() {
				if (editText == null) {
					editText = (EditText) getView().findViewById(
							R.id.file_server_main_item_text_edit);
				}
				return editText;
			}

			private ProgressBar getLoad() {
				if (progressBar == null) {
					progressBar = (ProgressBar) getView().findViewById(
							R.id.file_server_main_item_gress);
				}
				return progressBar;
			}

			private TextView getSend() {
				if (send == null) {
					send = (TextView) getView().findViewById(
							R.id.file_server_main_item_text_send);
				}
				return send;
			}

			private TextView getDownload() {
				if (download == null) {
					download = (TextView) getView().findViewById(
							R.id.file_server_main_item_text_download);
				}
				return download;
			}

			private TextView getSave() {
				if (save == null) {
					save = (TextView) getView().findViewById(
							R.id.file_server_main_item_text_rename);
				}
				return save;
			}

			private TextView getDelete() {
				if (delete == null) {
					delete = (TextView) getView().findViewById(
							R.id.file_server_main_item_text_delete);
				}
				return delete;
			}

			private ImageView getImageViewName() {
				if (imageView == null) {
					imageView = (ImageView) getView().findViewById(
							R.id.file_server_main_item_img);
				}
				return imageView;
			}
		}

		/**
		 * num is the action and po the row; only delete (2) and upload (-1) send commands from
		 * here.
		 */
		class clickListener implements OnClickListener {
			int num = 0;
			int po = 0;
			ViewWwapper cViewWwapper;

			public clickListener(int num, int po, ViewWwapper cViewWwapper) {
				this.num = num;
				this.po = po;
				this.cViewWwapper = cViewWwapper;
			}

			@Override
			public void onClick(View v) {
				switch (num) {
				case 2:
					startTh(num, po);
					break;
				case -1:
					// Blocks a second upload while one is still waiting for its reply.
					if (uploadnum > 0) {
						Toast
								.makeText(FileCilentMainActivity.this,
										"上传操作正在运行", Toast.LENGTH_SHORT).show();
					} else {

						startTh(num, po);
					}

					break;
				}
			}
		}

	};

	// 首次建立label个人目录
	public boolean FirstCreateDir() {
		// Returns true only on the first call on this device and stores false under
		// isFirstCreateDir in the "share" preferences; later calls return false until that data is
		// cleared.
		boolean isFirstCreateDir = false;
		SharedPreferences sp = getSharedPreferences("share",
				Context.MODE_PRIVATE);
		isFirstCreateDir = sp.getBoolean("isFirstCreateDir", true);
		SharedPreferences.Editor editor = sp.edit();
		if (isFirstCreateDir) {
			isFirstCreateDir = true;
			editor.putBoolean("isFirstCreateDir", false);
			editor.commit();
		} else {
			isFirstCreateDir = false;
		}
		return isFirstCreateDir;
	}

	/**
	 * Called from the worker thread during delete; opens and closes the DAO around the single
	 * delete.
	 */
	public void deleteFileInfo(int id) {
		serverDao.open();
		serverDao.deleteFileData(id);
		serverDao.close();
	}

	/**
	 * keyCode is not checked, so each key press finishes this screen and opens FileMainActivity
	 * with the launching intent and its extras.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent = new Intent();

		intent = appIntent;
		intent.setClass(FileCilentMainActivity.this, FileMainActivity.class);
		finish();
		startActivity(intent);
		return super.onKeyDown(keyCode, event);
	}
}
