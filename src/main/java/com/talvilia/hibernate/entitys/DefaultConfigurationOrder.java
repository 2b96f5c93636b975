/*
 * Holds three string identifiers for client, access and coming. The constructor sets them together
 * and each setter sets one, with no transformation or validation.
 */
package com.talvilia.hibernate.entitys;

public class DefaultConfigurationOrder {
	private String id_client;
	private String id_access;
	private String id_coming;

	/**
	 * The parameter order matches the field order, and null arguments are stored as null.
	 */
	public DefaultConfigurationOrder(String id_client, String id_access, String id_coming) {
		this.id_client = id_client;
		this.id_access = id_access;
		this.id_coming =id_coming;
	}

	public String getId_client() {
		return id_client;
	}

	public void setId_client(String id_client) {
		this.id_client = id_client;
	}

	public String getId_access() {
		return id_access;
	}

	public void setId_access(String id_access) {
		this.id_access = id_access;
	}

	public String getId_coming() {
		return id_coming;
	}

	public void setId_coming(String id_coming) {
		this.id_coming = id_coming;
	}
}
