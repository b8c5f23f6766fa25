/*
 * Browses a remote file server over a DeskSocket and lets the user rename, delete, download, send
 * and create folders on it. root names the share being browsed and is empty while the share list
 * is shown, and rootname is a backslash-separated path inside that share. Every server call goes
 * through startTh, which admits one request at a time through the check flag, records the
 * operation in columnNum and the row in place, and runs a MyThread worker. The worker posts its
 * result to mHandler with the same code, or 6 for a cancelled download or an exception, and
 * mHandler updates getinfos and the adapter on the main thread before reopening the gate. Modes
 * are entered from the menu screen's result and left through the More button, a row tap or the
 * back key, while the Adapter draws each row's buttons and the single download's progress from
 * that shared state.
 */
package com.solrotia.gwtclient.GwtClient;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FileServerMainActivity extends Activity{
	
	public  ListView listView;
	public  Button more,back;	
	public  TextView textView;
	public  Adapter listAdapter = null;
	/**
	 * Rows of the current listing, each a map with name, size, time and auth keys. auth "0" marks
	 * an unsaved placeholder folder, and case 5 of mHandler sets it to "1" once the server has
	 * created the folder. The adapter holds this same list object.
	 */
	public  ArrayList<Map<String,String>> getinfos = new ArrayList<Map<String,String>>();
	public  DeskSocket ds;
	public  Intent appIntent;
	/**
	 * pri is "1" when the entered folder is private, as read from the tapped entry's auth. newname
	 * is the name that the next rename, create, download, delete or send acts on.
	 */
	String userId,pri,rootname,oldrootname,root,newname,ip;
	public FileUtil fileUtil;
	/**
	 * Local path of the current download, set by startTh for code 3 and deleted again when the
	 * download is cancelled.
	 */
	String savepath = "";
	int port;
	/**
	 * Recipient passed to sendFile; nothing in this class assigns it a value other than the empty
	 * string.
	 */
	String newuser = "";
	public static boolean checkRoot = true;
	/**
	 * columnNum is the operation or mode code: 0 browse, 1 rename, 2 delete, 3 download, 4 send, 5
	 * create. startTh sets it to the request's code, and the mode exits reset it to 0. place is
	 * the row index that the current operation targets.
	 */
	public int columnNum,place;
	/**
	 * Request gate: true while no worker is running. startTh clears it, and each result case in
	 * mHandler sets it back.
	 */
	boolean check = true;
	/**
	 * True when no mode is active, so More opens the menu. While it is false, More leaves the
	 * current mode instead.
	 */
	boolean cancel = true;
	ServerDao serverDao = null;
	public Handler proHandler = new Handler();
	/**
	 * Progress value shared with the adapter. It counts 0 to 100 for the simulated run and blocks
	 * of up to sumSize for a reported one.
	 */
	public int prostatus = 0;
	/**
	 * Cleared when the user cancels a download, so that the worker reports message 6 instead of a
	 * result.
	 */
	public boolean downFlag = true;
	/**
	 * When false, the next progress update clears the download row instead of drawing it.
	 */
	public boolean planInfoFlag = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		setContentView(R.layout.file_server_main);
		appIntent = this.getIntent();
		ip = appIntent.getStringExtra("ip");
		port = appIntent.getIntExtra("port",0);
		userId = appIntent.getStringExtra("userId");
		pri = appIntent.getStringExtra("pri");
		rootname = appIntent.getStringExtra("rootname");
		root = appIntent.getStringExtra("root");
		newname = appIntent.getStringExtra("newname");
		fileUtil = new FileUtil(this);
		ds = new DeskSocket(ip,port,this);
		serverDao = new ServerDao(getApplicationContext());
		// The first listing starts before listAdapter exists. This works because the result
		// reaches mHandler on the main thread only after onCreate has returned and the adapter has
		// been set.
		startTh(0,0);

		listView = (ListView) findViewById(R.id.fileserverlist);
		more = (Button) findViewById(R.id.file_server_main_more);
		back = (Button) findViewById(R.id.file_server_main_back);
		textView = (TextView) findViewById(R.id.file_server_main_title);
		textView.setText("服务器列表");
	
		// With no mode active, More opens the menu screen for a result. Inside a mode it leaves
		// that mode, first offering to save unsaved placeholder rows or to cancel an unfinished
		// download.
		more.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {				
				if(cancel)
				{
					Intent mainIntent = new Intent(FileServerMainActivity.this,MainTopRightDialog.class);
					mainIntent.putExtra("flag", 0);
					startActivityForResult(mainIntent,2);   //请求码为2,表示请求回退到Dialog改变More的值
				}
				else
				{
					// Once cancel is true again, the next More press opens the menu, unless the No
					// answer of the download prompt clears it.
					cancel = true;
					if(columnNum == 5)
					{
						//获取InputMethodManager实例
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);        				 
						//隐藏软键盘
						imm.hideSoftInputFromWindow(arg0.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						// Counts placeholder rows not yet saved; the save prompt appears only when
						// there is one. Each keeps its typed name, since leaving the mode below redraws
						// the rows before the prompt is answered.
						int num = 0;
						for(int i = 0;i < getinfos.size();i++)
						{
							if(getinfos.get(i).get("auth").equals("0"))
							{
								num+=1;
								getinfos.get(i).put("name", typedName(i));
							}
						}
						if(num >0)
						{
							DialogUtil.showYesNoPrompt(FileServerMainActivity.this,getResources().getString(R.string.prompt),getResources().getString(R.string.file_server_prompt_save),getResources().getString(R.string.yes),
									new DialogInterface.OnClickListener()
									{
								//确认
								public void onClick(DialogInterface dialog,int which)
								{
									// Each placeholder takes its typed name, and changeStatus(5)
									// writes that name and auth "1" into the row at place. After
									// the loop, place is the last placeholder.
									for(int i = 0;i < getinfos.size();i++)
									{
										if(getinfos.get(i).get("auth").equals("0"))
										{
											place = i;
											newname = typedName(i);
											listAdapter.changeStatus(5);
										}
									}
									// Only the row just named is created; rows saved earlier already exist.
									for(int i = 0;i < getinfos.size();i++)
									{
										if(i == place)
										{
												newname = getinfos.get(i).get("name");
												// Column 5 skips the row-name lookup in startTh, so
												// newname stays the typed name. startTh also sets
												// columnNum back to 5.
												startTh(5,i);
										}
									}
								}
							},getResources().getString(R.string.no),
									new DialogInterface.OnClickListener()
									{
								//取消
								public void onClick(DialogInterface dialog,int which)
								{
									// A No answer drops the placeholders by leaving create mode
									// and reloading the server's listing.
									columnNum = 0;
									place = 0;
									listAdapter.changeStatus(0);
									more.setText("操作");
									startTh(0,0);
								}
							}
							);
						}
					}	
					// This if/else also runs in create mode. There columnNum is not 3, so the else
					// branch ends the mode at once while any save prompt above is still waiting,
					// and that prompt's handlers later run with columnNum 0.
					if(columnNum == 3)
					{
						// downFull is true when no row is registered as downloading, so there is
						// nothing to cancel and the mode simply ends.
						if(listAdapter.downFull())
						{
							columnNum = 0;
							place = 0;
							listAdapter.changeStatus(0);
							more.setText("操作");
						}
						else
						{
						DialogUtil.showYesNoPrompt(FileServerMainActivity.this,getResources().getString(R.string.prompt),"取消下载吗？",getResources().getString(R.string.yes),
								new DialogInterface.OnClickListener()
								{
							//确认
							public void onClick(DialogInterface dialog,int which)
							{
								// Clearing both download flags makes the worker report message 6.
								// disconnect ends the transfer, and the partial file at savepath
								// is removed. With planInfoFlag false, the next progress update
								// clears the download row.
								ds.setDownFlag(false);
								downFlag = false;
								ds.disconnect();
								fileUtil.delSDFile(savepath);
								
								columnNum = 0;
								place = 0;
								planInfoFlag = false;
								listAdapter.changeStatus(0);
								more.setText("操作");
							}
						},getResources().getString(R.string.no),
								new DialogInterface.OnClickListener()
								{
							//取消
							public void onClick(DialogInterface dialog,int which)
							{
								// No keeps download mode, so the next More press asks again
								// instead of opening the menu.
								cancel = false;
							}
						}
						);
					}
					}	
					else
					{
						columnNum = 0;
						place = 0;
						listAdapter.changeStatus(0);
						more.setText("操作");
					}
				}
			}
		});
		// Goes one level up. For example, rootname "a\\b" becomes "a", "a" becomes "", and an
		// empty rootname clears root to show the share list. At the share list itself nothing
		// happens.
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {				
				if(!ByteUtil.emptyStr(root))
				{
					if(ByteUtil.emptyStr(rootname))
						root = "";
					else
					{
						if(rootname.lastIndexOf("\\")==-1)
						{
							rootname = "";
						}
						else
						{
						rootname = rootname.substring(0, rootname.lastIndexOf("\\"));
						}
					}
					// startTh runs this listing only when no other request holds the gate.
					startTh(0,0);
				}
			}
		});
		
		listView.setBackgroundColor(Color.WHITE);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		// The adapter gets the getinfos list object itself, so edits to getinfos show after
		// notifyDataSetChanged or a rebind.
		listAdapter = new Adapter(this,getinfos);
		listView.setAdapter(listAdapter);
		// A row tap first settles an active create or download mode. Otherwise a folder tap enters
		// that folder.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Placeholder rows exist only in create mode; a tap there offers to save them and
				// the answer decides; with none left unsaved the tap leaves create mode.
				if(!cancel && columnNum == 5)
				{
					int num = 0;
					for(int i = 0;i < getinfos.size();i++)
					{
						if(getinfos.get(i).get("auth").equals("0"))
							num+=1;
					}
					if(num >0)
					{
						DialogUtil.showYesNoPrompt(FileServerMainActivity.this,getResources().getString(R.string.prompt),getResources().getString(R.string.file_server_prompt_save),getResources().getString(R.string.yes),
								new DialogInterface.OnClickListener()
								{
							//确认
							public void onClick(DialogInterface dialog,int which)
							{
								for(int i = 0;i < getinfos.size();i++)
								{
									if(getinfos.get(i).get("auth").equals("0"))
									{
										place = i;
										newname = typedName(i);
										listAdapter.changeStatus(5);
									}
								}
								// Only the row just named is created; rows saved earlier already exist.
								for(int i = 0;i < getinfos.size();i++)
								{
									if(i == place)
									{
											newname = getinfos.get(i).get("name");
											startTh(5,i);
									}
								}
							}
						},getResources().getString(R.string.no),
								new DialogInterface.OnClickListener()
								{
							//取消
							public void onClick(DialogInterface dialog,int which)
							{
								cancel = true;
								columnNum = 0;
								place = 0;
								listAdapter.changeStatus(0);
								more.setText("操作");
								startTh(0,0);
							}
						}
						);
						return;
					}
					// No placeholder is unsaved, so create mode ends. Because columnNum is now 0,
					// the same tap goes on to the navigation below.
					cancel = true;
					columnNum = 0;
					place = 0;
					listAdapter.changeStatus(0);
					more.setText("操作");
				}
				// In download mode a tap ends the mode if no download is registered, or else asks
				// whether to cancel it. Folder taps do not navigate while this mode is on.
				if(columnNum == 3)
				{
					if(listAdapter.downFull())
					{
						columnNum = 0;
						place = 0;
						listAdapter.changeStatus(0);
						more.setText("操作");
					}
					else
					{
					DialogUtil.showYesNoPrompt(FileServerMainActivity.this,getResources().getString(R.string.prompt),"取消下载吗？",getResources().getString(R.string.yes),
							new DialogInterface.OnClickListener()
							{
						//确认
						public void onClick(DialogInterface dialog,int which)
						{
							// This cancel path also unregisters the download row directly through
							// clearDown.
							ds.setDownFlag(false);
							ds.disconnect();
							fileUtil.delSDFile(savepath);
							columnNum = 0;
							place = 0;
							listAdapter.changeStatus(0);
							listAdapter.clearDown();
							more.setText("操作");
						}
					},getResources().getString(R.string.no),
							new DialogInterface.OnClickListener()
							{
						//取消
						public void onClick(DialogInterface dialog,int which)
						{
							cancel = false;
						}
					}
					);
				}
				}
				else if(ByteUtil.emptyStr(root))
				{
					// At the share list a folder tap enters that share. The check test leaves root
					// untouched while a request is running.
					if(check)
					{
						// auth is padded by replenishStr before ByteUtil reads the folder and
						// private flags from it.
						if(ByteUtil.ifDir(ByteUtil.replenishStr(getinfos.get(position).get("auth"))))
						{
							root = getinfos.get(position).get("name");
							if(ByteUtil.ifPrivateDir(ByteUtil.replenishStr(getinfos.get(position).get("auth"))))
								pri = "1";				
							else
								pri = "0";
							startTh(0,0);
						}
					}
				}
				else
				{
					if(ByteUtil.ifDir(ByteUtil.replenishStr(getinfos.get(position).get("auth"))))
					{
						if(check)
						{
							// Inside a share a folder tap appends its name with a backslash, so
							// "a" followed by a tap on "b" gives "a\\b".
							if(ByteUtil.emptyStr(rootname))
								rootname = getinfos.get(position).get("name");
							else
								rootname = rootname + "\\" +  getinfos.get(position).get("name");
							if(ByteUtil.ifPrivateDir(ByteUtil.replenishStr(getinfos.get(position).get("auth"))))
								pri = "1";				
							else
								pri = "0";
							startTh(0,0);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Appends an unsaved placeholder row with auth "0" and enters create mode on it, with place at
	 * its index. Rebinding and scrolling bring the row into view, drawn as an edit box with a save
	 * button.
	 */
	public void newListData()
	{
		Map<String,String> mapnew =  new HashMap<String,String>();
		mapnew.put("name","新建文件夹");
		mapnew.put("size", "0");
		mapnew.put("time", "0");
		mapnew.put("auth", "0");
		ArrayList<Map<String,String>> newlist = new ArrayList<Map<String,String>>();
		newlist.add(mapnew);
		getinfos.addAll(getinfos.size(), newlist);
		getinfos.trimToSize();
        columnNum = 5;
        place = getinfos.size()-1;
		listAdapter.setData(getinfos);
		listView.setAdapter(listAdapter);
		listView.setSelection(getinfos.size()-1);
	}
	
	/**
	 * The name typed into row i's edit box; newname when the row is not on screen.
	 */
	String typedName(int i)
	{
		// getChildAt counts only the visible children, so row i is child i minus
		// getFirstVisiblePosition. A row scrolled out of view has no child and gives null.
		View row = listView.getChildAt(i - listView.getFirstVisiblePosition());
		return row == null ? newname : ((EditText) row.findViewById(R.id.file_server_main_item_text_edit)).getText().toString();
	}
	
	/**
	 * Worker for one request. column picks the DeskSocket call, and the result goes to mHandler
	 * under the same code. Apart from the captured root and rootname, it reads newname, place,
	 * pri, savepath and getinfos at the moment it runs.
	 */
	class MyThread implements Runnable{
		int column ;
		// 请求发出时的目录, 之后界面改动 root 和 rootname 不影响本次请求
		String root = FileServerMainActivity.this.root, rootname = FileServerMainActivity.this.rootname;
		public MyThread(int column){
			this.column = column;
		}
		public synchronized void run(){
			// Each request opens the connection and re-arms the socket's download flag, which a
			// cancel may have cleared.
			ds.setConnection();
			ds.setDownFlag(true);
			String result ;
			try{
				switch(column){
				case 0 :				
					result = ds.listFile(userId,root,pri,rootname);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					mHandler.sendMessage(msg);
					break;
				case 1 :	
					// The old path joins rootname and the row at place. For example, rootname "a"
					// and row "x.txt" give "a\\x.txt", which is renamed to newname.
					result = ds.renFile(userId, root, pri, ByteUtil.emptyStr(rootname) ? getinfos.get(place).get("name") : rootname + "\\" + getinfos.get(place).get("name"), newname);
					Message msg1 = new Message();
					msg1.what = 1;
					msg1.obj = result;
					mHandler.sendMessage(msg1);
					break;
				case 2 :		
					// Delete uses the same path rule with newname, which startTh took from the
					// tapped row.
					if(ByteUtil.emptyStr(rootname))
						result = ds.deleteFile(userId,root,pri,newname);
					else
						result = ds.deleteFile(userId,root,pri,rootname + "\\" + newname);
					Message msg2 = new Message();
					msg2.what = 2;
					msg2.obj = result;
					mHandler.sendMessage(msg2);
					break;
				case 3 :		
					// downFlag is read after the call returns, so a cancel made during the
					// transfer turns the result into message 6.
					result = ds.downloadFile(userId,root,pri,ByteUtil.emptyStr(rootname) ? newname : rootname + "\\" + newname,savepath);
					if(downFlag)
					{
					Message msg3 = new Message();
					msg3.what = 3;
					msg3.obj = result;
					mHandler.sendMessage(msg3);
					}
					else
					{
						Message msg3 = new Message();
						msg3.what = 6;
						mHandler.sendMessage(msg3);
					}
					break;
				case 4 :		
					result = ds.sendFile(userId,root,pri,ByteUtil.emptyStr(rootname) ? newname : rootname + "\\" + newname,newuser);
					Message msg4 = new Message();
					msg4.what = 4;
					msg4.obj = result;
					mHandler.sendMessage(msg4);	
					break;
				case 5 :		
					// Create passes the folder path and the new folder name as separate arguments.
					result = ds.createDirFile(userId,root,pri,rootname,newname);
					Message msg5 = new Message();
					msg5.what = 5;
					msg5.obj = result;
					mHandler.sendMessage(msg5);	
					break;
				}
			}
			catch(Exception ex){
				// Message 6 reopens the gate, so later startTh calls are not ignored.
				ex.printStackTrace();
				mHandler.sendEmptyMessage(6);
			}
		}
	}
	/**
	 * Starts a server request only when none is running; otherwise the call has no effect.
	 * columnNum and place are set to the request's code and row, and the result cases in mHandler
	 * rely on them.
	 */
	public void startTh(int column,int position)
	{
		if(check)
		{
			check = false;
			// Listing, rename and create use the current newname (the typed name for rename and
			// create); every other operation takes the name of the tapped row.
			if(!(column == 0 || column == 1 || column == 5))
				newname = getinfos.get(position).get("name");	
			if(column == 3)
			{
				// Only the last part of the server path is used as the local file name.
				String fileName = localFileName(newname);
				// Files go under the external storage path, or under the app's private path when
				// getSDPath is empty. Both realimg and realtxt folders are created before one is
				// chosen.
				if(!ByteUtil.emptyStr(fileUtil.getSDPath()))
				{
					fileUtil.creatSDDir(fileUtil.getSDPath()+"//realimg");
					fileUtil.creatSDDir(fileUtil.getSDPath()+"//realtxt");
					if(newname.indexOf(".")!=-1)
					{
						// The text after the first dot picks the folder. BMP, GIF, JPG or JPEG in
						// any case goes to realimg, so "scan.jpg" is saved in realimg; other
						// extensions and names without a dot go to realtxt.
						String str = newname.split("\\.")[1].toUpperCase();
						if(str.equals("BMP") || str.equals("GIF") || str.equals("JPG") || str.equals("JPEG"))
						{
							savepath = fileUtil.getSDPath()+"//realimg//" + fileName;
						}
						else
						{
							savepath = fileUtil.getSDPath()+"//realtxt//" + fileName;
						}
					}
					else
					{
						savepath = fileUtil.getSDPath()+"//realtxt//" + fileName;
					}
				}
				else
				{

					fileUtil.creatSDDir(fileUtil.privatePath()+"//realimg");
					fileUtil.creatSDDir(fileUtil.privatePath()+"//realtxt");
					if(newname.indexOf(".")!=-1)
					{
						String str = newname.split("\\.")[1].toUpperCase();
						if(str.equals("BMP") || str.equals("GIF") || str.equals("JPG") || str.equals("JPEG"))
						{
							savepath = fileUtil.privatePath()+"//realimg//" + fileName;
						}
						else
						{
							savepath = fileUtil.privatePath()+"//realtxt//" + fileName;
						}
					}
					else
					{
						savepath = fileUtil.privatePath()+"//realtxt//" + fileName;
					}
				}
			}
			columnNum = column;
			place = position;
			new Thread(new MyThread(column)).start();
		}
	}
	
	/**
	 * Reduces a server path to its last part. Backslashes become slashes so that File.getName
	 * splits on them, turning "a\\b\\c.txt" into "c.txt". A result of "." or ".." becomes "_", so
	 * it cannot name the folder itself or its parent.
	 */
	private static String localFileName(String name)
	{
		String fileName = new File(name.replace('\\', '/')).getName();
		if(fileName.equals("..") || fileName.equals("."))
			fileName = "_";
		return fileName;
	}
	
	/**
	 * Created with the activity on the main thread, so the result cases run there and may touch
	 * views. Each case handles the result of the operation with the same code.
	 */
	public Handler mHandler=new Handler()
	{
		public synchronized void handleMessage(Message msg) {	//加上同步锁，确保对判断变量赋值的线程安全
			switch(msg.what)
			{
				case 0:
					// An empty listing keeps the old rows and drops the rootname segment (or the
					// share) just entered, so the path matches what is on screen.
					if(ByteUtil.emptyStr(String.valueOf(msg.obj)))
					{
						Toast.makeText(FileServerMainActivity.this, "文件夹为空", Toast.LENGTH_SHORT).show();
						// At a share's top the share list stays on screen, so the share is left too.
						if(ByteUtil.emptyStr(rootname))
							root = "";
						// For example, rootname "a\\b" becomes "a", and "a" becomes "" with root
						// kept.
						if(rootname.indexOf("\\")>-1)
							rootname = rootname.substring(0, rootname.lastIndexOf("\\"));
						else
							rootname = "";
					}
					else
					{
						// A non-empty result is parsed by strConvert into a new list. The old list
						// is cleared, and getinfos now points to the new one, which is why it is
						// passed to setData and the adapter is rebound.
						getinfos.clear();
						getinfos = (ArrayList<Map<String,String>>) ByteUtil.strConvert(String.valueOf(msg.obj),"");
						getinfos.trimToSize();
						listAdapter.setData(getinfos);
						listView.setAdapter(listAdapter);
					}
					check = true;
					break;
				case 1:
					// The server answers "1" for success. The row's text is not changed here.
					if(String.valueOf(msg.obj).equals("1"))
						Toast.makeText(FileServerMainActivity.this, "保存成功", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(FileServerMainActivity.this, "保存失败", Toast.LENGTH_LONG).show();
					check = true;
					break;
				case 2:
					if(String.valueOf(msg.obj).equals("1"))
					{
						// Removes the row at place, which startTh set to the tapped row.
						getinfos.remove(place);
						getinfos.trimToSize();
						listAdapter.setData(getinfos);
						listView.setAdapter(listAdapter);
					}
					else
						Toast.makeText(FileServerMainActivity.this, "删除失败", Toast.LENGTH_LONG).show();
					check = true;
					break;
				case 3:
					// The result has two fields separated by ':', and a second field of "1" means
					// success. When the first field is "0", setPlan(null, …) runs the progress bar
					// to 100 on its own. The file is then recorded, and the screen switches to the
					// client activity through the launch intent.
					if(String.valueOf(msg.obj).split(":")[1].equals("1"))
					{
						if(String.valueOf(msg.obj).split(":")[0].equals("0"))
						{
							listAdapter.setPlan(null, 0, 1);
						}
						insertFileInfo();
						Intent mainData = appIntent;
						mainData.setClass(FileServerMainActivity.this, FileCilentMainActivity.class);
						finish();
						startActivity(mainData);
					}
					else
						Toast.makeText(FileServerMainActivity.this, "下载失败", Toast.LENGTH_LONG).show();
					check = true;
					break;
				case 4:
					if(String.valueOf(msg.obj).equals("1"))
					{				
						Toast.makeText(FileServerMainActivity.this, "发送成功", Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(FileServerMainActivity.this, "发送失败", Toast.LENGTH_LONG).show();
					check = true;
					break;		
				case 5:
					if(String.valueOf(msg.obj).equals("0"))
						Toast.makeText(FileServerMainActivity.this, "创建失败", Toast.LENGTH_LONG).show();
					else
					{
						// On success the row at place is marked created, and changeStatus(5)
						// writes newname into it, so it draws as a plain folder name.
						getinfos.get(place).put("auth", "1");
						listAdapter.changeStatus(5);
					}
					// Toggles the soft keyboard that was opened for typing the folder name.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					check = true;
					// Back left create mode while the folder was being created: list the level it went to.
					if(columnNum == 0)
						startTh(0,0);
					break;
				// Cancelled download or a failed request: release the gate held since the request
				// started; after a cancel, list the folder now shown and re-arm downFlag.
				case 6:
					check = true;
					if(!downFlag)
						startTh(0,0);
					downFlag = true;
					break;
				// Any other code only re-arms downFlag.
				default:
					downFlag = true;
			}
		}
	};
	
	/**
	 * Handles the result of the menu screen. Status -1 opens the photo album for the current
	 * share, 3 enters download mode, 5 adds a placeholder folder row, and any other value becomes
	 * the adapter's row mode when inside a share. cancel and the More label are switched first,
	 * and the branches that find nothing to act on switch them back.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 2:
            	cancel = false;
            	more.setText("完成");
            	int num = data.getIntExtra("status", 0);
            	if(num == -1 ||num == 5 || num == 3 )
            	{
            		if(num == 3)
            		{
            			// txtNum is zero when no file row has been drawn for the current list, so
            			// there is nothing to download.
            			if(listAdapter.getTxtNum() == 0)
            			{
            				more.setText("操作");
            				cancel = true;
            				Toast.makeText(FileServerMainActivity.this, "无可操作项", Toast.LENGTH_LONG).show();
            			}
            			else
            				listAdapter.downStatus(num);
            		}
            		else if(num == -1)
            		{   
            			if(ByteUtil.emptyStr(root))
            				Toast.makeText(FileServerMainActivity.this, "无可操作项", Toast.LENGTH_LONG).show();
            			else
            			{
	            			// The launch intent is redirected and given the current path and
	            			// names, so the album opens on this folder.
	            			Intent mainData = appIntent;
	            			mainData.setClass(FileServerMainActivity.this, PhotoAlbumActivity.class);
	            			mainData.putExtra("port", port);
	            			mainData.putExtra("ip", ip);
	            			mainData.putExtra("userId", userId);
	            			mainData.putExtra("root", root);
	            			mainData.putExtra("rootname", rootname);
	            			mainData.putExtra("newname", newname);
	            			mainData.putExtra("pri", pri);
	            			mainData.putExtra("clientFlag",0);	            			
            				
	            			finish();
	            			startActivity(mainData);
            			}
        				more.setText("操作");
        				cancel = true;
            		}
            		else
            		{
	            		newListData();
            		}
            	}
            	else
            	{
            	if(ByteUtil.emptyStr(root))
            	{
            		more.setText("操作");
            		cancel = true;
            		Toast.makeText(FileServerMainActivity.this, "无可操作项", Toast.LENGTH_LONG).show();
            	}
            	else
            		listAdapter.changeStatus(num);
            	}
                break;
            default:
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	
	/**
	 * Records the downloaded file's name, local path and user, unless a record with that name
	 * already exists. The DAO is opened and closed around the check and the insert.
	 */
	public void insertFileInfo()
	{
		serverDao.open();
		if(serverDao.fetchFileDataExist(newname)==0)
			serverDao.insertFileData(newname,savepath,userId);
		serverDao.close();
	}
	
	 /**
	  * On a back press that is not a repeat, download and create modes end as they do with More
	  * and also move one level up. Otherwise the press goes up within a share, or at the share
	  * list returns to the main file screen. It returns true for every back press, so the system
	  * does not also handle it.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean kown;
		if(keyCode==KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			if(columnNum == 3) //下载
			{
				if(listAdapter.downFull())
				{
					columnNum = 0;
					place = 0;
					listAdapter.changeStatus(0);
					more.setText("操作");
					// An empty rootname means the share's top, so root is cleared to show the
					// share list again.
					if(ByteUtil.emptyStr(rootname))
					{
						root = "";
						place = 0;
						listAdapter.changeStatus(0);
						more.setText("操作");
						cancel = true;
						
					}
					else if(rootname.lastIndexOf("\\")==-1)
					{
						rootname="";
					}
					else
					{
						rootname = rootname.substring(0, rootname.lastIndexOf("\\"));
					}
					startTh(0,0);
					cancel = true;
				}
				else
				{
				DialogUtil.showYesNoPrompt(this,getResources().getString(R.string.prompt),"取消下载吗？",getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener()
						{
					//确认
					public void onClick(DialogInterface dialog,int which)
					{
						ds.setDownFlag(false);
						downFlag = false;
						ds.disconnect();
						fileUtil.delSDFile(savepath);
						
						columnNum = 0;
						place = 0;
						planInfoFlag = false;
						listAdapter.changeStatus(0);
						more.setText("操作");
						if(ByteUtil.emptyStr(rootname))
						{
							root = "";
							place = 0;
							listAdapter.changeStatus(0);
							more.setText("操作");
							cancel = true;
							
						}
						else if(rootname.lastIndexOf("\\")==-1)
						{
							rootname="";
						}
						else
						{
							rootname = rootname.substring(0, rootname.lastIndexOf("\\"));
						}
						// The download worker still holds the gate; message 6 releases it when
						// the worker ends and then starts the listing reload.
						cancel = true;
					}
				},getResources().getString(R.string.no),
						new DialogInterface.OnClickListener()
						{
					//取消
					public void onClick(DialogInterface dialog,int which)
					{
						cancel = false;
					}
				}
				);
			}
			}
			else if(columnNum == 5) //创建文件夹
			{
					int num = 0;
					for(int i = 0;i < getinfos.size();i++)
					{
						if(getinfos.get(i).get("auth").equals("0"))
							num+=1;
					}
					// In create mode with no unsaved placeholder, the press has no further effect.
					if(num >0)
					{
						DialogUtil.showYesNoPrompt(this,getResources().getString(R.string.prompt),getResources().getString(R.string.file_server_prompt_save),getResources().getString(R.string.yes),
								new DialogInterface.OnClickListener()
								{
							//确认
							public void onClick(DialogInterface dialog,int which)
							{
								for(int i = 0;i < getinfos.size();i++)
								{
									if(getinfos.get(i).get("auth").equals("0"))
									{
										place = i;
										newname = typedName(i);
										listAdapter.changeStatus(5);
									}
								}
								// Only the row just named is created; rows saved earlier already exist.
								for(int i = 0;i < getinfos.size();i++)
								{
									if(i == place)
									{
											newname = getinfos.get(i).get("name");
											startTh(5,i);
									}
								}
								// columnNum is set to 0 after the create request has started. That
								// makes case 5 of mHandler reload the listing once the folder
								// exists, since the startTh(0,0) below finds the gate held.
								columnNum = 0;
								place = 0;
								listAdapter.changeStatus(0);
								more.setText("操作");
								if(ByteUtil.emptyStr(rootname))
									root = "";
								else
								{
									if(rootname.lastIndexOf("\\")==-1)
										rootname = "";
									else
									{
									rootname = rootname.substring(0, rootname.lastIndexOf("\\"));
									}
								}
								startTh(0,0);
								cancel = true;
							}
						},getResources().getString(R.string.no),
								new DialogInterface.OnClickListener()
								{
							//取消
							public void onClick(DialogInterface dialog,int which)
							{
								// No drops the placeholders by leaving the mode and listing the
								// parent level.
								columnNum = 0;
								place = 0;
								listAdapter.changeStatus(0);
								more.setText("操作");
								if(ByteUtil.emptyStr(rootname))
									root = "";
								else
								{
									if(rootname.lastIndexOf("\\")==-1)
										rootname = "";
									else
									{
										rootname = rootname.substring(0, rootname.lastIndexOf("\\"));
									}
								}
								startTh(0,0);
								cancel = true;
							}
						}
						);
					}
			}							
			else
			{
				// Inside a share, back leaves any row mode and goes up one level.
				if(!ByteUtil.emptyStr(root))
				{
					place = 0;
					listAdapter.changeStatus(0);
					more.setText("操作");
					cancel = true;
					if(ByteUtil.emptyStr(rootname))
						root = "";
					else
					{
						if(rootname.lastIndexOf("\\")==-1)
						{
							rootname = "";
						}
						else
						{
						rootname = rootname.substring(0, rootname.lastIndexOf("\\"));
						}
					}
					startTh(0,0);
				}
				else
				{
					// At the share list, back finishes this screen and reopens the main file
					// screen with the launch intent.
					Intent mainData = appIntent;
					mainData.setClass(this, FileMainActivity.class);
					finish();
					startActivity(mainData);
				}
			}
			kown = true;
		}
		else
		{
			kown = super.onKeyDown(keyCode,event);
		}
	    return kown;   
	 }  
	
	
	/**
	 * Draws listing rows from cArrayList with the buttons the current mode allows, and tracks the
	 * one active download row in downList. The mode comes from status and down, while newname,
	 * place, prostatus and planInfoFlag belong to the activity.
	 */
	public  class Adapter extends BaseAdapter{

		private ArrayList<Map<String,String>> cArrayList = null;
		/**
		 * Holds at most one entry, the holder of the row being downloaded, under key "info".
		 * setPlan adds an entry only when the list is empty, and an empty list means no download.
		 */
		private ArrayList<Map<String,ViewWwapper>> downList = new ArrayList<Map<String,ViewWwapper>>();
		
		private LayoutInflater FInflater;
		private info info;
		/**
		 * True in download mode, so file rows show their download button.
		 */
		private boolean down = false;
		/**
		 * Row mode code, matching columnNum: 1 rename, 2 delete, 3 download, 4 send. Any other
		 * value draws the default rows.
		 */
		int status = 0;
		private boolean planFlag = true;
		/**
		 * Incremented for each file row drawn and reset by setData, so it is above zero once any
		 * file row of the current list has been drawn.
		 */
		public int txtNum = 0;
		/**
		 * sumSize is the progress bar's maximum for a reported download. sumInfo is the download's
		 * total size in bytes.
		 */
		public int sumSize = 0;
		public long sumInfo = 0;
		
		public int getTxtNum() {
			return txtNum;
		}

		public void setTxtNum(int txtNum) {
			this.txtNum = txtNum;
		}

		public int getCount(){
			return cArrayList.size();
		}
		
		/**
		 * Only code 3 turns on the download buttons. Any other value turns them off and redraws.
		 */
		public void downStatus(int num)
		{
			if(num == 3)
				down = true;
			else
				down = false;
			notifyDataSetChanged();
		}

		/**
		 * True when no row is registered as downloading.
		 */
		public boolean downFull(){
			if(downList == null || downList.size()<=0)
			return true;
			else
				return false;
		}
		
		/**
		 * Sets the row mode and leaves download mode. For 5 it marks the row at the activity's
		 * place as created under the activity's newname, so both must be set first.
		 */
		public void changeStatus(int num)
		{
			status = num;
			down = false;
			if(num == 5)
			{
				cArrayList.get(place).put("auth", "1");
				cArrayList.get(place).put("name", newname);	
			}
			notifyDataSetChanged();
		}

		/**
		 * Removes the row at position, shifting the later rows up, and sets the mode.
		 */
		public void deleteData(int num,int position)
		{
			status = num;
			cArrayList.remove(position);
			notifyDataSetChanged();
		}
		
		/**
		 * Button handler bound to one row. num is the operation code, and each case checks the
		 * row's permission from its padded auth before starting the request. Create (5) has no
		 * check, since it acts on a placeholder row.
		 */
		class clickListener implements View.OnClickListener{
			int num = 0;
			int position = 0;
			ViewWwapper cViewWwapper;
			
			public clickListener(int action,int position,ViewWwapper cViewWwapper){
				this.num = action;
				this.position = position;
				this.cViewWwapper = cViewWwapper;
			}
			
			public void onClick(View arg0) {
				switch(num){
				case 1:
					if(ByteUtil.ifRenameAuth(ByteUtil.replenishStr(cArrayList.get(position).get("auth"))))
					{					
						// The typed name is stored before startTh, which leaves newname alone for
						// rename.
						newname = cViewWwapper.getEditViewName().getText().toString();
						startTh(num,position);
					}
					else
						Toast.makeText(FileServerMainActivity.this, "无编辑权限", Toast.LENGTH_LONG).show();
					break;
				case 2:	
					if(ByteUtil.ifDeleteAuth(ByteUtil.replenishStr(cArrayList.get(position).get("auth"))))
					{
						startTh(num,position);
					}
					else
						Toast.makeText(FileServerMainActivity.this, "无删除权限", Toast.LENGTH_LONG).show();
					break;
				case 3:
					if(ByteUtil.ifDOwnloadAuth(ByteUtil.replenishStr(cArrayList.get(position).get("auth"))))
					{
						// Shows the progress views and registers this row as the download before
						// the request starts. startTh then sets newname from the row's data.
						cViewWwapper.getLoad().setVisibility(View.VISIBLE);
						cViewWwapper.getGressTextName().setVisibility(View.VISIBLE);
						cViewWwapper.getdown_plan().setVisibility(View.VISIBLE);
						cViewWwapper.getdown_sum().setVisibility(View.VISIBLE);
						cViewWwapper.getGressTextName().setText("正在下载");
						setPlan(cViewWwapper,1, 0);
						startTh(num,position);
					}
					else
						Toast.makeText(FileServerMainActivity.this, "无下载权限", Toast.LENGTH_LONG).show();
					break;
				case 4:
					if(ByteUtil.ifSendAuth(ByteUtil.replenishStr(cArrayList.get(position).get("auth"))))
					{
						startTh(num,position);
					}
					else
						Toast.makeText(FileServerMainActivity.this, "无发送权限", Toast.LENGTH_LONG).show();					
					break;
				case 5:		
					newname = cViewWwapper.getEditViewName().getText().toString();
					startTh(num,position);
					break;
				}
			}
	    	
	    }
		
		/**
		 * Takes a new row list and resets txtNum so file rows are counted again. The caller
		 * rebinds or notifies to redraw.
		 */
		public void setData(ArrayList<Map<String,String>> arrayList){  
			txtNum = 0;
			cArrayList = arrayList;
	    };
	    
	    public void setData(){    	
	    };

		/**
		 * With a null holder it runs the registered row's bar to completion through setProPlan.
		 * With a holder it sets the bar's maximum to 100 and, when no download is registered,
		 * takes newname from the row and sets progress 5; flag 0 also registers the row. A new
		 * download while one is registered only shows a message.
		 */
		public void setPlan(ViewWwapper viewWwapper,int size,int flag){ 
			if(viewWwapper == null)
			{
				planFlag = false;
				setProPlan();
			}
			else
			{
				viewWwapper.getLoad().setMax(100);
				if(downList.size()>0)
					Toast.makeText(FileServerMainActivity.this, "已有下载任务", Toast.LENGTH_LONG).show();
				else
				{
					if(downList.size() == 1)
					{		
						newname = viewWwapper.getTextViewName().getText().toString();
						prostatus = 5;
						setProPlan();
					}
					else
					{		
						newname = viewWwapper.getTextViewName().getText().toString();
						if(flag == 0)
						{
							Map<String,ViewWwapper> map = new HashMap<String,ViewWwapper>();
							map.put("info", viewWwapper);
							downList.add(map);
							downList.trimToSize();
						}
						prostatus = 5;
						downList.get(0).get("info").getLoad().setProgress(prostatus);
					}
				}
			}
	    };
	    
	    /**
	     * Shows prostatus on the registered row and posts message 0. Its handler adds 5 and calls
	     * back here until 100, so from 5 it takes 19 steps before the row shows completion.
	     * downList must hold a row.
	     */
	    public void setProPlan(){ 
			downList.get(0).get("info").getLoad().setProgress(prostatus);			
			Message msg = new Message();
			msg.what = 0;
			listHandler.sendMessage(msg);
	    };
	    
	    /**
	     * Sets the bar's maximum from the byte total. Above 4096 bytes it counts 4 KiB blocks, so
	     * 10,485,760 bytes gives 2560; otherwise it counts bytes, so 3000 gives 3000.
	     */
	    public void setPlanBig(long numSum){  
			if(numSum > 1024*4)
			{
				downList.get(0).get("info").getLoad().setMax((int) (numSum/(1024*4)));
				sumSize = (int) (numSum/(1024*4));
			}
			else
			{
				downList.get(0).get("info").getLoad().setMax((int)numSum);
				sumSize = (int) (numSum);
			}
			sumInfo = numSum;
	    };
	    
	    /**
	     * Reports progress through listHandler so the views change on its thread. numIndex becomes
	     * prostatus and plannum the progress text. After a cancel, when planInfoFlag is false, it
	     * posts message 2 instead.
	     */
	    public void setProPlanBig(int numIndex,String plannum){ 
			if(planInfoFlag)
			{
				prostatus = numIndex;
				Message msg = new Message();
				msg.what = 1;
				msg.obj = plannum;
				listHandler.sendMessage(msg);
			}
			else
			{
				Message msg = new Message();
				msg.what = 2;
				listHandler.sendMessage(msg);
			}
	    };
	    
	    /**
	     * Unregisters the download row, if any.
	     */
	    public void clearDown()
	    {
			if(downList != null && downList.size()>0)
				downList.clear();
	    }
	    
	    public void successInfo()
	    {
	    	downList.get(0).get("info").getGressTextName().setText("下载完成");
	    }

	    public void cancelDownButton()
	    {
	    }

		/**
		 * Leaves cArrayList null, so setData must come before the list is drawn.
		 */
		public Adapter(Context context) {
			super();
			FInflater = LayoutInflater.from(context);
		}

		public Adapter(Context context,ArrayList<Map<String,String>> arrayList) {
			super();
			cArrayList = arrayList;
			FInflater = LayoutInflater.from(context);
		}
	   
		public long getItemId(int position){
			return position;
		}
		
		public Object getItem(int position) {
			return cArrayList.get(position);
		}

		/**
		 * Created with the adapter in onCreate, so it runs on the main thread. Message 0 steps the
		 * simulated progress, 1 draws reported progress and the total size, and 2 ends a cancelled
		 * download's display and re-arms planInfoFlag.
		 */
		Handler listHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case 0 :	
					if(prostatus<100)
					{
					prostatus += 5;
					setProPlan();
					}
					else
					{
						planFlag = true;
						prostatus = 0;
						successInfo();
					}
					break;
				case 1 :
					// A position at or past sumSize counts as finished, and the counter is reset
					// for the next run.
					if(prostatus >= sumSize)
					{
						planFlag = true;
						prostatus = 0;
						successInfo();
					}
					else
					{
						// The total is shown in MiB, so 5,242,880 bytes gives "5.00" with the Mb
						// unit. Past 1024 MiB it switches to GiB, so 2,147,483,648 bytes shows
						// "2.00" with the Gb unit.
						double size = sumInfo/1.0/1024/1024;
						DecimalFormat df = new DecimalFormat("0.00");//格式化小数 
						String result;
						if(size>1024)
						{
							size = sumInfo/1.0/1024/1024/1024;
							result = df.format(size);
							downList.get(0).get("info").getdown_sum().setText("\\"+result + "Gb");
						}
						else if(size<0)
						{
							size = sumInfo/1.0/1024;
							result = df.format(size);							
							downList.get(0).get("info").getdown_sum().setText("\\"+result+"Kb");
						}
						else
						{
							result = df.format(size);///返回的是String类型的 
							downList.get(0).get("info").getdown_sum().setText("\\"+result+"Mb");
						}
						downList.get(0).get("info").getLoad().setProgress(prostatus);
						downList.get(0).get("info").getdown_plan().setText(String.valueOf(msg.obj));
					}
					break;
				case 2 :		
					planInfoFlag = true;
					if(downList != null && downList.size()>0)
						downList.clear();
					break;
				}
			}	
			};

		/**
		 * Holder for one row view. getView inflates the row layout on first use, and each getter
		 * looks up its child once and caches it. The holder is stored as the row's tag so recycled
		 * rows reuse it.
		 */
		private class ViewWwapper{
			View cView;
			TextView cTextViewName;
			TextView gresstext;
			EditText editText;
			ImageView imageView;
			TextView save;
			TextView delete;
			TextView download;
			TextView send;
			ProgressBar progressBar;
			TextView down_sum;
			TextView down_plan;
			
			private TextView getdown_plan() {
				if(down_plan == null)
					down_plan = (TextView) getView().findViewById(R.id.file_server_main_item_down_textinfo_paln);
				return down_plan;
			}
			
			private TextView getdown_sum() {
				if(down_sum == null)
					down_sum = (TextView) getView().findViewById(R.id.file_server_main_item_down_textinfo_sum);
				return down_sum;
			}
			private TextView getGressTextName() {
				if(gresstext == null)
					gresstext = (TextView) getView().findViewById(R.id.file_server_main_item_gress_text);
				return gresstext;
			}
			private EditText getEditViewName() {
				if(editText == null)
					editText = (EditText) getView().findViewById(R.id.file_server_main_item_text_edit);
				return editText;
			}
			private ProgressBar getLoad() {
				if(progressBar == null)
					progressBar = (ProgressBar) getView().findViewById(R.id.file_server_main_item_gress);
				return progressBar;
			}
			private TextView getSend() {
				if(send == null)
					send = (TextView) getView().findViewById(R.id.file_server_main_item_text_send);
				return send;
			}
			private TextView getDownload() {
				if(download == null)
					download = (TextView) getView().findViewById(R.id.file_server_main_item_text_download);
				return download;
			}
			private TextView getSave() {
				if(save == null)
					save = (TextView) getView().findViewById(R.id.file_server_main_item_text_rename);
				return save;
			}
			private TextView getDelete() {
				if(delete == null)
					delete = (TextView) getView().findViewById(R.id.file_server_main_item_text_delete);
				return delete;
			}

			private View getView() {
				if(cView == null)
					cView = FInflater.inflate(R.layout.file_server_main_item, null);
				return cView;
			}
			private ImageView getImageViewName(){
				if(imageView == null)
					imageView = (ImageView) getView().findViewById(R.id.file_server_main_item_img);
				return imageView;
			}
			private TextView getTextViewName(){
				if(cTextViewName == null)
					cTextViewName = (TextView) getView().findViewById(R.id.file_server_main_item_text);
				return cTextViewName;
			}
		}

		/**
		 * Reuses a recycled row's holder, fills the name text and edit box, and sets the icon and
		 * visibility from the row's auth and the mode. Listeners are bound again on every call,
		 * because a recycled view may now show another position.
		 */
		public View getView(final int position, View itemView, ViewGroup parent) {
			ViewWwapper viewWwapper = null;
			if (itemView == null) {
				viewWwapper = new ViewWwapper();
				itemView = viewWwapper.getView();				
				itemView.setTag(viewWwapper);
			} else {
				viewWwapper = (ViewWwapper) itemView.getTag();
			}
			viewWwapper.getTextViewName().setText(cArrayList.get(position).get("name"));
			viewWwapper.getEditViewName().setText(cArrayList.get(position).get("name"));
			// Folders, placeholders ("0") and created rows ("1") get the folder icon. Every other
			// row counts as a file in txtNum.
			if(ByteUtil.ifDir(ByteUtil.replenishStr(cArrayList.get(position).get("auth"))) || cArrayList.get(position).get("auth").equals("0") || cArrayList.get(position).get("auth").equals("1"))
			{
				viewWwapper.getImageViewName().setBackgroundResource(R.drawable.floder);
			}
			else
			{
				viewWwapper.getImageViewName().setBackgroundResource(R.drawable.file);
				txtNum+=1;
				if(down)
				{					
					viewWwapper.getDownload().setVisibility(View.VISIBLE);
				}
				else
				{
				// Outside download mode, file rows hide and clear the progress views, so a
				// recycled row does not show another row's download.
				viewWwapper.getLoad().setVisibility(View.GONE);
				viewWwapper.getGressTextName().setVisibility(View.GONE);
				viewWwapper.getDownload().setVisibility(View.GONE);
				viewWwapper.getdown_plan().setVisibility(View.GONE);
				viewWwapper.getdown_sum().setVisibility(View.GONE);
				
				viewWwapper.getGressTextName().setText("");
				viewWwapper.getdown_plan().setText("");
				viewWwapper.getdown_sum().setText("");
				}
			}				
			final ViewWwapper wwapper = viewWwapper;
			viewWwapper.getEditViewName().setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
						wwapper.getEditViewName().setFocusable(true);
						wwapper.getEditViewName().setEnabled(true);
						wwapper.getEditViewName().requestFocus();
				}
			});
			
			// Save acts as rename in rename mode and as create in every other mode.
			viewWwapper.getSave().setOnClickListener(new clickListener(status == 1 ? 1 : 5,position,wwapper));
			viewWwapper.getDelete().setOnClickListener(new clickListener(2,position,wwapper));
			viewWwapper.getDownload().setOnClickListener(new clickListener(3,position,wwapper));
			viewWwapper.getSend().setOnClickListener(new clickListener(4,position,wwapper));
			
			// Delete and send start hidden, and only the mode switch below shows them.
			viewWwapper.getDelete().setVisibility(View.GONE);
			viewWwapper.getSend().setVisibility(View.GONE);
			if(cArrayList.get(position).get("auth").equals("0"))
			{
				viewWwapper.getEditViewName().setVisibility(View.VISIBLE);
				viewWwapper.getSave().setVisibility(View.VISIBLE);
				viewWwapper.getTextViewName().setVisibility(View.GONE);
			}
			else
			{
				viewWwapper.getSave().setVisibility(View.GONE);
				viewWwapper.getTextViewName().setVisibility(View.VISIBLE);
				viewWwapper.getEditViewName().setVisibility(View.GONE);
			}
			
			switch(status)
			{
			case 1 ://rename
				viewWwapper.getEditViewName().setVisibility(View.VISIBLE);
				viewWwapper.getSave().setVisibility(View.VISIBLE);
				viewWwapper.getTextViewName().setVisibility(View.GONE);
				break;
			case 2 : //delete
				viewWwapper.getDelete().setVisibility(View.VISIBLE);
				break;
			case 3 :
				viewWwapper.getDownload().setVisibility(View.VISIBLE);
				break;
			case 4 :		
				viewWwapper.getSend().setVisibility(View.VISIBLE);
				break;
			default:
				// In the default mode a placeholder's edit box takes focus, so the folder name can
				// be typed at once.
				if(cArrayList.get(position).get("auth").equals("0"))
				{
					viewWwapper.getEditViewName().setVisibility(View.VISIBLE);
					viewWwapper.getSave().setVisibility(View.VISIBLE);
					viewWwapper.getTextViewName().setVisibility(View.GONE);
					viewWwapper.getEditViewName().setFocusable(true);
					viewWwapper.getEditViewName().setEnabled(true);
					viewWwapper.getEditViewName().requestFocus();
				}
				else
				{
					viewWwapper.getSave().setVisibility(View.GONE);
					viewWwapper.getTextViewName().setVisibility(View.VISIBLE);
					viewWwapper.getEditViewName().setVisibility(View.GONE);
				}
			}
			
			return itemView;
		}
	}
}
