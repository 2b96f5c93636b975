/*
 * Immutable id and name pair whose toString returns the name, so JavaFX list controls show the
 * name.
 */
package com.talvilia.hibernate.entitys;

public class Brands {
	private int id;
	private String name;

	public Brands(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return getName();
	}
}
