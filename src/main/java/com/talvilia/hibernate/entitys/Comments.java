/*
 * Mutable comment record with id, author, text, price, tid, cid, a timestamp and a send flag, each
 * with a getter and setter. The empty constructor leaves every field null or 0. The five-argument
 * constructor leaves id and send at 0 and stamps dat with the current time.
 */
package com.talvilia.hibernate.entitys;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Comments {
	private int id;
	private String auth;
	private String text;
	private float price;
	private String tid;
	private String cid;
	private String dat;
	private int send;

	public Comments() {
	}

	public Comments(String auth, String text, float price, String tid, String cid) {
		this.auth = auth;
		this.text = text;
		this.price = price;
		this.tid = tid;
		this.cid = cid;
		// Stamped in the default time zone with a 24-hour clock and no milliseconds.
		this.dat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getDat() {
		return dat;
	}

	public void setDat(String dat) {
		this.dat = dat;
	}

	public int getSend() {
		return send;
	}

	public void setSend(int send) {
		this.send = send;
	}
}
