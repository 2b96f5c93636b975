/*
 * Immutable sale record whose constructor decrypts only the name; skidka and pid are kept as
 * given, and all three have getters.
 */
package com.talvilia.hibernate.entitys;

import static com.talvilia.SOAP.Security.decrypt;

public class TmpSale {
	private String name;
	private String skidka;
	private String pid;

	public TmpSale(String name, String skidka, String pid) {
		this.name = decrypt(name);
		this.skidka = skidka;
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public String getSkidka() {
		return skidka;
	}

	public String getPid() {
		return pid;
	}
}
