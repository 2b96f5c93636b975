/*
 * Immutable holder of a single version string.
 */
package com.talvilia.hibernate.entitys;

public class Db_info {
	private String version;

	public Db_info(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}
