/*
 * Mutable record linking a product id to a photo string; its int id has a setter but no getter.
 */
package com.talvilia.hibernate.entitys;

public class PhotoProduct {
	private int id;
	private String id_product;
	private String photo;

	public void setId(int id) {
		this.id = id;
	}

	public String getId_product() {
		return id_product;
	}

	public void setId_product(String id_product) {
		this.id_product = id_product;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
