/*
 * Fetches a URL over HTTPS and returns the whole body decoded as GB2312. Any IOException is logged
 * and gives null, so callers must check for null.
 */
package com.solrotia.gwtclient.GwtClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 通过 HTTPS 取回应答正文(GB2312); 连接失败时返回 null
 */
public class httpsconn {
	private String FUrl;

	public httpsconn(String url) {
		FUrl = url;
	}

	public String connentUrl() {
		try {
			// The cast requires an https URL; any other scheme throws ClassCastException, which
			// this catch does not handle.
			HttpsURLConnection conn = (HttpsURLConnection) new URL(FUrl).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads in 4 KB chunks until the end of the stream, then decodes once, so multibyte
			// characters split across chunks stay intact.
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			return out.toString("GB2312");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
