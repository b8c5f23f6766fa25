/*
 * Moves message data between a message server, app-private files and external storage.
 * writeServerXmlParent takes the MID of the last entry that get() restores from config.txt, or
 * "0", and asks the server named by PreferanceUtil for XML. It stores the reply text in aaa.xml
 * through writeFileData, and getInfoFromXml turns such a file into info objects. put(List)
 * serializes a list to config.txt for get() to restore, and put(HashMap) and getbadge do the same
 * with a map in badge.txt. The other methods are read, append, path and delete helpers, all bound
 * to the Context given at construction.
 */
package com.solrotia.gwtclient.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.solrotia.gwtclient.GwtClient.HttpGetClass;
import com.solrotia.gwtclient.GwtClient.info;
import com.solrotia.gwtclient.R;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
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

public class FileUtil {

	/**
	 * Request object of the latest writeServerXmlParent call; its text is read after Execute
	 * returns or fails.
	 */
	private HttpGetClass httpparent;
	/**
	 * MID sent with the request: the MID of the last stored entry, or "0" when config.txt is
	 * missing, fails with an IOException, or holds an empty list.
	 */
	private String mid_;
	private Context context;

	public FileUtil(Context context) {
		this.context = context;
	}

	/**
	 * 写parent xml文件
	 */
	public void writeServerXmlParent(String url, ArrayList<info> getinfos) {
		// The caller's list is emptied, and this method adds nothing back to it.
		getinfos.clear();
		try {
			// openFileInput throws FileNotFoundException, which is an IOException, when config.txt
			// does not exist yet; the catch below maps that to MID "0".
			ArrayList<info> temp = get();
			if (temp != null) {
				temp.trimToSize();
				// Entries keep their stored order, so the last one's MID is sent: a list ending
				// with MID "42" gives MID=42 in the query.
				if (temp.size() > 0)
					mid_ = temp.get(temp.size() - 1)
							.getMid();
				else
					mid_ = "0";
			} else {
				mid_ = "0";
			}
		} catch (IOException e) {
			mid_ = "0";
		}
		// The url argument is replaced: the base comes from preferences, and mid_ plus the fixed
		// Android platform value go in the query.
		url = PreferanceUtil.getMessageServer(context) + "/index.php?cmd=getxml&MID=" + mid_
				+ "&Platform=Android";
		httpparent = new HttpGetClass(url);
		try {

			httpparent.setFlag(true);
			httpparent.Execute();

		} catch (ClientProtocolException e) {

			// A protocol error shows an alert whose button ends the process. Other IO errors are
			// only logged, and the flow goes on with whatever gethttpstr returns.
			// The request runs off the main thread, so the alert is posted to it.
			new Handler(context.getMainLooper()).post(new Runnable() {
				public void run() {
			DialogUtil.Alert(
					context,
					context.getResources().getString(R.string.prompt),
					context.getResources().getString(
							R.string.login_status_network_or_connection_error),
					context.getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							System.exit(0);
						}
					});
				}
			});

		} catch (IOException e) {
			e.printStackTrace();
		}
		// This read also runs after a failed request, so what gets written depends on what
		// gethttpstr returns then.
		String xml = httpparent.gethttpstr();
		try {
			// Opening with MODE_PRIVATE and closing at once empties aaa.xml; if it cannot be
			// opened, the method returns without writing.
			context.openFileOutput("aaa.xml", Context.MODE_PRIVATE).close();
		} catch (IOException e) {

			HashMap<String, String> badge = new HashMap<String, String>();
			badge.put("clearbadge", "0");

			return;
		}
		// Replaces aaa.xml with the response text, which getInfoFromXml can then parse by that
		// name.
		writeFileData("aaa.xml", xml);

	}

	/**
	 ** 写一个 文件
	 */
	public void writeFileData(String fileName, String message) {

		// MODE_PRIVATE replaces earlier content, and try-with-resources closes the stream even
		// when the write fails; every error is only printed.
		try (FileOutputStream fout = context.openFileOutput(fileName,
					Context.MODE_PRIVATE)) {
			byte[] bytes = message.getBytes();
			fout.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns one info per "element" node in document order; an IO or parse failure is printed and
	 * the entries built so far are returned, so a missing file gives an empty list.
	 */
	public ArrayList<info> getInfoFromXml(String filename) {
		InputStream inputStream = null;
		ArrayList<info> infos = new ArrayList<info>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 不解析外部实体
		factory.setExpandEntityReferences(false);
		try {
			// If the first setFeature throws, the second is skipped; the failure is only printed
			// and parsing goes on with the parser defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();

			inputStream = context.openFileInput(filename);
			Document document = builder.parse(inputStream);

			Element rootElement = document.getDocumentElement();

			// getElementsByTagName searches all descendants, so nested "element" nodes are counted
			// too.
			NodeList items = rootElement.getElementsByTagName("element");

			for (int i = 0; i < items.getLength(); i++) {
				info info = new info();
				Element itemElement = (Element) items.item(i);
				// MID
				Element MidElement = (Element) itemElement
						.getElementsByTagName("MID").item(0);
				// MID and MType must exist and hold text. MTitle, MContent and MUrl may be
				// empty, which gives "".
				String mid = MidElement.getFirstChild().getNodeValue();
				info.setMid(mid);

				// MType
				Element MtypeElement = (Element) itemElement
						.getElementsByTagName("MType").item(0);
				String mtype = MtypeElement.getFirstChild().getNodeValue();
				info.setMtype(mtype);

				// MTitle， string类型
				Element MTitleElement = (Element) itemElement
						.getElementsByTagName("MTitle").item(0);
				// Counting child nodes separates an empty <MTitle/> from one with text, so the
				// empty case yields "" instead of reading a missing first child.
				int len = MTitleElement.getChildNodes().getLength();
				String mtitle = len > 0 ? MTitleElement.getFirstChild().getNodeValue() : "";
				info.setMTitle(mtitle);

				// MContent， String类型
				Element MContentElement = (Element) itemElement
						.getElementsByTagName("MContent").item(0);
				String mcontent = MContentElement.getChildNodes().getLength() > 0 ? MContentElement
						.getFirstChild().getNodeValue() : "";
				info.setMContent(mcontent);

				// MUrl， string 类型
				Element MUrlElement = (Element) itemElement
						.getElementsByTagName("MUrl").item(0);
				len = MUrlElement.getChildNodes().getLength();
				info.setDelete(1);
				if (MUrlElement.getChildNodes().getLength() > 0)
					info.setMUrl(MUrlElement.getFirstChild().getNodeValue());
				else
					info.setMUrl("");
				infos.add(info);
			}

		} catch (IOException e) {

			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return infos;
	}

	/**
	 * Reads serialized objects from config.txt and returns the last one read, normally the single
	 * list put(List) wrote. It throws IOException when the file is missing or has no valid stream
	 * header, and keeps what was read before when a class cannot be loaded.
	 */
	public ArrayList<info> get() throws IOException {
		ArrayList<info> getinfos = new ArrayList<info>();

		FileInputStream fout = context.openFileInput("config.txt");

		ObjectInputStream ois = new ObjectInputStream(fout);

		try {
			while (true) {
				// Each read replaces the previous one; the loop ends only by an exception, and
				// EOFException at end of stream is the normal exit.
				getinfos = (ArrayList<info>) ois.readObject();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (EOFException ex) {
			System.out.println("读取结束");
		} finally {
			ois.close();
		}
		return getinfos;

	}

	/**
	 * Writes the whole map as one object to badge.txt, replacing earlier content, for getbadge to
	 * read; each key and value must be serializable or writeObject throws.
	 */
	public void put(HashMap badge) throws IOException {

		FileOutputStream fop;
		try {
			fop = context.openFileOutput("badge.txt", Context.MODE_PRIVATE);

		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException", "can't create FileOutputStream");
			return;
		}

		ObjectOutputStream oos = new ObjectOutputStream(fop);

		oos.writeObject(badge);
		oos.flush();
		oos.close();

	}

	/**
	 * All errors are only printed, and the writer is closed in finally whether or not the write
	 * worked.
	 */
	public void saveToSDCard(String filename, String content) {
		BufferedWriter output = null;
		try {

			// The second FileOutputStream argument appends, so each call adds to filename in
			// the external storage root.
			output = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(
							Environment.getExternalStorageDirectory()
									+ "/" + filename, true)));
			output.write(content);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes and recreates config.txt, then writes the list as one object that get() returns as
	 * its last read; the list and its elements must be serializable.
	 */
	public void put(List<info> getinfos) throws IOException {
		FileOutputStream fop;
		try {
			context.deleteFile("config.txt");
			fop = context.openFileOutput("config.txt", Context.MODE_PRIVATE);

		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException", "can't create FileOutputStream");
			return;
		}

		ObjectOutputStream oos = new ObjectOutputStream(fop);

		oos.writeObject(getinfos);
		oos.flush();
		oos.close();

	}

	/**
	 * The plain FileInputStream resolves "1.txt" against the process working directory, not the
	 * app files directory that Context uses.
	 */
	public void readObject() {
		HashMap mhashMap;
		FileInputStream freader;
		try {

			freader = new FileInputStream("1.txt");
			ObjectInputStream objectInputStream = new ObjectInputStream(freader);
			mhashMap = new HashMap();
			mhashMap = (HashMap) objectInputStream.readObject();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从文件中读数据
	 */
	public String readFileData(String fileName) {
		// Returns "" when the file cannot be opened or read; the buffer is sized by available()
		// and filled by a single read call.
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

	/**
	 * Same loop as get() but for badge.txt: returns the last map put(HashMap) stored, and throws
	 * IOException when the file is missing.
	 */
	public HashMap getbadge() throws IOException {
		HashMap getinfos = new HashMap();

		FileInputStream fout = context.openFileInput("badge.txt");

		ObjectInputStream ois = new ObjectInputStream(fout);

		try {
			while (true) {
				getinfos = (HashMap) ois.readObject();
				System.out.println(getinfos);

			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (EOFException ex) {
			System.out.println("读取结束");
		} finally {
			ois.close();
		}
		return getinfos;

	}

	/**
	 * 获取SD卡的路径
	 * 
	 * @return SD卡目录 路径
	 */
	public String getSDPath() {
		// Gives an empty path unless external storage is mounted, so callers must check for it
		// before building file paths.
		boolean exist = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		return exist ? Environment.getExternalStorageDirectory().toString()
				: "";
	}

	/**
	 * 删除SD卡上的文件
	 * 
	 * @param fileName
	 *            SD卡上的路径
	 * @return true : 删除成功 false ：删除失败
	 */
	public boolean delSDFile(String fileName) {
		// Only existing regular files are deleted; a directory or a missing path returns false.
		boolean res = false;
		File file = new File(fileName);
		if (file != null && file.exists() && !file.isDirectory()) {
			res = file.delete();
		}
		return res;
	}

	/**
	 * 在SD卡上创建一个目录
	 * 
	 * @param name
	 *            SD卡的路径
	 * @return File对象，相当于目录或文件
	 */
	public File creatSDDir(String name) {
		// mkdir creates only the last path level, so the parent must already exist; the File is
		// returned whether or not creation worked.
		File dir = new File(name);
		if (!dir.exists()) {
			dir.mkdir();
		}
		return dir;
	}

	/**
	 * 获取Android的私有目录
	 * 
	 * @return 路径
	 */
	public String privatePath() {
		// Directory that holds the files openFileOutput and openFileInput use, such as config.txt
		// and badge.txt.
		return context.getFilesDir().getPath();
	}
}
