package com.solrotia.gwtclient.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息服务器的替身(测试用): 在 127.0.0.1 上应答 index.php?cmd=getxml&MID=n(比 n 新的消息,
 * UTF-8 的 <element> 列表)和 cmd=maxid(最大的 MID),数据是它自己的消息表,测试可以往里加消息。
 */
public class MessageServer {

	private final HttpServer server;
	private final List<String[]> messages = new ArrayList<String[]>(); // MID, MType, MTitle, MContent, MUrl
	/** 收到的请求(路径和参数),按先后 */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public MessageServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** http://127.0.0.1:端口 */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** 加一条消息,MID 依次加一 */
	public synchronized int add(String title, String content, String url) {
		int mid = messages.size() + 1;
		messages.add(new String[] { String.valueOf(mid), "1", title, content, url });
		return mid;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		requests.add(ex.getRequestURI().getPath() + "?" + query);
		Map<String, String> args = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					args.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String cmd = args.get("cmd");
		String body;
		if (!"/index.php".equals(ex.getRequestURI().getPath()) || cmd == null) {
			body = null;
		} else if (cmd.equals("maxid")) {
			synchronized (this) {
				body = String.valueOf(messages.size());
			}
		} else if (cmd.equals("getxml")) {
			int after;
			try {
				after = Integer.parseInt(args.get("MID").trim());
			} catch (RuntimeException e) {
				after = 0;
			}
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n");
			synchronized (this) {
				for (String[] m : messages) {
					if (Integer.parseInt(m[0]) <= after)
						continue;
					xml.append("<element><MID>").append(m[0]).append("</MID><MType>").append(m[1])
							.append("</MType><MTitle>").append(esc(m[2])).append("</MTitle><MContent>")
							.append(esc(m[3])).append("</MContent><MUrl>").append(esc(m[4]))
							.append("</MUrl></element>\n");
				}
			}
			body = xml.append("</root>\n").toString();
		} else {
			body = null;
		}
		byte[] bytes = (body == null ? "not found" : body).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", body != null && body.startsWith("<?xml")
				? "text/xml; charset=UTF-8" : "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String esc(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
