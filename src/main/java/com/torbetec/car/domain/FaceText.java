package com.torbetec.car.domain;

/**
 * @ClassName: FaceText
 * @Description: 表情实体类
 */
public class FaceText {
	/**
	 * Public and mutable, so any holder can change the text.
	 */
	public String text;

	public FaceText(String text) {
		this.text = text;
	}
}
