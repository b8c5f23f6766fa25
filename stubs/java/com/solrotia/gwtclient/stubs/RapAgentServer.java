/*
 * RAP 代理服务器的替身(真的代理在这里拿不到): 在 127.0.0.1 的同一端口上回答 HTTP 和 HTTPS
 * (首字节是 TLS 握手就走 HTTPS, 证书由 keytool 现场生成). 数据是它自己的: 用户和密码, 带图标的
 * 应用, 文件夹, 有电源状态的桌面. 回答 /config.txt 和代理页(路径不分大小写)的 CMD=GETAppList,
 * GETApplication, GetClientExeVer, PowerOperate, 应答是 GB2312 的 INI 文本; 账号, 密码, 域, 地址
 * 和壳路径用与 EnDeCryptClass 相同的异或密码加密再 Base64.
 * 应用代理核对 MD5 的 PWD(AuthType=5 时是密码的十六进制), 桌面代理核对明文 PWD(客户端桌面模式发明文).
 * HTTPS 一端用 JDK 的 SunJSSE; 走 HTTPS 的测试要 @ConscryptMode(OFF). clientContext() 给测试信任它的证书.
 */
package com.solrotia.gwtclient.stubs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class RapAgentServer {
	private static final byte[] KEY = { 0x52, 0x61, 0x70, 0x4b, 0x65, 0x79, 0x21, 0x38 };
	private static final String PAGE = "rapagent.xgi";

	/** 一个应用或桌面 */
	static class App {
		final String id, name, folder, shell;
		final boolean desktop;
		int power; // 桌面: 2 开机, 1 关机
		boolean restarting;

		App(String id, String name, String folder, String shell, boolean desktop, int power) {
			this.id = id;
			this.name = name;
			this.folder = folder;
			this.shell = shell;
			this.desktop = desktop;
			this.power = power;
		}
	}

	public static class User {
		final String name, password, sessionPassword, usrId;
		final List<App> apps = new ArrayList<App>();

		User(String name, String password, String sessionPassword, String usrId) {
			this.name = name;
			this.password = password;
			this.sessionPassword = sessionPassword;
			this.usrId = usrId;
		}

		/** 应用; folder 为 null 时在根列表 */
		public User app(String id, String name, String folder, String shell) {
			apps.add(new App(id, name, folder, shell, false, 0));
			return this;
		}

		/** 桌面, 应用号为 "VD_" + id */
		public User desktop(String id, String name, int power) {
			apps.add(new App("VD_" + id, name, null, "explorer.exe", true, power));
			return this;
		}
	}

	/** "Desktop", "Application", 或 null(没有 config.txt, 客户端按应用代理处理) */
	private final String type;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	public int minPasswordLength = 0;
	/** 回答里的文件服务器端口(vdsp), 调用者可指向 SPFS 替身 */
	public int filePort = 9300;
	private final String domain = "CORP";
	private final String sessionHost = "127.0.0.1:3389";
	private final String version = "6.1.0";
	/** 收到的每个请求: "http 路径?参数" 或 "https 路径?参数" */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private ServerSocket server;
	private static KeyStore store;
	private SSLContext serverContext, clientContext;
	private int sessionCount = 0;

	public RapAgentServer(String type) {
		this.type = type;
	}

	public User addUser(String name, String password, String sessionPassword) {
		User u = new User(name, password, sessionPassword, "U" + (1000 + users.size()));
		users.put(name.toLowerCase(Locale.US), u);
		return u;
	}

	public int start() throws Exception {
		makeKeys();
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}).start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "rap-agent");
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	/** 信任本替身证书的客户端 SSLContext */
	public SSLContext clientContext() {
		return clientContext;
	}

	/** 自签名证书(CN 和 SAN 为 127.0.0.1), 一个 JVM 只生成一次 */
	private static KeyStore newKeyStore() throws Exception {
		File ks = File.createTempFile("rapagent", ".p12");
		ks.delete();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
				"-genkeypair", "-alias", "rap", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "rapagent",
				"-keypass", "rapagent").redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore ks2 = KeyStore.getInstance("PKCS12");
		InputStream in = new java.io.FileInputStream(ks);
		ks2.load(in, "rapagent".toCharArray());
		in.close();
		ks.delete();
		return ks2;
	}

	private void makeKeys() throws Exception {
		if (store == null) {
			store = newKeyStore();
		}
		// 服务端用 JDK 的 SunJSSE: 它能接管已读过首字节的连接
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(store, "rapagent".toCharArray());
		serverContext = SSLContext.getInstance("TLS", "SunJSSE");
		serverContext.init(kmf.getKeyManagers(), null, null);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(store);
		clientContext = SSLContext.getInstance("TLS");
		clientContext.init(null, tmf.getTrustManagers(), null);
	}

	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			int first = in.read();
			boolean tls = first == 0x16;
			if (tls) {
				// TLS 握手
				SSLSocket ssl = (SSLSocket) serverContext.getSocketFactory().createSocket(s,
						new ByteArrayInputStream(new byte[] { 0x16 }), true);
				ssl.setUseClientMode(false);
				in = ssl.getInputStream();
				out = ssl.getOutputStream();
				first = in.read();
			}
			StringBuilder line = new StringBuilder();
			String requestLine = null;
			for (int c = first; c != -1; c = in.read()) {
				if (c == '\n') {
					String l = line.toString().trim();
					line.setLength(0);
					if (requestLine == null) {
						requestLine = l;
					} else if (l.isEmpty()) {
						break;
					}
				} else {
					line.append((char) c);
				}
			}
			if (requestLine == null) {
				s.close();
				return;
			}
			String[] parts = requestLine.split(" ");
			int status = 200;
			String body = answer((tls ? "https " : "http ") + parts[1]);
			if (body == null) {
				status = 404;
				body = "not found";
			}
			byte[] b = body.getBytes("GB2312");
			out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found")
					+ "\r\nContent-Type: text/plain; charset=GB2312\r\nContent-Length: " + b.length
					+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
			out.write(b);
			out.flush();
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized String answer(String request) throws Exception {
		requests.add(request);
		String target = request.substring(request.indexOf(' ') + 1);
		int q = target.indexOf('?');
		String path = (q < 0 ? target : target.substring(0, q)).toLowerCase(Locale.US);
		Map<String, String> p = new HashMap<String, String>();
		if (q >= 0) {
			for (String kv : target.substring(q + 1).split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					p.put(kv.substring(0, eq).toLowerCase(Locale.US),
							URLDecoder.decode(kv.substring(eq + 1), "GB2312"));
				}
			}
		}
		if (path.equals("/config.txt")) {
			if (type == null) {
				return null;
			}
			return "[info]\r\nVirtulType=" + type + "\r\nAgentPage=RAPAgent.xgi\r\n";
		}
		if (!path.equals("/" + PAGE)) {
			return null;
		}
		String cmd = p.get("cmd");
		if ("GetClientExeVer".equalsIgnoreCase(cmd)) {
			return "[result]\r\nresult=0\r\nVersion=" + version + "\r\n";
		}
		User u = users.get(String.valueOf(p.get("user")).toLowerCase(Locale.US));
		if (u == null || !passwordOk(u, p.get("pwd"), p.get("authtype"))) {
			return "[result]\r\nresult=-1\r\nmessage=用户名或密码错误\r\n";
		}
		if ("GETAppList".equalsIgnoreCase(cmd)) {
			return appList(u, p.get("policy"));
		}
		if ("GETApplication".equalsIgnoreCase(cmd)) {
			App a = userApp(u, p.get("appid"));
			String finger = p.get("finger");
			if (a == null || (a.desktop && a.power != 2) || finger == null || !finger.startsWith("N")) {
				return "[result]\r\nresult=-1\r\n";
			}
			sessionCount++;
			String host = a.desktop ? "127.0.0.1:" + (3390 + u.apps.indexOf(a)) : sessionHost;
			return "[result]\r\nresult=0\r\n[Server]\r\nServer_address=" + host
					+ "\r\nLogin_user=" + encrypt(a.desktop ? u.name : "GWT" + u.name)
					+ "\r\nLogin_password=" + encrypt(a.desktop ? u.password : u.sessionPassword)
					+ "\r\nLogin_domain=" + encrypt(domain)
					+ "\r\nRapShellPath=" + encrypt(a.shell)
					+ "\r\nServerIPType=0\r\n[Farm]\r\nSessionID=S" + sessionCount + "\r\n";
		}
		if ("PowerOperate".equalsIgnoreCase(cmd)) {
			App a = userApp(u, "VD_" + p.get("desktopid"));
			String op = p.get("operation");
			if (a == null || !a.desktop || !serverId(a).equals(p.get("svrid"))) {
				return "[Result]\r\nResult=-2\r\n";
			}
			if ("1".equals(op)) {
				a.power = 1;
			} else if ("2".equals(op)) {
				a.power = 2;
			} else if ("3".equals(op)) {
				// 重启: 先关机, 被列出一次关机状态后开机
				a.power = 1;
				a.restarting = true;
			} else {
				return "[Result]\r\nResult=-2\r\n";
			}
			return "[Result]\r\nResult=0\r\n";
		}
		return "[result]\r\nresult=-3\r\n";
	}

	private boolean passwordOk(User u, String pwd, String authType) {
		if (pwd == null) {
			return false;
		}
		if ("Desktop".equals(type)) {
			return pwd.equals(u.password);
		}
		if ("5".equals(authType)) {
			return pwd.equalsIgnoreCase(hex(utf8(u.password)));
		}
		return pwd.equalsIgnoreCase(md5(u.password));
	}

	private App userApp(User u, String id) {
		for (App a : u.apps) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	private String serverId(App a) {
		return "SVR" + Math.abs(a.id.hashCode() % 100);
	}

	private String appList(User u, String policy) throws Exception {
		int len = policy == null ? 0 : Integer.parseInt(policy.split(",")[0]);
		if (len < minPasswordLength) {
			return "[result]\r\nresult=2\r\n";
		}
		if (u.apps.isEmpty() && "Desktop".equals(type)) {
			return "[result]\r\nresult=1\r\n";
		}
		StringBuilder sb = new StringBuilder("[result]\r\nresult=0\r\n[MutiClient]\r\nAndroid=1\r\n");
		sb.append("[VirtualDisk]\r\nUsrID=").append(u.usrId).append("\r\nvdsp=").append(filePort).append("\r\n");
		Map<String, List<App>> lists = new LinkedHashMap<String, List<App>>();
		for (App a : u.apps) {
			String key = a.folder == null ? "NULL" : a.folder;
			if (!lists.containsKey(key)) {
				lists.put(key, new ArrayList<App>());
			}
			lists.get(key).add(a);
		}
		int d = 0;
		StringBuilder dirs = new StringBuilder("[DirList]\r\n");
		for (String key : lists.keySet()) {
			if (!key.equals("NULL")) {
				dirs.append("DIR").append(d).append("=DIR_").append(d).append("\r\n");
				d++;
			}
		}
		sb.append(dirs);
		d = 0;
		for (String key : lists.keySet()) {
			if (!key.equals("NULL")) {
				sb.append("[DIR_").append(d++).append("]\r\nname=").append(key).append("\r\n");
			}
			sb.append("[AppList_").append(key).append("]\r\n");
			List<App> l = lists.get(key);
			for (int i = 0; i < l.size(); i++) {
				sb.append("APP").append(i).append("=APP_").append(l.get(i).id).append("\r\n");
			}
		}
		String agent = "127.0.0.1:" + server.getLocalPort() + "/RAPAgent.xgi";
		for (App a : u.apps) {
			String rap = agent + "?CMD=GETApplication&Language=ZH-CN&User="
					+ URLEncoder.encode(u.name, "GB2312") + "&PWD=" + (a.desktop ? u.password : md5(u.password))
					+ "&AuthType=0&AppID=" + a.id;
			sb.append("[APP_").append(a.id).append("]\r\nname=").append(a.name)
					.append("\r\napp_id=").append(a.id)
					.append("\r\nico=").append(hex(icon(!a.desktop || a.power == 2)))
					.append("\r\nURL=rap://").append(encrypt(rap))
					.append("\r\nServerId=").append(serverId(a)).append("\r\n");
			if (a.desktop) {
				sb.append("desktop_type=0\r\ndesktop_power_statue=").append(a.power).append("\r\n");
				if (a.restarting && a.power == 1) {
					a.restarting = false;
					a.power = 2;
				}
			}
		}
		return sb.toString();
	}

	/** 8x8 的 PNG: 可用(开机)为绿色, 关机为灰色 */
	private static byte[] icon(boolean on) throws IOException {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				img.setRGB(x, y, on ? 0x22AA44 : 0x888888);
			}
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** 与 EnDeCryptClass.crypt 相同的异或, 再 Base64 */
	public static String encrypt(String s) {
		byte[] b = utf8(s);
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (b[i] ^ KEY[i % KEY.length]);
		}
		return Base64.getEncoder().encodeToString(b);
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(utf8(s)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xff));
		}
		return sb.toString();
	}
}
