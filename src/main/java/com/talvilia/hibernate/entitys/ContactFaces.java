/*
 * Immutable contact record for a client. client_id is kept as given, while post, fio, contact and
 * birthday pass through Security.decrypt in the constructor, so the getters return the decrypted
 * text. No getter exposes client_id.
 */
package com.talvilia.hibernate.entitys;

import static com.talvilia.SOAP.Security.decrypt;

public class ContactFaces {
	private String client_id;
	private String post;
	private String fio;
	private String contact;
	private String birthday;

	public ContactFaces(String client_id, String post, String fio, String contact, String birthday) {
		this.client_id = client_id;
		this.post = decrypt(post);
		this.fio = decrypt(fio);
		this.contact = decrypt(contact);
		this.birthday = decrypt(birthday);
	}

	public String getPost() {
		return post;
	}

	public String getFio() {
		return fio;
	}

	public String getContact() {
		return contact;
	}

	public String getBirthday() {
		return birthday;
	}
}
