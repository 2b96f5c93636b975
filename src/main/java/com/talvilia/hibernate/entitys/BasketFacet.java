/*
 * Immutable basket-line record holding product and client ids, kol as a nullable Integer, kratno
 * as an int, and author and date text. The constructor sets every value, with getters only and no
 * checks.
 */
package com.talvilia.hibernate.entitys;

public class BasketFacet {
	private String id_product;
	private String id_client;
	private Integer kol;
	private int kratno;
	private String author;
	private String addDate;

	public BasketFacet(String id_product, String id_client, Integer kol, int kratno, String author, String addDate) {
		this.id_product = id_product;
		this.id_client = id_client;
		this.kol = kol;
		this.kratno = kratno;
		this.author = author;
		this.addDate = addDate;
	}

	public String getId_product() {
		return id_product;
	}

	public String getId_client() {
		return id_client;
	}

	public Integer getKol() {
		return kol;
	}

	public int getKratno() {
		return kratno;
	}

	public String getAuthor() {
		return author;
	}

	public String getAddDate() {
		return addDate;
	}
}
