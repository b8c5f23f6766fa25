/*
 * A serializable record for one photo. Id, name and url are fixed at construction, and the select
 * flag starts false and drives the adapter's checkbox.
 */
package com.solrotia.gwtclient.utils;

import java.io.Serializable;

/**
 * 相册中的一张照片
 */
public class PhotoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * PhotoAdappter passes this id to the MediaStore thumbnail lookup.
	 */
	private int photoID;
	private String name;
	private String url;
	private boolean select;

	public PhotoItem(int photoID, String name, String url) {
		this.photoID = photoID;
		this.name = name;
		this.url = url;
	}

	public int getPhotoID() {
		return photoID;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
