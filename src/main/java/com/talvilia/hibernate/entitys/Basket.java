/*
 * Immutable record of one basket line holding product id, client id, count, price, author and date
 * text. The constructor sets every value once and only getters follow. Nothing is checked, so
 * nulls and any count or price pass through unchanged.
 */
package com.talvilia.hibernate.entitys;

public class Basket {
	private String id_product;
	private String id_client;
	private int count;
	private float price;
	private String author;
	private String addDate;

	public Basket(String id_product, String id_client, int count, float price, String author, String addDate) {
		this.id_product = id_product;
		this.id_client = id_client;
		this.count = count;
		this.price = price;
		this.author = author;
		this.addDate = addDate;
	}

	public String getId_product() {
		return id_product;
	}

	public String getId_client() {
		return id_client;
	}

	public int getCount() {
		return count;
	}

	public float getPrice() {
		return price;
	}

	public String getAuthor() {
		return author;
	}

	public String getAddDate() {
		return addDate;
	}
}
