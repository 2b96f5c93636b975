/*
 * Holds a name passed through Security.decrypt and a discount kept as a String.
 */
package com.talvilia.hibernate.entitys;

import static com.talvilia.SOAP.Security.decrypt;

public class Mpc {
	private String name;
	private String discount;

	public Mpc(String name, String discount) {
		this.name = decrypt(name);
		// Parses the value, divides it by 3 and turns it back into a String, so "6" becomes "2.0";
		// non-numeric text throws NumberFormatException, and setDiscount skips the division.
		this.discount = String.valueOf(Float.parseFloat(discount)/3);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = decrypt(name);
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}
}
