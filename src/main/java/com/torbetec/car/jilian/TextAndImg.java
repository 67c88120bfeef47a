package com.torbetec.car.jilian;

/**
 * One brand row of the picker: name, logo file name and index letter.
 */
public class TextAndImg {
	private String text;
	private String imgUri;
	private String letter;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImgUri() {
		return imgUri;
	}

	public void setImgUri(String imgUri) {
		this.imgUri = imgUri;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}
}
