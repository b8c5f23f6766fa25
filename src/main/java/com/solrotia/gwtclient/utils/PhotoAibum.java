/*
 * A serializable holder for one album: a name, an int cover id, the photo count kept as text, and
 * a mutable list of PhotoItem that PhotoAdappter reads.
 */
package com.solrotia.gwtclient.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册: 名称, 封面照片的 id, 照片数和照片列表
 */
public class PhotoAibum implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int bitmap;
	private String count;
	/**
	 * The list is created here and getBitList returns the list itself, so callers fill it in
	 * place; there is no setter.
	 */
	private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBitmap() {
		return bitmap;
	}

	public void setBitmap(int bitmap) {
		this.bitmap = bitmap;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<PhotoItem> getBitList() {
		return bitList;
	}
}
