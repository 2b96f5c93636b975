/*
 * Holds one transit record: an id, a product id, a date string and a reduced quantity.
 */
package com.talvilia.hibernate.entitys;

public class Transit {
	private int id;
	private String id_product;
	private int kol;
	private String dat;

	public Transit(int id, String id_product, int kol, String dat) {
		this.id = id;
		this.id_product = id_product;
		// Integer division keeps a third of the given count and drops the remainder, so 10 becomes
		// 3 and 2 becomes 0.
		this.kol = kol / 3;
		this.dat = dat;
	}

	public int getKol() {
		return kol;
	}

	public String getDat() {
		return dat;
	}
}
