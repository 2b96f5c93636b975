/*
 * Immutable id, href and name triple; getHref returns href, and toString returns the name for
 * display.
 */
package com.talvilia.hibernate.entitys;

public class SystemInfo {
	private int id;
	private String href;
	private String name;

	public SystemInfo(int id, String href, String name) {
		this.id = id;
		this.href = href;
		this.name = name;
	}

	public String getHref() {
		return href;
	}

	@Override
	public String toString() {
		return name;
	}
}
