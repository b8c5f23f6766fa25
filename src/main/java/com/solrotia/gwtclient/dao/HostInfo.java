/*
 * A serializable copy of one server row, passed between activities inside an Intent. Field names
 * match the ServerDao columns, including domain holding the port and des holding the login domain.
 * locklandscape and usehttps hold 0 or 1 as the add and edit form writes them, and authentication
 * holds 0 or 5 from that form.
 */
package com.solrotia.gwtclient.dao;

import java.io.Serializable;

/**
 * 服务器列表中的一行, 字段与 ServerDao 的列同名
 */
public class HostInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String ip;
	public String username;
	public String password;
	// 端口
	public String domain;
	// 登录域
	public String des;
	public int resolution_width;
	public int resolution_height;
	public int color;
	public String keyboard;
	public int locklandscape;
	public int authentication;
	public int usehttps;
	public int connect;

	public HostInfo(int id, String name, String ip, String username,
			String password, String domain, String des, int resolution_width,
			int resolution_height, int color, String keyboard,
			int locklandscape, int authentication, int usehttps, int connect) {
		this.id = id;
		this.name = name;
		this.ip = ip;
		this.username = username;
		this.password = password;
		this.domain = domain;
		this.des = des;
		this.resolution_width = resolution_width;
		this.resolution_height = resolution_height;
		this.color = color;
		this.keyboard = keyboard;
		this.locklandscape = locklandscape;
		this.authentication = authentication;
		this.usehttps = usehttps;
		this.connect = connect;
	}

	public String getName() {
		return name;
	}
}
