package com.torbetec.car.multiselectpic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One photo album (media bucket): name, photo count, the cover's media id and its photos.
 */
public class PhotoAibum implements Serializable {
	private String name;
	private String count;
	private int bitmap;
	private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getBitmap() {
		return bitmap;
	}

	public void setBitmap(int bitmap) {
		this.bitmap = bitmap;
	}

	public List<PhotoItem> getBitList() {
		return bitList;
	}
}
