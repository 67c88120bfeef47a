package com.torbetec.car.multiselectpic;

import java.io.Serializable;

/**
 * One photo of an album: its media id and file path.
 */
public class PhotoItem implements Serializable {
	private int photoID;
	private String path;
	private boolean select;

	public PhotoItem(int photoID, String path) {
		this.photoID = photoID;
		this.path = path;
	}

	public int getPhotoID() {
		return photoID;
	}

	public String getPath() {
		return path;
	}

	public boolean isSelect() {
		return select;
	}
}
