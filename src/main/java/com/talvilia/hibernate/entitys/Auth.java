/*
 * Holds one account record as plain mutable state: seventeen fields, a no-argument constructor, an
 * all-fields constructor, and a getter and setter for each field. Unlike several sibling holders
 * in this package, no accessor here transforms its value. Setters store what they receive and
 * getters return it unchanged, so this class neither encodes nor decodes the password, the hex
 * string or any other field.
 */
package com.talvilia.hibernate.entitys;

import java.sql.Timestamp;

public class Auth
{
	private int id;
	private String name;
	private String login;
	private String pass;
	private String gorod;
	/**
	 * Primitive int, so it is zero until set and cannot hold null, unlike the object-typed fields.
	 */
	private int status;
	private String role;
	/**
	 * The only date-typed field: a java.sql.Timestamp, which keeps nanosecond precision and may be
	 * null.
	 */
	private Timestamp dat_block;
	private String uid;
	/**
	 * Kept as a String rather than a date type, so nothing here parses or validates it; the same
	 * holds for last_sinc_catalog.
	 */
	private String last_sinc;
	private String mac;
	private String computer_name;
	private String hexstring;
	private String version;
	private String dbversion;
	private String osVersion;
	private String last_sinc_catalog;


	/**
	 * Leaves every reference field null and id and status zero, for callers that fill the object
	 * through setters.
	 */
	public Auth(){}

	/**
	 * Arguments must come in declared field order; many neighbouring parameters are Strings, so a
	 * swapped pair still compiles and is stored as given.
	 */
	public Auth(int id, String name, String login, String pass, String gorod, int status, String role,
				Timestamp dat_block, String uid, String last_sinc, String mac, String computer_name, String hexstring,
				String version, String dbversion,
				String osVersion, String last_sinc_catalog) {
		this.id = id;
		this.name = name;
		this.login = login;
		this.pass = pass;
		this.gorod = gorod;
		this.status = status;
		this.role = role;
		this.dat_block = dat_block;
		this.uid = uid;
		this.last_sinc = last_sinc;
		this.mac = mac;
		this.computer_name = computer_name;
		this.hexstring = hexstring;
		this.version = version;
		this.dbversion = dbversion;
		this.osVersion = osVersion;
		this.last_sinc_catalog = last_sinc_catalog;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public Timestamp getDat_block() {
		return dat_block;
	}

	public void setDat_block(Timestamp dat_block) {
		this.dat_block = dat_block;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getGorod() {
		return gorod;
	}

	public void setGorod(String gorod) {
		this.gorod = gorod;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLast_sinc() {
		return last_sinc;
	}

	public void setLast_sinc(String last_sinc) {
		this.last_sinc = last_sinc;
	}

	public String getComputer_name() {
		return computer_name;
	}

	public void setComputer_name(String computer_name) {
		this.computer_name = computer_name;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getHexstring() {
		return hexstring;
	}

	public void setHexstring(String hexstring) {
		this.hexstring = hexstring;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDbversion() {
		return dbversion;
	}

	public void setDbversion(String dbversion) {
		this.dbversion = dbversion;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getLast_sinc_catalog() {
		return last_sinc_catalog;
	}

	public void setLast_sinc_catalog(String last_sinc_catalog) {
		this.last_sinc_catalog = last_sinc_catalog;
	}
}
