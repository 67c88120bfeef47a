// Stand-in for the yonyou IM SDK's album YYPhotoItem: one picked photo, passed in "ALBUM_PHOTOS".
package com.yonyou.sns.im.entity.album;

import java.io.Serializable;

public class YYPhotoItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String photoPath;

	public YYPhotoItem(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoPath() {
		return photoPath;
	}
}
