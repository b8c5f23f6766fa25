package com.solrotia.gwtclient.GwtClient;

import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotia.gwtclient.R;
import com.solrotia.gwtclient.util.DialogUtil;
import com.solrotia.gwtclient.util.PreferanceUtil;
import com.solrotia.gwtclient.utils.Adapter;
import com.solrotia.gwtclient.utils.MyListView;
import com.solrotia.gwtclient.utils.PullDownView;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EncodingUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <p>Description: 自定义标题菜单项</p>
 */

public abstract class TabHostActivity extends TabActivity implements MyListView.MyListViewListener,MyListView.Delete, Adapter.DeleteNow{
    private static final String TAG="TabActivity";
	public TabHost mTabHost;
	private TabWidget mTabWidget;
    private LayoutInflater mLayoutflater;

    static Context context;
    public ArrayList<info> infos = new ArrayList<info>();
    InputStream inputStream;
    ListView listview;


    String reads = null;
    String sparent = null;
    int mid = 0;

    private static boolean freashData = true;
    int oldcount = 0;
    public ArrayList<info> getinfos = new ArrayList<info>();

    FileOutputStream fileos = null;

    public Adapter listAdapter =null;

    private boolean cIsLongClick = false;//是否长按


    private int cPosition = -1;

    private boolean cIsDelete = true;//是否能推

    /**
     * 父线程下载更新数据
     */
    HttpGetClass httpparent = null;

    String mid_ = null;
    TextView MessageTabItem;
    BadgeView badgeView;
    /**
     * 父线程下载更新xml数据的list
     */
    ArrayList<info> xmlListparent = new ArrayList<info>();

    int FPosition;

    private MyListView cMyListView;

    int badgenum;
    Button mButton_Back;


    static public messagedatamodel messagedata;

    public class messagedatamodel{
        public TextView FTitle = null;
        public TextView HTitle = null;
        public TextView DTitle = null;
    }

    Boolean removebadge;

    /**
     * 创建Handler,用于更新主界面UI
     */
    private Handler mUIHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DID_LOAD_DATA:
                    break;
                case WHAT_DID_REFRESH:
                    if (xmlListparent != null && xmlListparent.size() > 0) {
                        try {
                            getinfos.trimToSize();
                            put(getinfos);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    freashData = true;
                    if (xmlListparent == null || xmlListparent.size() == 0) {
                        freashData = true;
                        listAdapter.setData(getinfos);
                        cMyListView.setAdapter(listAdapter);
                        cMyListView.cHandler.sendEmptyMessage(0);
                    } else {
                        listAdapter.setData(getinfos);
                        cMyListView.setAdapter(listAdapter);
                        cMyListView.cHandler.sendEmptyMessage(0);
                    }
                    break;
                case WHAT_DID_MORE:
                    break;
            }
        }
    };

    public static final int WHAT_DID_LOAD_DATA = 0;
    public static final int WHAT_DID_REFRESH = 1;
    public static final int WHAT_DID_MORE = 2;

	public PullDownView mPullDownView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        removebadge = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ui_tabhost);
        this.mLayoutflater = getLayoutInflater();
        mTabHost = getTabHost();
        mTabWidget = getTabWidget();

        context = TabHostActivity.this;
        prepare();
        initTabSpec();
        infos.clear();
        cMyListView = (MyListView) findViewById(R.id.tablistview);
        cMyListView.setBackgroundColor(Color.WHITE);

        cMyListView.setCacheColorHint(Color.TRANSPARENT);
        cMyListView.setDivider(null);

        try {
            infos = get();
            oldcount = infos.size();
        } catch (IOException e1) {
        }
        if (getinfos != null && getinfos.size() > 0) {
            getinfos.trimToSize();
            getinfos.addAll(0, infos);
            getinfos.trimToSize();
            try {
                put(getinfos);
            } catch (IOException e1) {
            }
        } else {
            try {
                getinfos = get();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if (getinfos != null) {
            if (getinfos.size() > 0) {
                mTabHost.setOnTabChangedListener(new MyTabChangeListener());
            }
        }
        cMyListView.setPullRefreshEnable(true);
        cMyListView.setMyListViewListenerAndDownloadID(this, 0);
        cMyListView.setDeleteListene(this);
        cMyListView.setRefreshTime();
        getinfos.trimToSize();
        fillMyListViewAdapter();
        listAdapter.setDeleteNowListener(this);
        /**
         * 长按事件
         */
        cMyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                cIsLongClick = true;
                return false;
            }
        });

        cMyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            //单击事件
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                View tabItem = mLayoutflater.inflate(R.layout.ui_tabhost_item, null);
                TextView tab_itme_txt = (TextView) tabItem.findViewById(R.id.tab_itme_txt);
                cIsLongClick = false;
                if (!cIsDelete) {
                    if (cPosition != -1) {
                            getinfos.get(getinfos.size() - cPosition - 1).setDelete(1);
                            listAdapter.setData(getinfos);
                            cMyListView.setAdapter(listAdapter);
                    }
                }
                badgeView.hide();
                HashMap MessageBadge = new HashMap();
                MessageBadge.put("clearbadge", 0 + "");

                try {
                    put(MessageBadge);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!getinfos.get(getinfos.size() - position).getMUrl().equals(null)
                        && !getinfos.get(getinfos.size() - position).getMUrl().equals("")
                        && !getinfos.get(getinfos.size() - position).getMUrl().equals("null")) {
                    Intent intent = new Intent(TabHostActivity.this,
                            messageweb.class);
                    removebadge = false;
                    String weburl = getinfos.get(getinfos.size() - position).getMUrl();
                    Log.v( weburl,TAG);
                    intent.putExtra("Weburl", weburl);
                    startActivity(intent);
                }

            }
        });
        int newcount = getinfos.size();
        HashMap map = new HashMap();
        try {
            map = getbadge();
        } catch (IOException e) {
            badgenum = newcount - oldcount;
            HashMap MessageBadge = new HashMap();
            MessageBadge.put("clearbadge", badgenum + "");
            try {
                put(MessageBadge);
            } catch (IOException d) {
                d.printStackTrace();
            }
            if (badgenum != 0) {
                badgeView.setText(badgenum + "");
                badgeView.toggle();
                badgeView.show();
            }
            return;
        }
        String clearnum = (String) map.get("clearbadge");
        badgenum = newcount - oldcount + Integer.parseInt(clearnum);

        HashMap MessageBadge = new HashMap();
        MessageBadge.put("clearbadge", badgenum + "");
        try {
            put(MessageBadge);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (badgenum != 0) {
            badgeView.setText(badgenum + "");
            badgeView.toggle();
            badgeView.show();
        }
    }

    private void fillMyListViewAdapter() {
        listAdapter = new Adapter(TabHostActivity.this, getinfos);
        cMyListView.setAdapter(listAdapter);
    }
    /**
     * 获取tab的数量
     * 
     * @return
     */
    protected int getTabCount() {
        return mTabHost.getTabWidget().getTabCount();
    }

    public void onRefresh(int id) {
        if (freashData) {
            freashData = false;
            Thread tablistviewonRefresh = new Thread(new Runnable() {
                public synchronized void run() {
                    try {
                        writeServerXmlParent(sparent);
                        xmlListparent = getInfoFromXml("aaa.xml");
                        Thread.sleep(1000);
                        if (xmlListparent != null && xmlListparent.size() > 0) {
                            xmlListparent.trimToSize();
                            getinfos.addAll(getinfos.size(), xmlListparent);
                        }
                        Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
                        msg.obj = getinfos.size();
                        msg.sendToTarget();

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mUIHandler.sendEmptyMessage(WHAT_DID_REFRESH);
                    }
                }
            });
            tablistviewonRefresh.start();
        }
    }


    public void onLoadMore(int id) {

    }
    /**
     * 侧滑响应
     */
    public void deleteRow(int positionname) {
        if (getinfos.size() > 0) {
            if (cIsLongClick == false) {
                cPosition = positionname;
                cIsDelete = false;
                getinfos.get(getinfos.size() - positionname - 1).setDelete(0);
                getinfos.trimToSize();
                listAdapter.setData(getinfos);
                listAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * 执行删除操作
     * @param positioninfo
     * @param name
     */
    public void delete(int positioninfo, info name) {
        cIsDelete = true;
        cPosition = -1;
        String m = getinfos.get(positioninfo).getMid();
        getinfos.remove(positioninfo);
        try {
            put(getinfos);
        } catch (Exception e) {
        }

        if (getinfos == null || getinfos.size() == 0) {
            saveMid(m);
            HashMap MessageBadge = new HashMap();
            MessageBadge.put("clearbadge", 0 + "");

            try {
                put(MessageBadge);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        getinfos.trimToSize();
        listAdapter.setData(getinfos);
        cMyListView.setAdapter(listAdapter);
    }
    /**
     * TabActivity第一次运行
     */
    public boolean FirstRun() {
        boolean isFirstRun = true;
        SharedPreferences sp = this.getSharedPreferences("share", MODE_PRIVATE);
        boolean ifr = sp.getBoolean("isFirstRun", true);
        SharedPreferences.Editor ed = sp.edit();
        if (ifr) {//第一次
            ed.putBoolean("isFirstRun", false);
            ed.commit();
        } else {
            isFirstRun = false;
        }
        return isFirstRun;
    }
    /**
     * 存储mid配置文件
     * @param info
     */
    public void saveMid(String info) {
        SharedPreferences sp = this.getSharedPreferences("share", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("mid", info);
        ed.commit();
    }
    public String midS() {
        SharedPreferences READ = getSharedPreferences("share", MODE_PRIVATE);
        String mid = READ.getString("mid", "");
        return mid;
    }
    /**
     * 初始化Tab的标题
     */
    private void initTabSpec() {
		Log.i(TAG, "initTabSpec");
        for (int i = 0, count = getTabItemCount(); i < count; i++) {
            View tabItem = this.mLayoutflater.inflate(R.layout.ui_tabhost_item,
                    null);
            TextView tvTabItem = (TextView) tabItem
                    .findViewById(R.id.tab_itme_txt);
            setTabItemTextView(tvTabItem, i);
            String tabItemId = getTabItemId(i);
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabItemId);
            tabSpec.setIndicator(tabItem);
            if (i == 1) {
                tabSpec.setContent(R.id.tab2);
            } else {
                tabSpec.setContent(getTabItemIntent(i));
            }
            mTabHost.addTab(tabSpec);
        }
    }
    protected abstract int getTabItemCount();
    protected abstract String getTabItemId(int position);
    protected abstract Intent getTabItemIntent(int position);
    protected abstract void setTabItemTextView(TextView tv, int position);
    /**
     * 切换当前tab
     * @param index
     */
    protected void setCurrentTab(int index) {
        mTabHost.setCurrentTab(index);
    }
    /**
     * 使指定tab获得焦点
     * @param index
     */
    protected void focusCurrentTab(int index) {
        mTabWidget.focusCurrentTab(index);
    }
    protected void prepare() {
    }
    protected View getTop() {
        return null;
    }
    /**
     * Tab管理器
     *
     */
    class MyTabChangeListener implements TabHost.OnTabChangeListener {
        public void onTabChanged(String tabId) {

            if (tabId.equalsIgnoreCase(getResources().getString(
                    R.string.msg))) {
                Toast.makeText(TabHostActivity.this, "向右滑动执行删除操作"
                        , Toast.LENGTH_LONG).show();
            }
        }
    }
    public synchronized void writeServerXmlParent(String s) {
        infos.clear();
        try {
            infos = get();
            infos.trimToSize();
            if (infos != null && infos.size() > 0)
                mid_ = infos.get(infos.size() - 1).getMid();
            else
                mid_ = midS();
        } catch (IOException e1) {
            mid_ = midS();
        }
        String url = PreferanceUtil.getMessageServer(context) + "/index.php?cmd=getxml"
                + "&MID=" + mid_ + "&Platform=Android";
        httpparent = new HttpGetClass(url);
        try {
            httpparent.setFlag(true);
            httpparent.Execute();
        } catch (ClientProtocolException e) {
            // 刷新线程里,提示框交给主线程
            runOnUiThread(new Runnable() {
                public void run() {
            DialogUtil.Alert(context, context.getResources().getString(R.string.prompt),
                    context.getResources().getString(R.string.login_status_network_or_connection_error),
                    context.getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }

                    });
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

        String xml = httpparent.gethttpstr();
        try {
            FileOutputStream fout = context.openFileOutput("aaa.xml",
                    Context.MODE_PRIVATE);
            fout.close();
        } catch (IOException e) {
            HashMap map = new HashMap();
            String clearnum = "0";
            map.put("clearbadge", clearnum);
            return;
        }
        //显示内容为存储内容
        writeFileData("aaa.xml", xml);
    }
    /**
     * 向配置文件存储xml的内容
     *
     * @param fileName
     */
    public synchronized void writeFileData(String fileName, String message) {
        try (FileOutputStream fout = context.openFileOutput(fileName,
                    Context.MODE_PRIVATE)) {
            byte[] bytes = message.getBytes();
            fout.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
/**
 * 读取xml文件
 */
public ArrayList<info> getInfoFromXml(String name) {
        ArrayList<info> list = new ArrayList<info>();
        InputStream input = null;
        //得到DocumentBuilderFactory对象
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // 不接受DOCTYPE声明,防止服务器返回的内容引入外部实体
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            factory.setExpandEntityReferences(false);
        }

        try {
            //得到DocumentBuilder对象
            DocumentBuilder builder = factory.newDocumentBuilder();
            //通过DocumentBuilder对象的parse方法得到Document对象(代表了整个xml)
            input = context.openFileInput(name);//context is activity
            Document doc = builder.parse(input);//读取xml
            Element rootElement = doc.getDocumentElement();//获取到根节点
            NodeList items = rootElement.getElementsByTagName("element");

            for (int i = 0, size = items.getLength(); i < size; i++) {
                info item = new info();
                //得到第i个元素节点(每个元素节点包括MID,MType,MTitle,MContent,MUrl等信息)
                Element itemElement = (Element) items.item(i);
                //得到MID节点
                Element titleElement = (Element) itemElement.getElementsByTagName("MID").item(0);
                item.setMid(titleElement.getFirstChild().getNodeValue());

                //同上
                Element MType= (Element) itemElement.getElementsByTagName("MType").item(0);
                item.setMtype(MType.getFirstChild().getNodeValue());

                //得到MTitle节点对应的文本值
                Element description = (Element) itemElement.getElementsByTagName("MTitle").item(0);
                int flag = description.getChildNodes().getLength();
                item.setMTitle(flag > 0 ? description.getFirstChild().getNodeValue() : "");
                Element des = (Element) itemElement.getElementsByTagName("MContent").item(0);
                item.setMContent(des.getChildNodes().getLength() > 0 ? des.getFirstChild().getNodeValue() : "");
                Element url = (Element) itemElement.getElementsByTagName("MUrl").item(0);
                int flag_url = url.getChildNodes().getLength();
                item.setDelete(1);
                if (url.getChildNodes().getLength() > 0) {
                    item.setMUrl(url.getFirstChild().getNodeValue());
                } else
                    item.setMUrl("");
                list.add(item);
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    public synchronized ArrayList<info> get() throws IOException {
        ArrayList<info> list = new ArrayList<info>();

        FileInputStream fout = context.openFileInput("config.txt");
        ObjectInputStream ois = new ObjectInputStream(fout);
        try {
            while (true) {
                list = (ArrayList<info>) ois.readObject();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (EOFException e) {
            System.out.println("读取结束");
        } finally {
            ois.close();
        }
        return list;
    }
    public synchronized void put(HashMap map) throws IOException {
        FileOutputStream fop = null;
        try {
            fop = context.openFileOutput("badge.txt",
                    Context.MODE_PRIVATE);

        } catch (FileNotFoundException e) {

            Log.e("FileNotFoundException", "can't create FileOutputStream");
            return;
        }
        @SuppressWarnings("resource")
        ObjectOutputStream oos = new ObjectOutputStream(fop);
        oos.writeObject(map);
        oos.flush();
        oos.close();
    }
    public synchronized void put(List<info> infos) throws IOException {
        FileOutputStream fop = null;
        try {
            context.deleteFile("config.txt");
            fop = context.openFileOutput("config.txt",
                    Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            Log.e("FileNotFoundException", "can't create FileOutputStream");
            return;
        }
        @SuppressWarnings("resource")
        ObjectOutputStream oos = new ObjectOutputStream(fop);
        oos.writeObject(infos);
        oos.flush();
        oos.close();
    }
    public void readObject() {
        FileInputStream freader;
        try {
            freader = new FileInputStream("1.txt");
            ObjectInputStream objectInputStream = new ObjectInputStream(freader);
            HashMap tp2 = new HashMap();
            tp2 = (HashMap) objectInputStream.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    public synchronized String readFileData(String fileName) {
        String res = "";
        try {

            FileInputStream fin = context.openFileInput(fileName);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    public HashMap getbadge() throws IOException {
        HashMap map = new HashMap();

        FileInputStream fout = context.openFileInput("badge.txt");
        ObjectInputStream ois = new ObjectInputStream(fout);
        try {
            while (true) {
                map = (HashMap) ois.readObject();
                System.out.println(map);

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (EOFException e) {

            System.out.println("读取结束");

        } finally {
            ois.close();
        }

        return map;
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            DialogUtil.showYesNoPrompt(TabHostActivity.this,
                    getResources().getString(R.string.prompt),
                    getResources().getString(R.string.exit),
                    getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            System.exit(0);
                        }

                    },
                    getResources().getString(R.string.no),
                    new DialogInterface.OnClickListener() {

                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                        }

                    });
            bRet = true;
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }
}
