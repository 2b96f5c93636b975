/*
 * Immutable record of code, article, name, skidka and pid, with getters for all but article.
 */
package com.talvilia.hibernate.entitys;

public class Clienttid {
	private String code;
	private String article;
	private String name;
	private float skidka;
	private String pid;

	public Clienttid(String code, String article, String name, float skidka, String pid) {
		this.code = code;
		this.article = article;
		this.name = name;
		// Stores a third of the given value; for example, 30 becomes 10, and getSkidka returns 10.
		this.skidka = skidka / 3;
		this.pid = pid;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public float getSkidka() {
		return skidka;
	}

	public String getPid() {
		return pid;
	}
}
