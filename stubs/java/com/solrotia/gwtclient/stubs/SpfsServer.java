package com.solrotia.gwtclient.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SPFS 文件服务器的替身 (测试用): 把一个目录当作服务器, 其子目录为共享, 其中一个为私有共享.
 * 每个连接处理一个请求: 10 字节包头 (magic, 包长, 2 字节操作码, 小端) 加 UTF-16LE 文字
 * usr=..,root=共享,priv=..,name="路径"[,nameex=".."][,size=N]; 路径以反斜杠分隔.
 * 列表回复每行一项 name="..",size=N,time=..,auth=十六进制 (属性位与权限位).
 */
public class SpfsServer {
	static final int MAGIC = 0x73667073;
	static final int FOLDER = 0x80000000, PRIV = 0x40000000;
	static final int AUTH_DELETE = 0x1, AUTH_RENAME = 0x2, AUTH_UPLOAD = 0x4, AUTH_DOWNLOAD = 0x8;
	static final Charset UTF16LE = Charset.forName("UTF-16LE");
	static final Pattern FIELD = Pattern.compile("(\\w+)=(\"([^\"]*)\"|[^,]*)");

	private final File root;
	private final String privShare;
	private final Map<String, Integer> shareAuth = new HashMap<String, Integer>();
	private final ServerSocket server;

	public SpfsServer(File root, String privShare) throws IOException {
		this.root = root;
		this.privShare = privShare;
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						Thread worker = new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						});
						worker.setDaemon(true);
						worker.start();
					} catch (IOException e) {
						// 关闭后退出
					}
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** 共享的权限位, 未设的共享拥有全部权限 */
	public void setAuth(String share, int auth) {
		shareAuth.put(share, auth);
	}

	public void close() throws IOException {
		server.close();
	}

	private void serve(Socket s) {
		try {
			s.setSoTimeout(30000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] head = new byte[10];
			in.readFully(head);
			ByteBuffer hb = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
			if (hb.getInt() != MAGIC) {
				return;
			}
			byte[] body = new byte[hb.getInt() - 10];
			int op = hb.getShort() & 0xffff;
			in.readFully(body);
			Map<String, String> req = new HashMap<String, String>();
			Matcher m = FIELD.matcher(new String(body, UTF16LE));
			while (m.find()) {
				req.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
			}
			String share = req.get("root");
			int auth = shareAuth.containsKey(share) ? shareAuth.get(share) : 0x1f;
			File f = resolve(share, req.get("name"));
			boolean ok = false;
			switch (op) {
			case 0x00:
				out.write(packet(0x8000, list(share, f)));
				return;
			case 0x01:
				ok = f != null && (auth & AUTH_DELETE) != 0 && delete(f);
				break;
			case 0x02:
				ok = f != null && (auth & AUTH_RENAME) != 0 && f.renameTo(new File(f.getParentFile(), req.get("nameex")));
				break;
			case 0x03:
				byte[] data = new byte[Integer.parseInt(req.get("size"))];
				in.readFully(data);
				if (f != null && (auth & AUTH_UPLOAD) != 0 && f.getParentFile().isDirectory()) {
					FileOutputStream fo = new FileOutputStream(f);
					fo.write(data);
					fo.close();
					ok = true;
				}
				break;
			case 0x04:
				boolean can = f != null && f.isFile() && (auth & AUTH_DOWNLOAD) != 0;
				byte[] content = can ? Files.readAllBytes(f.toPath()) : new byte[0];
				ByteBuffer len = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
				len.putLong(can ? content.length : -1);
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				bo.write(len.array());
				bo.write(content);
				out.write(packet(0x8004, bo.toByteArray()));
				return;
			case 0x05:
				ok = f != null && (auth & AUTH_UPLOAD) != 0 && new File(f, req.get("nameex")).mkdir();
				break;
			}
			out.write(packet(op | 0x8000, new byte[] { (byte) (ok ? 1 : 0) }));
		} catch (IOException e) {
			// 客户端中途断开
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** 共享加反斜杠路径; 共享为空或越出根目录时为 null */
	private File resolve(String share, String name) throws IOException {
		if (share == null || share.length() == 0) {
			return null;
		}
		File f = new File(root, share);
		for (String seg : (name == null ? "" : name).split("\\\\")) {
			if (seg.length() > 0) {
				f = new File(f, seg);
			}
		}
		return f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) ? f : null;
	}

	private byte[] list(String share, File dir) {
		boolean shares = share == null || share.length() == 0;
		File[] files = shares ? root.listFiles() : dir == null ? null : dir.listFiles();
		StringBuilder sb = new StringBuilder();
		if (files != null) {
			Arrays.sort(files);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (File c : files) {
				if (shares && !c.isDirectory()) {
					continue;
				}
				String s = shares ? c.getName() : share;
				int a = (shareAuth.containsKey(s) ? shareAuth.get(s) : 0x1f)
						| (c.isDirectory() ? FOLDER : 0) | (s.equals(privShare) ? PRIV : 0);
				sb.append(String.format("name=\"%s\",size=%d,time=%s,auth=%x\r\n", c.getName(),
						c.isDirectory() ? 0 : c.length(), df.format(new Date(c.lastModified())), a));
			}
		}
		return sb.toString().getBytes(UTF16LE);
	}

	private static boolean delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		return f.delete();
	}

	private static byte[] packet(int op, byte[] body) {
		ByteBuffer b = ByteBuffer.allocate(10 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(MAGIC).putInt(10 + body.length).putShort((short) op).put(body);
		return b.array();
	}
}
