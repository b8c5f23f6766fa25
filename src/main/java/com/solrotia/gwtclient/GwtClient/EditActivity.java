/*
 * Shows the servers saved in a local database as a list and lets the user add, edit or delete one,
 * or connect to one. onCreate adds a default row when the table is empty. initlist then copies
 * every row into serverlist and a parallel list of title maps, FServerCellList, which the inner
 * Adapter draws. The first tap on a row selects it; a second tap on the same row starts
 * InitRdpRunnable on a worker thread. That thread queries the server over HTTP and either opens
 * AppListActivity or posts a status code through postMessage to mHandler, which updates the tapped
 * row on the UI thread. Edit and delete treat selectitem as both a list index and a cursor
 * position, so they rely on the database returning rows in the same order as serverlist.
 */
package com.solrotia.gwtclient.GwtClient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotia.gwtclient.R;
import com.solrotia.gwtclient.dao.HostInfo;
import com.solrotia.gwtclient.db.ServerDao;
import com.solrotia.gwtclient.util.DialogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * Server list screen; the ListActivity base supplies the ListView that Adapter fills and the
 * onListItemClick callback that drives selection and connection.
 */
public class EditActivity extends ListActivity {
    private static final int DIALOG_LIST = 3;
    protected static final int INIT_COMPONENT = 1001;
    protected static final int GET_SERVERLIST = 1002;

    protected static final int SERVER_LINK = 0;
    protected static final int SERVER_EDIT = 1;
    protected static final int SERVER_DELETE = 2;
    protected static final int SERVER_ADDLINKTODESK = 3;
    /**
     * Sent as the SERVER_OPERATE extra so Activity_AddServer can tell an add request from an edit
     * request.
     */
    protected static final int SERVER_OPERATE_ADD=2001;
    protected static final int SERVER_OPERATE_EDIT=2002;
    /**
     * The menu ids run consecutively from Menu.FIRST; onOptionsItemSelected maps ITEM0 to ITEM4
     * onto actionClickMenuItem1 to actionClickMenuItem5, offset by one.
     */
    public static final int ITEM0 = Menu.FIRST;

    public static final int ITEM1 = Menu.FIRST + 1;

    public static final int ITEM2 = Menu.FIRST + 2;

    public static final int ITEM3 = Menu.FIRST + 3;

    public static final int ITEM4 = Menu.FIRST + 4;

    private static final String TAG = "MainActivity";

    CfgFileClass FFile;

    Button mButton_New, mButton_Delete;
    LinearLayout mLoadLayout;
    ProgressBar mProgressBar;
    /**
     * Written by Adapter.getItemId and read only by showInfo.
     */
    int FPosition;
    /**
     * One map per server holding only the "title" key, in the same order as serverlist;
     * Adapter.getCount returns its size.
     */
    private List<Map<String, Object>> FServerCellList;

    /**
     * Scratch holder that getView overwrites for each row it binds.
     */
    private DataModelClass dataModel;
    DataModelClass FCurrentServerData;
    /**
     * Holder of the row whose connection is in progress; onListItemClick must set it before
     * InitRdpRunnable runs, because the mHandler cases dereference it.
     */
    DataModelClass Tagdata;
    /**
     * Set to 1 on any list tap and when a connection starts; actionClickMenuItem3 shows its hint
     * toasts only while it is still 0.
     */
    int selectflag = 0;
    /**
     * 1 while a connection attempt is in flight, which makes onListItemClick ignore taps; the
     * error cases in mHandler and the success paths reset it to 0.
     */
    int selectlist = 0;

    DataModelClass[] groupDataList;

    static Context context;
    /**
     * Index into serverlist of the server being connected; the worker thread reads it throughout
     * the attempt.
     */
    int buttonposition;
    int myposition;
    ListView listview;
    private String VirtulType, AgentPage;
    /**
     * 1 for the Desktop branch and 0 for the Application branch; passed on as the string extra
     * "IsDesktop".
     */
    private int Desktopflag = 0;
    private int msglen = 0;
    private String isdesktopflag = "";
    int count = 0;
    /**
     * Position of the highlighted row. The start value 100 acts as "nothing selected" only while
     * the list has at most 100 rows, because cursor.moveToPosition(100) then fails.
     */
    int selectitem = 100;
    /**
     * Taken from the incoming "httpstr" extra and forwarded unchanged by editdata.
     */
    int thepos = 0;
    BadgeView badgeView;

    Handler mHandler;
    /**
     * Currently highlighted row view, repainted white when another row is selected.
     */
    View itemview;
    ImageButton[] button;
    HostInfo host1;
    /**
     * Filled by initlist; list position i corresponds to cursor position i and to FServerCellList
     * entry i.
     */
    private List<HostInfo> serverlist;
    int pos, findposition;
    ServerDao serverDao = null;
    HostInfo[] thehostlist;
    ProgressDialog mProgressDialog;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serverlist = new ArrayList<HostInfo>();

        // requestWindowFeature must run before setContentView, otherwise Android throws; the
        // fullscreen flag hides the status bar as well as the title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login);

        {
            // 新建服务器按钮
            mButton_New = (Button) this.findViewById(R.id.bt_add);
            // 删除服务器按钮
            mButton_Delete = (Button) this.findViewById(R.id.bt_edit);

            mButton_New.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionClickMenuItem1();
                }
            });
            mButton_Delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionClickMenuItem3();
                }
            });
            // 服务器列表
            listview = this.getListView();
            listview.setBackgroundColor(Color.WHITE);
            listview.setCacheColorHint(Color.TRANSPARENT);

            Intent intent = getIntent();
            // Defaults to 0 when the extra is absent.
            thepos = intent.getIntExtra("httpstr", 0);

            // 初始化服务器数据库
            serverDao = new ServerDao(this.getApplicationContext());
            // 打开数据库
            serverDao.open();
            Cursor cur = serverDao.fetchAllData();
            int count = cur.getCount();

            // 数据库为空时添加一个默认的演示服务器
            if (cur.getCount() == 0) {
                serverDao
                        .insertData(
                                "演示服务器",
                                "demo.example",
                                "demo_user",
                                "YOUR_PASSWORD",
                                "8000",
                                "",
                                0,
                                0,
                                16, "US", 400, 0, 0, 0);
            }
            // 获取服务器列表
            FServerCellList = initlist();
            // Stored statically so the dialog helpers in onKeyDown and actionClickMenuItem3 can
            // use it as their Context.
            EditActivity.context = this;
            // 绑定Adapter到ListActivity
            EditActivity.Adapter adapter = new Adapter(this);
            this.setListAdapter(adapter);

            int fromsplash = intent.getIntExtra("fromsplash", 0);
            // Created on the UI thread with no Looper argument, so it binds to the main looper;
            // messages the worker thread posts are therefore handled where view changes are
            // allowed.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Each error code shows a toast, hides the tapped row's status text and
                    // spinner, and clears selectlist so the list accepts taps again.
                    if (!Thread.currentThread().isInterrupted()) {
                        switch (msg.what) {
                            // Code 100 covers connection failures and unusable responses, 200 a
                            // credential error reported by the server, and 500 a password-policy
                            // rejection.
                            case 100:
                                Toast.makeText(EditActivity.this, "连接服务器失败", Toast.LENGTH_SHORT)
                                        .show();
                                Tagdata.FTitle1.setVisibility(View.INVISIBLE);
                                Tagdata.Fprogress.setVisibility(View.INVISIBLE);
                                selectlist = 0;
                                break;
                            case 200:
                                Toast.makeText(EditActivity.this, "用户名密码错误",
                                        Toast.LENGTH_SHORT).show();
                                Tagdata.FTitle1.setVisibility(View.INVISIBLE);
                                Tagdata.Fprogress.setVisibility(View.INVISIBLE);
                                selectlist = 0;
                                break;
                            case 500:
                                Toast.makeText(EditActivity.this, "不符合密码策略",
                                        Toast.LENGTH_SHORT).show();
                                Tagdata.FTitle1.setVisibility(View.INVISIBLE);
                                Tagdata.Fprogress.setVisibility(View.INVISIBLE);
                                selectlist = 0;
                                break;
                            // Posted on success just before AppListActivity starts; it only hides
                            // the spinner and leaves selectlist to the worker, which clears it
                            // itself.
                            case 1000:
                                Tagdata.FTitle1.setVisibility(View.INVISIBLE);
                                Tagdata.Fprogress.setVisibility(View.INVISIBLE);
                                break;
                            // Codes 3000 and 4000 use GONE rather than INVISIBLE, so the row's
                            // status views stop taking up layout space.
                            case 3000:
                                Toast.makeText(EditActivity.this, "无可用的桌面",
                                        Toast.LENGTH_SHORT).show();
                                Tagdata.FTitle1.setVisibility(View.GONE);
                                Tagdata.Fprogress.setVisibility(View.GONE);
                                selectlist = 0;
                                break;
                            case 4000:
                                Toast.makeText(EditActivity.this, "无可用的应用",
                                        Toast.LENGTH_SHORT).show();
                                Tagdata.FTitle1.setVisibility(View.GONE);
                                Tagdata.Fprogress.setVisibility(View.GONE);
                                selectlist = 0;
                                break;
                            // Codes without a case, such as 2000, do nothing here.
                            default:
                                break;
                        }
                        super.handleMessage(msg);
                    }
                }
            };
        }
    }

    /**
     * Builds title maps shaped like those from initlist, but reads them from the "cfgFile"
     * preferences through ServerListClass; as a side effect it also refreshes groupDataList.
     */
    private List<Map<String, Object>> getServerList() {
        List<Map<String, Object>> sList = new ArrayList<Map<String, Object>>();
        SharedPreferences pref = getSharedPreferences("cfgFile", Context.MODE_PRIVATE);
        ServerListClass slist = new ServerListClass(pref);
        groupDataList = slist.ReadNodes();
        int iCount = groupDataList.length;
        for (int i = 0; i < iCount; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", groupDataList[i].FSTitle);
            sList.add(map);
        }
        return sList;
    }

    /**
     * Rebuilds serverlist from every database row and returns matching title maps. Numeric columns
     * are read as strings and passed through Integer.parseInt, so a null or non-numeric value
     * there throws NumberFormatException.
     */
    private List<Map<String, Object>> initlist() {
        List<Map<String, Object>> sList = new ArrayList<Map<String, Object>>();
        // Clearing first keeps repeated calls from appending duplicate hosts.
        serverlist.clear();
        serverDao = new ServerDao(EditActivity.this.getApplicationContext());
        // 打开数据库
        serverDao.open();
        Cursor cur = serverDao.fetchAllData();
        int count = cur.getCount();
        if (cur != null && cur.getCount() >= 0)
        {
            // moveToFirst returns false on an empty cursor, so the loop is skipped and both lists
            // stay empty.
            if (cur.moveToFirst())
                do {
                    int indexName = cur.getColumnIndex("name");
                    HostInfo host = new HostInfo(cur.getInt(cur.getColumnIndex("id")),
                            cur.getString(indexName),
                            cur.getString(cur.getColumnIndex("ip")),
                            cur.getString(cur.getColumnIndex("username")),
                            cur.getString(cur.getColumnIndex("password")),
                            cur.getString(cur.getColumnIndex("domain")),
                            cur.getString(cur.getColumnIndex("des")),
                            Integer.parseInt(cur.getString(cur
                                    .getColumnIndex("resolution_width"))),
                            Integer.parseInt(cur.getString(cur
                                    .getColumnIndex("resolution_height"))),
                            Integer.parseInt(cur.getString(cur
                                    .getColumnIndex("color"))),
                            cur.getString(cur.getColumnIndex("keyboard")),
                            Integer.parseInt(cur.getString(cur
                                    .getColumnIndex("locklandscape"))),
                            Integer.parseInt(cur.getString(cur
                                    .getColumnIndex("authentication"))),
                            Integer.parseInt(cur.getString(cur
                                    .getColumnIndex("usehttps"))),
                            Integer.parseInt(cur.getString(cur
                                    .getColumnIndex("connect"))));
                    serverlist.add(host);

                } while (cur.moveToNext());
        }
        // The DAO is closed here; later methods that use serverDao call open again before reading.
        serverDao.close();
        int iCount = serverlist.size();
        // Titles are added in serverlist order, so a list position indexes both collections.
        for (int i = 0; i < iCount; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", serverlist.get(i).name);
            sList.add(map);
        }
        return sList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with a repeat count of 0, opens the prompt; returning true
        // consumes the key so the activity is not finished by the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            DialogUtil.showYesNoPrompt(
                    context,
                    this.getResources().getString(R.string.prompt),
                    this.getResources().getString(R.string.exit),
                    this.getResources().getString(R.string.yes),
                    new Dialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing yes ends the whole process rather than only this activity.
                            System.exit(0);
                        }
                    },
                    this.getResources().getString(R.string.no),
                    new Dialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Opens Activity_AddServer in add mode with an "httpstr" of 0; the local thepos shadows the
     * field of the same name.
     */
    private void actionClickMenuItem1() {
        Intent it = new Intent(EditActivity.this
                , Activity_AddServer.class);
        int thepos = 0;
        it.putExtra("httpstr", thepos);
        // 表示当前操作为增加服务器
        it.putExtra("SERVER_OPERATE",SERVER_OPERATE_ADD);
        finish();
        startActivityForResult(it, 10000);
    }

    /**
     * Edits whichever row is highlighted; it is also the handler for every row's edit button.
     */
    private void actionClickMenuItem2() {
        editdata(selectitem);
    }

    /**
     * Deletes the highlighted server after confirmation. selectitem is used as a cursor position
     * and the row id is read from that cursor.
     */
    private void actionClickMenuItem3() {
        serverDao.open();
        Cursor cur = serverDao.fetchAllData();
        // Example: on a fresh screen with two rows, selectitem is 100, so moveToPosition fails;
        // selectflag is still 0 and the list is not empty, so the "select a server" toast appears.
        if (cur.moveToPosition(selectitem)) {
            final int id = cur.getInt(cur.getColumnIndex("id"));
            DialogUtil.showYesNoPrompt(
                    context,
                    this.getResources().getString(R.string.prompt),
                    this.getResources().getString(R.string.delete_message),
                    this.getResources().getString(R.string.yes),
                    new Dialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes by database id, not by list position, then moves to
                            // MainActivity instead of refreshing this list.
                            serverDao.deleteData(id);
                            Intent intent = new Intent(EditActivity.this,
                                    MainActivity.class);
                            finish();
                            startActivity(intent);
                        }
                    },
                    this.getResources().getString(R.string.no),
                    new Dialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
        } else if (selectflag == 0) {
            if (FServerCellList.size() == 0) {
                Toast.makeText(this, "服务器集群为空请新建服务器", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请选择服务器", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void actionClickMenuItem4() {
        Intent intent = new Intent(EditActivity.this, AboutActivity.class);
        finish();
        startActivity(intent);
    }

    private void actionClickMenuItem5() {
        System.exit(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All five items share group 0 and order 0, so they appear in the order they are added.
        menu.add(0, ITEM0, 0, R.string.menu_serverlist_new);
        menu.add(0, ITEM1, 0, R.string.menu_edit);
        menu.add(0, ITEM2, 0, R.string.menu_delete);
        menu.add(0, ITEM3, 0, R.string.menu_serverlist_about);
        menu.add(0, ITEM4, 0, R.string.menu_serverlist_exit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case ITEM0:
                actionClickMenuItem1();
                break;

            case ITEM1:
                actionClickMenuItem2();
                break;

            case ITEM2:
                actionClickMenuItem3();
                break;

            case ITEM3:
                actionClickMenuItem4();
                break;

            case ITEM4:
                actionClickMenuItem5();
                break;
        }
        // The superclass result is returned even when an item was handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * msg becomes Message.what and nms is the delay in milliseconds; obtainMessage targets
     * mHandler, so a call from the worker thread is processed on the UI thread.
     */
    public void postMessage(int msg, int nms) {
        Message m = mHandler.obtainMessage(msg);
        mHandler.sendMessageDelayed(m, nms);
    }

    /**
     * Adapter over FServerCellList using the view-holder pattern: each inflated row keeps its
     * DataModelClass in its tag.
     */
    public class Adapter extends BaseAdapter {
        private LayoutInflater FInflater;

        public Adapter(Context context) {
            this.FInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return EditActivity.this.FServerCellList.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is provided; rows are identified only by their position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Records the position as a side effect and reports 0 for every id.
            FPosition = position;
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is given; the status text and
            // spinner start hidden until a connection begins.
            if (convertView == null) {
                dataModel = new DataModelClass();
                convertView = this.FInflater.inflate(R.layout.main, null);
                dataModel.FTitle = ((TextView) convertView
                        .findViewById(R.id.title));
                dataModel.FTitle.setTextColor(Color.BLACK);
                dataModel.FTitle1 = ((TextView) convertView
                        .findViewById(R.id.textView1));
                dataModel.FTitle1.setVisibility(View.INVISIBLE);
                dataModel.Fprogress = ((ProgressBar) convertView
                        .findViewById(R.id.progressBar1));
                dataModel.Fprogress.setVisibility(View.INVISIBLE);
                dataModel.FEvent2 = ((Button) convertView
                        .findViewById(R.id.bt_myedit));
                // The edit button acts on selectitem, the highlighted row, not on the row that
                // contains the button.
                dataModel.FEvent2.setOnClickListener(goedit);
                // The view id is assigned only at first inflation, so a recycled view keeps the
                // position it was first created for.
                convertView.setId(position);
                convertView.setTag(dataModel);
            } else {
                // Recycled rows reuse their cached holder, avoiding repeated findViewById calls.
                dataModel = (DataModelClass) convertView.getTag();
            }
            dataModel.FTitle.setText((String) EditActivity.this.FServerCellList
                    .get(position).get("title"));
            // The loading text is set on every bind but stays hidden until onListItemClick makes
            // it visible.
            dataModel.FTitle1.setText("加载中");
            return convertView;
        }
    }

    public void showInfo() {
        // Needs at least one file in the app's files directory, since flist[0] is read without a
        // length check.
        String[] flist = getFilesDir().list();
        new AlertDialog.Builder(this)
                .setTitle("Error Information")
                .setMessage(flist[0] + FPosition)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).show();
    }

    /**
     * Reads the stream in 4096-byte chunks until read returns -1 and decodes each chunk separately
     * with the platform default charset. The stream is not closed here, so the caller still owns
     * it.
     */
    public static String inputStream2String(InputStream is) throws IOException {
        final StringBuffer out = new StringBuffer();
        final byte[] b = new byte[4096];
        for (int n; (n = is.read(b)) != -1; ) {
            out.append(new String(b, 0, n));
        }
        return out.toString();
    }

    /**
     * Returns two uppercase hex digits per byte, high nibble first. The sign extension from >> on
     * a negative byte is removed by the mask: byte 0xAF (-81) >> 4 is 0xFFFFFFFA, and & 0x0F gives
     * 0xA, so the output is "AF".
     */
    public static String BinToHex(byte[] buf) {
        char[] digit = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'};
        // A zero-length array skips the loop and returns an empty string.
        if (buf.length >= 1) {
            StringBuffer result = new StringBuffer(buf.length * 2);
            for (int i = 0; i < buf.length; i++) {
                result.append(digit[(buf[i] >> 4) & 0x0F]);
                result.append(digit[buf[i] & 0x0F]);
            }
            return result.toString();
        }
        return "";
    }

    // 初始化Vdesktop
    private void InitRdpRunnable() {
        // Runs one connection attempt off the UI thread. It fetches config.txt to choose the
        // Desktop or Application flow, sends a GETAppList request, then either starts
        // AppListActivity or posts a status code to mHandler.
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // Setting selectlist first makes onListItemClick ignore further taps while this
                // attempt runs.
                selectlist = 1;
                Intent intent;
                int m;
                String inis, name = null, pwdpolicy, authtype = "&AuthType=0";
                selectflag = 1;
                EnDeCryptClass endecrypt = new EnDeCryptClass();
                String LoginName = serverlist.get(buttonposition).username
                        .trim();
                String LoginPWD = serverlist.get(buttonposition).password
                        .trim();
                int len = LoginPWD.length();
                pwdpolicy = String.valueOf(len);
                int lowlen = 0;
                int HLowlen = 0;
                int numlen = 0;
                int fhlen = 0;
                String iniurl = "http://"
                        + serverlist.get(buttonposition).ip.trim() + ":"
                        + serverlist.get(buttonposition).domain.trim() + "/config.txt";
                HttpGetClass http = new HttpGetClass(iniurl);
                try {
                    http.Execute();
                } catch (ClientProtocolException e3) {
                    // A failure to fetch the config ends the attempt with code 100.
                    postMessage(100, 10);
                    return;
                } catch (IOException e3) {
                    postMessage(100, 10);
                    return;
                }
                inis = http.gethttpstr();
                // A body of "error", compared case-insensitively, selects the Application flow
                // with the fixed agent page; any other body is parsed as INI and both values come
                // from its [info] section.
                if (inis.equalsIgnoreCase("error")) {
                    VirtulType = "Application";
                    AgentPage = "RAPAGENT.xgi";
                } else {
                    InputStream is = new ByteArrayInputStream(inis.getBytes());
                    IniClass configIni = new IniClass(is);
                    VirtulType = configIni.getValue("info", "VirtulType");
                    AgentPage = configIni.getValue("info", "AgentPage");
                }
                // 统计密码中小写字母、大写字母、数字和其他字符的个数
                for (int i = 0; i < len; i++) {
                    char c = LoginPWD.charAt(i);
                    if (c >= 'a' && c <= 'z') {
                        lowlen++;
                    } else if (c >= 'A' && c <= 'Z') {
                        HLowlen++;
                    } else if (c >= '0' && c <= '9') {
                        numlen++;
                    } else {
                        fhlen++;
                    }
                }
                if (HLowlen > 0) {
                    pwdpolicy += ",y";
                } else {
                    pwdpolicy += ",n";
                }
                if (lowlen > 0) {
                    pwdpolicy += ",y";
                } else {
                    pwdpolicy += ",n";
                }
                if (numlen > 0) {
                    pwdpolicy += ",y";
                } else {
                    pwdpolicy += ",n";
                }
                if (fhlen > 0) {
                    pwdpolicy += ",y";
                } else {
                    pwdpolicy += ",n";
                }
                // equalsIgnoreCase returns false for null, so a config without VirtulType falls
                // through to the final else and posts code 100.
                if ("Desktop".equalsIgnoreCase(VirtulType)) {
                    String pwd = LoginPWD;
                    try {
                        // If GB2312 is unavailable, name stays null and pwd keeps the raw
                        // password.
                        name = URLEncoder.encode(LoginName, "GB2312");
                        pwd = URLEncoder.encode(LoginPWD, "GB2312");
                    } catch (UnsupportedEncodingException e2) {
                        e2.printStackTrace();
                    }
                    Desktopflag = 1;
                    // The stored des field is sent as Domain, and the agent page comes from the
                    // config.
                    String iniurl_conn = "http://"
                            + serverlist.get(buttonposition).ip.trim() + ":"
                            + serverlist.get(buttonposition).domain.trim()
                            + "/" + AgentPage + "?CMD=GETAppList&Language="
                            + "ZH-CN" + "&User=" + name + "&PWD=" + pwd
                            + "&Domain="
                            + serverlist.get(buttonposition).des.trim()
                            + "&AuthFlag=" + authtype + "&Policy=" + pwdpolicy
                            + "&OS=Android";
                    HttpGetClass http1 = new HttpGetClass(iniurl_conn);
                    try {
                        http1.Execute();
                    } catch (ClientProtocolException e1) {
                        postMessage(100, 10);
                    } catch (IOException e1) {
                        postMessage(100, 10);
                    }
                    inis = http1.gethttpstr();
                    if (inis != null) {
                        // Math.min keeps substring in range when the body is shorter than 8
                        // characters; a valid reply must begin with the "[result]" header.
                        String f = inis.substring(
                                0,
                                Math.min(8, inis.length()));
                        // A body containing the server's credential-error text is reported as code
                        // 200 before the header check runs.
                        m = inis.indexOf("用户名或密码错误");
                        if (m != -1) {
                            postMessage(200, 10);
                        } else if (f.equalsIgnoreCase("[result]")) {
                            intent = new Intent(EditActivity.this,
                                    AppListActivity.class);
                            // Appending a [Login] section carries the user name and password
                            // inside the INI text handed to AppListActivity.
                            inis = inis + "\n[Login]\n" + "LName=" + LoginName
                                    + "\nLPWD=" + LoginPWD + "\n";
                            String key;
                            ArrayList<String> appList = new ArrayList<String>();
                            InputStream is = new ByteArrayInputStream(
                                    inis.getBytes());
                            IniClass newIni = new IniClass(is);
                            String result = newIni.getValue("result", "Result");
                            // Result "2" means the password policy was rejected (code 500), and
                            // "1" means no desktop is available (code 3000); any other value
                            // continues to the app list.
                            if (result.equalsIgnoreCase("2")) {
                                postMessage(500, 10);
                            } else if (result.equalsIgnoreCase("1")) {
                                postMessage(3000, 0);
                            } else {
                                String appkey = "AppList_NULL";
                                // 循环获取Applist
                                while (true) {
                                    key = newIni.getValue(appkey, "APP"
                                            + appList.size());
                                    if (key == null) {
                                        break;
                                    } else {
                                        appList.add(key);
                                    }
                                }
                                int count = appList.size();
                                // Every extra is passed as a string, including the count, the
                                // desktop flag and the list position.
                                intent.putExtra("IniContent", inis);
                                String appcount = String.valueOf(count);
                                isdesktopflag = String.valueOf(Desktopflag);
                                intent.putExtra("TheAgentPage", AgentPage);
                                intent.putExtra("IsDesktop", isdesktopflag);
                                intent.putExtra("Count", appcount);
                                intent.putExtra("Host",
                                        serverlist.get(buttonposition).ip.trim());
                                intent.putExtra("Port",
                                        serverlist.get(buttonposition).domain
                                                .trim());
                                intent.putExtra("domain",
                                        serverlist.get(buttonposition).des
                                                .trim());
                                String theposition = String
                                        .valueOf(buttonposition);
                                intent.putExtra("serverposition", theposition);

                                postMessage(2000, 0);
                                postMessage(1000, 0);
                                startActivity(intent);
                                selectlist = 0;
                                return;
                            }
                        } else {
                            postMessage(100, 10);
                        }
                    }
                } else if ("Application".equalsIgnoreCase(VirtulType)) {
                    // In the Application flow the user name is URL-encoded but the password is
                    // not; it is transformed according to the authentication setting.
                    String iniurl_conn = "";
                    Desktopflag = 0;
                    try {
                        name = URLEncoder.encode(LoginName, "GB2312");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    // usehttps equal to 1 sends the request over https through httpsconn;
                    // otherwise the request goes over plain http through HttpGetClass.
                    if (serverlist.get(buttonposition).usehttps == 1) {
                        if (serverlist.get(buttonposition).authentication == 0) {
                            LoginPWD = endecrypt.MD5( serverlist.get(buttonposition).password.trim());
                            authtype = "&AuthType=0";
                        } else {
                            // With a non-zero authentication value, the password is sent as hex of
                            // its bytes with AuthType=5. Example: "ab" becomes "6162".
                            LoginPWD = BinToHex(LoginPWD.getBytes());
                            authtype = "&AuthType=5";
                        }
                        // This flow always uses RAPAGENT.xgi and a fixed Domain value, whatever
                        // AgentPage and des contain.
                        iniurl_conn = "https://"
                                + serverlist.get(buttonposition).ip.trim()
                                + ":" + serverlist.get(buttonposition).domain.trim()
                                + "/RAPAGENT.xgi?CMD=GETAppList&Language="
                                + "ZH-CN" + "&User=" + name + "&PWD=" + LoginPWD
                                + "&Domain=" + "corp.example" + "&AuthFlag=" + authtype
                                + "&Policy=" + pwdpolicy + "&OS=Android";
                        httpsconn conn = new httpsconn(iniurl_conn);
                        inis = conn.connentUrl();
                        // httpsconn reports failure by returning null; the null check below then
                        // skips parsing.
                        if (inis == null) {
                            postMessage(100, 10);
                        }
                    } else {
                        if (serverlist.get(buttonposition).authentication == 0) {
                            LoginPWD = endecrypt.MD5( serverlist.get(buttonposition).password.trim());
                            authtype = "&AuthType=0";
                        } else {
                            LoginPWD = BinToHex(LoginPWD.getBytes());
                            authtype = "&AuthType=5";
                        }
                        iniurl_conn = "http://"
                                + serverlist.get(buttonposition).ip.trim()
                                + ":" + serverlist.get(buttonposition).domain.trim()
                                + "/RAPAGENT.xgi?CMD=GETAppList&Language="
                                + "ZH-CN" + "&User=" + name + "&PWD=" + LoginPWD
                                + "&Domain=" + "corp.example" + "&AuthFlag=" + authtype
                                + "&Policy=" + pwdpolicy + "&OS=Android";
                        HttpGetClass http1 = new HttpGetClass(iniurl_conn);
                        try {
                            http1.Execute();
                        } catch (ClientProtocolException e1) {
                            postMessage(100, 10);
                        } catch (IOException e1) {
                            postMessage(100, 10);
                        }
                        inis = http1.gethttpstr();
                    }
                    if (inis != null) {
                        String f = inis.substring(
                                0,
                                Math.min(8, inis.length()));
                        m = inis.indexOf("用户名或密码错误");
                        if (m != -1) {
                            postMessage(200, 10);
                        } else if (f.equalsIgnoreCase("[result]")) {
                            intent = new Intent(EditActivity.this,
                                    AppListActivity.class);
                            inis = inis + "\n[Login]\n" + "LName=" + LoginName
                                    + "\nLPWD=" + LoginPWD + "\n";
                            String key;
                            ArrayList<String> appList = new ArrayList<String>();
                            InputStream is = new ByteArrayInputStream(
                                    inis.getBytes());
                            IniClass newIni = new IniClass(is);
                            // This flow reads the lowercase "result" key, while the Desktop flow
                            // reads "Result".
                            String result = newIni.getValue("result", "result");
                            serverDao = new ServerDao(EditActivity.this
                                    .getApplicationContext());
                            serverDao.open();
                            Cursor cur = serverDao.fetchAllData();
                            // The database row at buttonposition is assumed to be the server being
                            // connected, so its id can be used for the update below.
                            cur.moveToPosition(buttonposition);
                            int id = Integer.parseInt(cur.getString(cur
                                    .getColumnIndex("id")));
                            String userID = newIni.getValue("VirtualDisk", "UsrID");
                            String vdsp = newIni.getValue("VirtualDisk", "vdsp");
                            // Only when the reply contains both UsrID and vdsp are they saved,
                            // with vdsp stored as the port.
                            if ((userID != null) && (vdsp != null)) {
                                updateSqlite(id, vdsp, userID);
                            }
                            // Unlike the Desktop flow, there is no check for result "1" here; any
                            // value other than "2" builds the app list.
                            if (result.equalsIgnoreCase("2")) {
                                postMessage(500, 10);
                            } else {
                                String appkey = "AppList_NULL";
                                // 循环获取Applist
                                while (true) {
                                    key = newIni.getValue(appkey, "APP"
                                            + appList.size());
                                    if (key == null) {
                                        break;
                                    } else {
                                        appList.add(key);
                                    }
                                }
                                int count = appList.size();
                                intent.putExtra("IniContent", inis);
                                String appcount = String.valueOf(count);
                                isdesktopflag = String.valueOf(Desktopflag);
                                // No "domain" extra is set in this flow, unlike the Desktop flow.
                                intent.putExtra("IsDesktop", isdesktopflag);
                                intent.putExtra("TheAgentPage", AgentPage);
                                intent.putExtra("Count", appcount);
                                intent.putExtra("Host",
                                        serverlist.get(buttonposition).ip.trim());
                                intent.putExtra("Port",
                                        serverlist.get(buttonposition).domain
                                                .trim());
                                String theposition = String
                                        .valueOf(buttonposition);
                                intent.putExtra("serverposition", theposition);
                                postMessage(2000, 0);
                                postMessage(1000, 0);
                                startActivity(intent);
                                selectlist = 0;
                                return;
                            }
                        } else {
                            postMessage(100, 10);
                        }
                    }
                } else {
                    // Any VirtulType other than Desktop or Application, including a missing one,
                    // posts code 100.
                    postMessage(100, 10);
                }
            }
        };
        // Each attempt gets a new thread; the selectlist guard keeps a second attempt from
        // starting while the flag is 1.
        new Thread(mRunnable).start();
    }

    /**
     * Stores a port and user id for the row with the given database id. port must parse as an int,
     * otherwise NumberFormatException is thrown before the update runs.
     */
    public void updateSqlite(int id, String port, String userId) {
        serverDao = new ServerDao(this.getApplicationContext());
        serverDao.open();
        serverDao.UpdateData(id,Integer.parseInt(port),userId);
        serverDao.close();
    }


    /**
     * Shared listener for every row's edit button.
     */
    private View.OnClickListener goedit = new OnClickListener() {
        @Override
        public void onClick(View v) {

            EditActivity.this.actionClickMenuItem2();
        }
    };



    @Override
    protected void onListItemClick(ListView l, View v, final int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Taps are ignored while a connection attempt is in flight.
        if (selectlist != 1) {
            selectflag = 1;
            EnDeCryptClass endecrypt = new EnDeCryptClass();
            buttonposition = position;
            if (selectitem==position)
            {
                // 再次点击已选中的服务器时显示加载状态并开始连接
                Tagdata = ((DataModelClass) v.getTag());
                Tagdata.FTitle1.setVisibility(View.VISIBLE);
                Tagdata.Fprogress.setVisibility(View.VISIBLE);
                InitRdpRunnable();
            }
            else
            {
                if (itemview != null) {
                    itemview.setBackgroundColor(Color.WHITE);
                }
                selectitem = position;
                v.setBackgroundColor(Color.BLUE);
                itemview = v;
            }
        }
    }

    @Override
    public int getSelectedItemPosition() {
        return super.getSelectedItemPosition();
    }

    /**
     * Opens Activity_AddServer in edit mode for the row at cursor position count, passing the
     * matching HostInfo from serverlist. Returns 1 when the editor is launched and 0 when only a
     * hint toast is shown.
     */
    private int editdata(int count) {
        int flag = 0;
        serverDao.open();
        Cursor cur = serverDao.fetchAllData();
        // When count is 100 or past the last row, moveToPosition fails and no editor is opened.
        if (cur.moveToPosition(count)) {
            findposition = count;
            Intent it = new Intent(EditActivity.this
                    , Activity_AddServer.class);
            it.putExtra("httpstr", thepos);
            // The HostInfo is taken from serverlist at the same index, relying on serverlist
            // matching the cursor order.
            it.putExtra("editserver", serverlist.get(findposition));
            // 表示当前操作为修改服务器
            it.putExtra("SERVER_OPERATE",SERVER_OPERATE_EDIT);
            finish();
            startActivity(it);

            flag = 1;
        } else if (FServerCellList.size() == 0) {
            Toast.makeText(this, "服务器集群为空请新建服务器", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "请选择服务器", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }
}
