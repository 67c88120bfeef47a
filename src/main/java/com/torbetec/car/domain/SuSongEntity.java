/*
 * Serializable holder of three strings, name, anno and liandate, with getters but no setters in
 * this class.
 */
package com.torbetec.car.domain;

import java.io.Serializable;

public class SuSongEntity implements Serializable {
	private String name;
	private String anno;
	private String liandate;

	public String getName() {
		return name;
	}

	public String getAnno() {
		return anno;
	}

	public String getLiandate() {
		return liandate;
	}
}
