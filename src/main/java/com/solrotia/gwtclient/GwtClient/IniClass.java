/*
 * Parses INI text once, in the constructor, into a map of sections, each a map from keys to
 * values. Section and key names are lowercased with Locale.US, and getValue lowercases its
 * arguments the same way before the lookup. Lines before the first section header are ignored. A
 * read error stops parsing and keeps whatever was read up to that point.
 */
package com.solrotia.gwtclient.GwtClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 读取 INI 文本: [节] 下的 键=值; 节名和键名不区分大小写
 */
public class IniClass {
	private Map<String, Map<String, String>> FSections = new HashMap<String, Map<String, String>>();

	public IniClass(InputStream is) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			Map<String, String> section = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					String name = line.substring(1, line.length() - 1).trim().toLowerCase(Locale.US);
					section = FSections.get(name);
					// A repeated header reopens the existing section, so its keys merge with the
					// earlier ones.
					if (section == null) {
						section = new HashMap<String, String>();
						FSections.put(name, section);
					}
				} else if (section != null) {
					int eq = line.indexOf('=');
					// 同一节内重复的键取第一个
					if (eq > 0) {
						String key = line.substring(0, eq).trim().toLowerCase(Locale.US);
						if (!section.containsKey(key)) {
							section.put(key, line.substring(eq + 1).trim());
						}
					}
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 没有该节或该键时返回 null
	 */
	public String getValue(String section, String key) {
		Map<String, String> values = FSections.get(section.toLowerCase(Locale.US));
		if (values == null) {
			return null;
		}
		return values.get(key.toLowerCase(Locale.US));
	}
}
