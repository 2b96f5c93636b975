/*
 * Mutable holder of a single int id.
 */
package com.talvilia.hibernate.entitys;

public class Facecontact {
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
