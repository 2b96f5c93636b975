/*
 * Immutable id and text pair in which only the text has a getter.
 */
package com.talvilia.hibernate.entitys;

public class Information {
	private String id;
	private String text;

	public Information(String id, String text) {
		this.id = id;
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
