/*
 * Mutable holder for two string identifiers, a float skidka and a pid, plus an int id that only
 * setId assigns.
 */
package com.talvilia.hibernate.entitys;

public class Clientgrp {
	private int id;
	private String id_client;
	private String gid;
	private float skidka;
	private String pid;

	/**
	 * The parameter order puts gid before id_client, unlike the field order; id is not assigned
	 * here and stays 0.
	 */
	public Clientgrp(String gid, String id_client, float skidka, String pid) {
		this.id_client = id_client;
		this.gid = gid;
		this.skidka = skidka;
		this.pid = pid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getId_client() {
		return id_client;
	}

	public void setId_client(String id_client) {
		this.id_client = id_client;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public float getSkidka() {
		return skidka;
	}

	public void setSkidka(float skidka) {
		this.skidka = skidka;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
}
