/*
 * Holds five String values, address, start_km, finish_km, fueled and type, set by the constructor
 * and changeable through setters. The kilometre and fueled values are Strings, so nothing here
 * parses them. Any arithmetic on them must first convert the text and handle values that are not
 * numeric.
 */
package com.talvilia.hibernate.entitys;

public class Fuel {
	private String address;
	private String start_km;
	private String finish_km;
	private String fueled;
	private String type;

	public Fuel(String address, String start_km, String finish_km, String fueled, String type) {
		this.address = address;
		this.start_km = start_km;
		this.finish_km = finish_km;
		this.fueled = fueled;
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStart_km() {
		return start_km;
	}

	public void setStart_km(String start_km) {
		this.start_km = start_km;
	}

	public String getFinish_km() {
		return finish_km;
	}

	public void setFinish_km(String finish_km) {
		this.finish_km = finish_km;
	}

	public String getFueled() {
		return fueled;
	}

	public void setFueled(String fueled) {
		this.fueled = fueled;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
