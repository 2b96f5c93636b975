/*
 * Immutable mrc and name pair in which only the name has a getter.
 */
package com.talvilia.hibernate.entitys;

public class Nomrc_products {
	private int mrc;
	private String name;

	public Nomrc_products(int mrc, String name) {
		this.mrc = mrc;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
