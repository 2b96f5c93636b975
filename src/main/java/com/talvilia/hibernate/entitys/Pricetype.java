/*
 * Immutable id and name pair with getters only.
 */
package com.talvilia.hibernate.entitys;

public class Pricetype {
	private String id;
	private String name;

	public Pricetype(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
