/*
 * Shows one album's photos in a grid, lets the user select up to five, and uploads them to a file
 * server one at a time, or uploads a new camera shot. On start it lists the server root, switches
 * to the private root found there, lists that, and asks the server to create 手机相册 and 手机文件 when
 * neither is listed. Each request runs on its own MyThread and reports to mHandler on the main
 * thread, keyed by request code. The check flag keeps requests sequential: startTh sends only
 * while it is true and clears it, and the handler sets it again before chaining the next step.
 */
package com.solrotia.gwtclient.GwtClient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotia.gwtclient.R;
import com.solrotia.gwtclient.util.ByteUtil;
import com.solrotia.gwtclient.util.DeskSocket;
import com.solrotia.gwtclient.util.DialogUtil;
import com.solrotia.gwtclient.util.FileUtil;
import com.solrotia.gwtclient.utils.PhotoAdappter;
import com.solrotia.gwtclient.utils.PhotoAibum;
import com.solrotia.gwtclient.utils.PhotoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhotoActivity extends Activity {
	/**
	 * Column order matters: getPhotoAlbum and getPhotoAlbumCamera read name, id, bucket id and
	 * bucket name by positions 0, 3, 4 and 5 of this array.
	 */
	private static final String[] STORE_IMAGES = { MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.ImageColumns.LATITUDE,
			MediaStore.Images.ImageColumns.LONGITUDE,
			MediaStore.Images.Media._ID, 
			MediaStore.Images.ImageColumns.BUCKET_ID,
			MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };

	private static final int PHOTO_REQUEST_CAREMA = 1;

	private Button      graph;
	private Button      upload;
	private GridView    gv;
	private PhotoAibum  aibum;
	private PhotoAdappter adapter;
	private ImageView   showPhoto;
	private TextView    tv;
	/**
	 * Number of items in aibum whose select flag is set; seeded in onCreate and kept in step by
	 * grid clicks, so it also bounds the size of checkPhoto.
	 */
	private int         chooseNum = 0;

	/**
	 * Gate for startTh: false while a request is outstanding, and each handled reply in mHandler
	 * sets it back to true.
	 */
	boolean    check                 = true;
	/**
	 * Queue for the current batch; its head is the photo being uploaded, and uploadFile drops it
	 * after each success.
	 */
	public ArrayList<PhotoItem> checkPhoto  = new ArrayList<PhotoItem>();
	/**
	 * Serves twice: the file name sent with an upload, and the directory name sent with a create
	 * request.
	 */
	String     newname;
	String     path;
	
	String     ip;					  
	int        port;
	int        clientFlag;
	String     pri;                   //是否私有目录
	String     root;				  //唯一识别字符串
	String     rootname;              //根目录名字
	String     oldrootname;
	String     userId;                //用户名

	public int   place;                        //已开始上传的图片序号
	public int   columnNum;
	/**
	 * Read only in mHandler case 0: 0 marks the reply as the root listing, 1 as the private root
	 * listing.
	 */
	public int   listNum = 0;                  //显示根目录
	/**
	 * Counts create-directory requests sent; case 5 stops chaining once it reaches 2.
	 */
	public int   dirNum  = 0;
	public ArrayList<Map<String, String>> nameNum = new ArrayList<Map<String, String>>();
	ProgressDialog mypDialog;
	public FileUtil  fileUtil;
	public Intent    appIntent;
	public boolean   checkDir = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum_gridview);
		// The album arrives as an intent extra whose items may already be selected, so the loop
		// counts those into chooseNum.
		aibum = (PhotoAibum) getIntent().getExtras().get("aibum");
		for (int i = 0; i < aibum.getBitList().size(); i++) {
			if (aibum.getBitList().get(i).isSelect()) {
				chooseNum++;
			}
		}
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在上传...");              //数据交换Dialog
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(false);
		gv = (GridView) findViewById(R.id.photo_gridview);
		adapter = new PhotoAdappter(this, aibum);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(gvItemClickListener);
		graph        = (Button) findViewById(R.id.photo_graph);              //调用相机拍照
		upload       = (Button) findViewById(R.id.photo_upload);
		showPhoto    = (ImageView) findViewById(R.id.showphoto);
		appIntent    = getIntent();
		ip           = appIntent.getStringExtra("ip");
		port         = appIntent.getIntExtra("port",0);
		userId       = appIntent.getStringExtra("userId");
		pri          = appIntent.getStringExtra("pri");
		rootname     = "";
		root         = appIntent.getStringExtra("root");
		clientFlag   = appIntent.getIntExtra("clientFlag",0);
		// Defaults pri to "0" when the launcher gave none; the root listing may later change it to
		// "1".
		if(pri==null){
			pri ="0";
		}
		// Starts the setup chain with a root listing; newname is not yet set, but a listing does
		// not read it.
		startTh(0,0);                            //查询服务器根目录
		newname        ="";
		fileUtil       = new FileUtil(this);
		graph.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ContentValues values = new ContentValues();  
                // Inserts an empty image row to get a content URI for the camera to write into, so
                // the shot becomes the newest row queried after the result.
                Uri photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);  
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");  
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,  
                		photoUri);  
                startActivityForResult(intent,  PHOTO_REQUEST_CAREMA);  
              }
		});
		upload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0)                            //对一次上传多于5张图片作处理
			{
				// Item clicks refuse a sixth selection; this catches more than 5 chosen before the
				// screen opened.
				if (chooseNum > 5) {
					Toast toast = Toast.makeText(PhotoActivity.this, "一次最多可上传5张",
							Toast.LENGTH_LONG);
					toast.show();
				} else if (chooseNum == 0) {
					Toast toast = Toast.makeText(PhotoActivity.this, "未选择照片",
							Toast.LENGTH_LONG);
					toast.show();
				} else if (!check) {
					// 目录列表或建立目录还在进行, startTh 会丢掉这次上传
					Toast toast = Toast.makeText(PhotoActivity.this, "正在读取服务器目录, 请稍后上传",
							Toast.LENGTH_LONG);
					toast.show();
				} else {
					if (aibum.getBitList() != null
							&& aibum.getBitList().size() > 0) {
						checkPhoto.clear();
						for (int i = 0; i < aibum.getBitList().size(); i++) {
							if (aibum.getBitList().get(i).isSelect() == true) {
								checkPhoto.add(aibum.getBitList().get(i));
							}
						}
						mypDialog.show();
						// chooseNum is between 1 and 5 here, so at least one selected item reached
						// checkPhoto and get(0) exists.
						newname        = checkPhoto.get(0).getName();  //checkphoto中的一个元素
						path           = checkPhoto.get(0).getUrl();
						// Each batch starts place at 1. Each later uploadFile call adds one more.
						place        = 1;                        //到uploadfile时为2
						startTh(-1,0);                 //上传图片
					}
				}
			}
		});
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
			
		 if (resultCode == RESULT_OK)
		 {
			    switch (requestCode) {
				case PHOTO_REQUEST_CAREMA:					
					if(data!=null&&!"".equals(data)){
					   Uri mImageCaptureUri=data.getData();
					   if(mImageCaptureUri!=null&&!"".equals(mImageCaptureUri)){
						   try {
							  MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri); 	
						   }catch (Exception e) {  
						       e.printStackTrace();   
						   }  
					   }else{  
					      Bundle extras = data.getExtras();
				          if (extras != null) { 
					         Bitmap image = extras.getParcelable("data"); 
				          }  
					   }
					}
					// A capture is uploaded as a batch of one, so the first success reply (place ==
					// chooseNum) ends it. chooseNum keeps counting the photos still chosen.
					mypDialog.show();
				    place = chooseNum;
					new Thread(new Runnable() {
						@Override
						public void run() {
							Looper.prepare();
						    // The new shot is the newest image row, the one inserted for the camera's
						    // output, whatever its album. The upload itself is started on the main thread
						    // through sendHandler.
							Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									new String[] { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA },
									null, null, MediaStore.Images.Media._ID + " DESC");
							c.moveToFirst();
							newname = c.getString(0);
							path = c.getString(1);
							c.close();
							Message msg = new Message();
							msg.what =1000;
							sendHandler.sendMessage(msg);
						   Looper.myLooper().quit();                  //线程随之结束
						}
						}).start();
					break;
				
				default:
					break;
				}
		  }
		  super.onActivityResult(requestCode, resultCode, data);
	   }  
	 /**
	  * Created on the main thread with the activity, so message 1000 from the camera thread runs
	  * startTh there, after newname and path are set.
	  */
	 Handler sendHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what) 
				{
				case 1000:
					startTh(-1,0);                       //调用摄像机时
					break;	
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	private List<PhotoAibum> getPhotoAlbum() {
		List<PhotoAibum> aibumListinfo = new ArrayList<PhotoAibum>();
		Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES);
		Map<String, PhotoAibum> countMap = new HashMap<String, PhotoAibum>();
		while (cursor.moveToNext()) {
			String name    = cursor.getString(0);
			String id      = cursor.getString(3);
			String dir_id  = cursor.getString(4);
			String dir     = cursor.getString(5);
			// Becomes 1 when aibum already holds an item with this display name and aibum's name
			// equals this row's bucket name; such rows are not added.
			int onList     = 0;
				for (int i = 0; i < aibum.getBitList().size(); i++)
				{
					if (aibum.getBitList().get(i).getName().equals(name)
							&& aibum.getName().equals(dir)) {
						onList++;
						break;
					}
				}
				// The path is found by scanning every image's DATA for one containing the display
				// name; the last match wins, so a.jpg matches both /x/a.jpg and /y/ba.jpg, and
				// path stays "" when nothing matches.
				String path      = "";
				String[] proj    = { MediaStore.Images.Media.DATA };
				CursorLoader loader = new CursorLoader(PhotoActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						proj, null, null, null); 
				Cursor          cusor  = loader.loadInBackground();
				int column_index       = cusor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				while (cusor.moveToNext()) {
					if (cusor.getString(column_index).indexOf(name) != -1) {
						path = cusor.getString(column_index);
					}
				}
				cusor.close();
	
				if (onList == 0) {
					if (!countMap.containsKey(dir_id)) {
						PhotoAibum pa = new PhotoAibum();
						pa.setName(dir);
						// The bucket's thumbnail id is the first image id seen, and the count
						// starts as the text "1".
						pa.setBitmap(Integer.parseInt(id));
						pa.setCount("1");
						pa.getBitList().add(new PhotoItem(Integer.valueOf(id), name,path));
						countMap.put(dir_id, pa);
						break;
					} else {
						PhotoAibum pa = countMap.get(dir_id);
						pa.setCount(String.valueOf(Integer.parseInt(pa.getCount()) + 1));
						pa.getBitList().add(new PhotoItem(Integer.valueOf(id), name,path));
						break;
					}
				}
		}
		cursor.close();
		Iterator<String> it = countMap.keySet().iterator();
		while (it.hasNext()) {
			aibumListinfo.add(countMap.get(it.next()));
		}
		return aibumListinfo;
	}
	/**
	 * Groups images from buckets whose display name contains "Camera" into one PhotoAibum per
	 * bucket id, skipping any whose resolved path contains "sdcard1"; the list follows HashMap
	 * iteration order, so it is not sorted.
	 */
	private List<PhotoAibum> getPhotoAlbumCamera() {
		List<PhotoAibum> aibumListinfo = new ArrayList<PhotoAibum>();
		Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES ,null, null,  null);
		Map<String, PhotoAibum> countMap = new HashMap<String, PhotoAibum>();
		while (cursor.moveToNext()) {
			String name    = cursor.getString(0);
			String id      = cursor.getString(3);
			String dir_id  = cursor.getString(4);
			String dir     = cursor.getString(5);
			if(dir.indexOf("Camera")>-1){
				String path      = "";
				String[] proj    = { MediaStore.Images.Media.DATA };
				CursorLoader loader = new CursorLoader(PhotoActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						proj, null, null, null); 
				Cursor          cusor  = loader.loadInBackground();
				int column_index       = cusor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				while (cusor.moveToNext()) {
					if (cusor.getString(column_index).indexOf(name) != -1) {
						path = cusor.getString(column_index);
					}
				}
				cusor.close();
				// Tested after the path lookup because it needs the full path; a row with no match
				// keeps an empty path and is kept.
				if (path.indexOf("sdcard1") > -1) {
					continue;
				}
	
					if (!countMap.containsKey(dir_id)) {
						PhotoAibum pa = new PhotoAibum();
						pa.setName(dir);
						pa.setBitmap(Integer.parseInt(id));
						pa.setCount("1");
						pa.getBitList().add(new PhotoItem(Integer.valueOf(id), name,path));
						countMap.put(dir_id, pa);
					} else {
						PhotoAibum pa = countMap.get(dir_id);
						// The count is kept as text: "2" parses to 2 and is stored back as "3".
						pa.setCount(String.valueOf(Integer.parseInt(pa.getCount()) + 1));
						pa.getBitList().add(new PhotoItem(Integer.valueOf(id), name,path));
					}
				}
			
		}
		cursor.close();
		
		Iterator<String> it = countMap.keySet().iterator();
		while (it.hasNext()) {
			aibumListinfo.add(countMap.get(it.next()));
		}
		return aibumListinfo;
	}
	/**
	 * column selects the request: -1 uploads, 0 lists, 5 creates a directory. The reply string
	 * goes to mHandler with what equal to column, or 10 when the connection or the request fails.
	 */
	class MyThread implements Runnable
	{
		int column;
		public MyThread(int column)
		{
			this.column=column;
		}
		@Override
		public synchronized void run() {
			// Opens a fresh connection per request; any setConnection result other than 0 is
			// reported as message 10.
			DeskSocket ds = new DeskSocket(ip, port, null);
			if(ds.setConnection()!=0)
			{
				Message msg = new Message();
				msg.what=10;
				msg.obj="";
				mHandler.sendMessage(msg);				
			}
			else
			{
				try				
				{	
					String s ="";
					switch(column)
					{
					case -1:
						// Uploads under 手机相册 with a backslash separator, using newname and path
						// set on the main thread before startTh.
						s =ds.uploadFile(userId,root,"1","手机相册\\"+newname,path);
						Message msg1 =new Message();
						msg1.what =-1;
						msg1.obj  = s ;
						mHandler.sendMessage(msg1);
						break;
					case 0:
						// rootname stays "" in this class, so both listings ask for the top of
						// root: first the launcher's root, then the private root found.
						s =  ds.listFile(userId,root,pri,rootname);
						Message msg2 = new Message();
						msg2.what =0;
						msg2.obj  = s ;
						mHandler.sendMessage(msg2); 
						break;
					case 5:
						s = ds.createDirFile(userId,root,"1",rootname,newname);
						Message msg5 = new Message();
						msg5.what   = 5;
						msg5.obj    = s;
						mHandler.sendMessage(msg5);
						break;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Message msg = new Message();      //同连接失败: 关掉对话框, 放开 check
					msg.what=10;
					mHandler.sendMessage(msg);
				}
			}	
		}
	}
	/**
	 * Created on the main thread with the activity; advances the setup chain and the upload chain
	 * from each reply string.
	 */
	public Handler mHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 10:                           //连接服务器失败时
				   mypDialog.dismiss();
				   Toast toastCheck = Toast.makeText(PhotoActivity.this,"连接服务器失败",Toast.LENGTH_LONG);
				   toastCheck.show();                
				   check=true;
				   break;
				case 0:              //查看文件目录列表—————为显示根目录
					check = true;       //下面接着发出的命令会再关上 check, 在它回复前不可再放开
					if(!ByteUtil.emptyStr(String.valueOf(msg.obj))){
						ArrayList<Map<String, String>> infos = (ArrayList<Map<String, String>>) ByteUtil.strConvert(String.valueOf(msg.obj),"");
						// Takes the first entry whose auth marks it private as the new root with
						// pri "1"; if none qualifies, root and pri stay as given and that root is
						// listed again as listNum 1.
						if(listNum==0)
						{
							for(int i=0;i<infos.size();i++)
							{
								String auth=infos.get(i).get("auth");
								auth = ByteUtil.replenishStr(auth);  
								boolean checkPriDir=ByteUtil.ifPrivateDir(auth);  //通过auth判断是否为私有目录
								if(checkPriDir==true)
								{
									pri = "1";
									root = infos.get(i).get("name");              //获取private的根目录
									break;
								}
							}
							check = true;
							startTh(0, 1);        //显示私有目录
						}else{
							// Counts how many of the two names exist; only a count of 0 leads to
							// creation, so one existing directory is enough to skip both.
							int dirCheck =0;
							for(int i=0;i<infos.size();i++)
							{
								String name=infos.get(i).get("name");
								if(name.equals("手机相册")||name.equals("手机文件"))
								{
									dirCheck++;
								}
							}
							if(dirCheck==0)
							{
								check = true;
								startTh(5, 0); 
							}
						}
					}
					else if(listNum==1)
					{
						// 私有目录为空时两个目录也都没有, 同样建立
						check = true;
						startTh(5, 0);
					}
					break;	
				case 5:
					check = true;
					// A reply other than "0" chains the second create while dirNum is under 2: the
					// first request (dirNum 1) creates 手机相册, the second (dirNum 2) creates 手机文件,
					// then chaining stops.
					if(!String.valueOf(msg.obj).equals("0"))
					{
						if(dirNum<2){
							check = true;
							startTh(5, 0);
						}
					}
					break;
				case -1:
					
					// Only the reply "1" counts as success; anything else toasts, closes the
					// dialog and leaves the rest of the batch unsent.
					if(String.valueOf(msg.obj).equals("1"))
					{
						// With three chosen: place 1, reply, uploadFile sets place 2, reply, place
						// 3 equals chooseNum, so the success dialog shows.
						if(place==chooseNum ){
							mypDialog.dismiss();     //提示框可按返回键取消而留在本页
							DialogUtil.Alert(PhotoActivity.this,
									getResources()
									.getString(R.string.prompt),
									"上传成功", getResources()
											.getString(
													R.string.yes),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent i = new Intent();
											
											// Reuses the launching intent, so its extras go to
											// FileServerMainActivity, with rootname, pri and root
											// overwritten from the setup chain.
											i = appIntent;
											
											i.setClass(PhotoActivity.this,
													FileServerMainActivity.class);
											i.putExtra("rootname", "手机相册");
											i.putExtra("pri", pri);
											i.putExtra("root", root);
											PhotoActivity.this.finish();
											startActivity(i);
										}
									});
						}else{
							// check must be true before uploadFile, or its startTh is dropped; the
							// reset after this branch would come too late.
							check = true;
							uploadFile();  //一次上传多张时执行此步
						}
					}
					else
					{
						toastCheck = Toast.makeText(PhotoActivity.this,"上传失败",Toast.LENGTH_LONG);
						toastCheck.show();
						mypDialog.dismiss();   //数据交换
					}
					check=true;
					break;
			}
		}
	};
	/**
	 * A call while check is false is dropped silently, so callers reopen check first; a create
	 * request is counted in dirNum and named 手机相册 when newname is empty, 手机文件 otherwise.
	 */
	public void startTh(int column,int listNum){  
		//启动一个线程专门用来处理网络数据的交换
		if(check==true)
		{
			check   = false;
			columnNum = column;
			this.listNum = listNum;
			
			if(column==5){
				dirNum ++;
				if(ByteUtil.emptyStr(newname))
				{
					newname = "手机相册";
				}
				else
				{
					newname = "手机文件";
				}
			}
		    new Thread(new MyThread(column)).start();					
		}
	}
	public void uploadFile()
	{
		// Needs at least two queued items: the head just uploaded is removed and the new head
		// supplies newname and path.
		checkPhoto.remove(0);        //将上传成功张的图片移除
		checkPhoto.trimToSize();
		newname = checkPhoto.get(0).getName();  //checkphoto中的一个元素
		path    = checkPhoto.get(0).getUrl();
		place        +=1;                        //到uploadfile时为2
		startTh(-1,0);
	}
	public boolean FirstCreateDir() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"share", MODE_PRIVATE);
		// Returns true only the first time this is ever called for the "share" preferences,
		// storing false so later calls, even in new sessions, return false.
		boolean isFirstRun = sharedPreferences.getBoolean("isFirstCreateDir", true);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (isFirstRun)
		{
				editor.putBoolean("isFirstCreateDir", false);		     
				editor.commit();	
		}
		else
		{
			isFirstRun=false;
		}
		return isFirstRun;
	}
	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Toggles one item's select flag, keeping chooseNum equal to the number selected, then
			// redraws the grid.
			if (aibum.getBitList().get(position).isSelect() == true) {
				aibum.getBitList().get(position).setSelect(false);
				chooseNum--;
			} else {
				// A new selection is refused once 5 are already chosen.
				if (chooseNum >= 5) {
					Toast toast = Toast.makeText(PhotoActivity.this, "一次最多可上传5张",
							Toast.LENGTH_LONG);
					toast.show();
				} else {
					aibum.getBitList().get(position).setSelect(true);
					chooseNum++;
				}
			}
			adapter.notifyDataSetChanged();
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, not only back, closes this screen and opens PhotoAlbumActivity with the
		// launching intent, so its extras carry over.
		Intent i = new Intent();
		
		i = appIntent;
		
		i.setClass(PhotoActivity.this,
				PhotoAlbumActivity.class);
		finish();
		startActivity(i);
		return super.onKeyDown(keyCode, event);
	}
	protected void onDestroy()
	{
    	// Dismissing here keeps the dialog from outliving the activity's window.
    	if(mypDialog!=null)
    	{
    		mypDialog.dismiss();
    	}
		super.onDestroy(); 				
	}	
	 @Override  
	    public void onConfigurationChanged(Configuration newConfig) {  
	        super.onConfigurationChanged(newConfig);  
	    }  
	
}
