package com.solrotia.gwtclient.GwtClient;

import java.io.Serializable;

/**
 * 通过xml读取MID,MType等数据
 *
 */
public class info implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mid;
	private String MTitle;
	private String MContent;
	private String MUrl;
	private String Mtype;
	private int delete;
	public String getMTitle() {
		return MTitle;
	}
	public void setMTitle(String MTitle) {
		this.MTitle = MTitle;
	}

	public String getMUrl() {
		return MUrl;
	}
	public void setMUrl(String MUrl) {
		this.MUrl = MUrl;
	}
	public String getMContent() {
		return MContent;
	}
	public void setMContent(String MContent) {
		this.MContent = MContent;
	}

	public String getMid() {
		return this.mid;
	}
	public void setMid(String in_mid) {
		this.mid = in_mid;
	}
	public String getMtype() {
		return this.Mtype;
	}
	public void setMtype(String type) {
		this.Mtype = type;
	}

	public int getDelete(){
		return this.delete;
	}
	public void setDelete(int deleteAble){
		this.delete = deleteAble;
	}




}
