/*
 * Holds one delivery point for a client. name, adress, grafic and contactface_id pass through
 * Security.decrypt in the constructor and in each matching setter, while id and id_client are
 * stored as given. toString joins the name and the address with " : ", so name A and address B
 * give "A : B".
 */
package com.talvilia.hibernate.entitys;

import static com.talvilia.SOAP.Security.decrypt;

public class Pointdelivery {
	private int id;
	private String id_client;
	private String name;
	private String adress;
	private String grafic;
	private String contactface_id;

	public Pointdelivery(int id, String id_client, String name, String adress, String grafic, String contactface_id) {
		this.id = id;
		this.id_client = id_client;
		this.name = decrypt(name);
		this.adress = decrypt(adress);
		this.grafic = decrypt(grafic);
		// Unlike id_client, contactface_id also goes through decrypt, so its getter returns
		// decrypt's output.
		this.contactface_id = decrypt(contactface_id);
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = decrypt(name);
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = decrypt(adress);
	}

	public String getGrafic() {
		return grafic;
	}

	public void setGrafic(String grafic) {
		this.grafic = decrypt(grafic);
	}

	public String getContactface_id() {
		return contactface_id;
	}

	public void setContactface_id(String contactface_id) {
		this.contactface_id = decrypt(contactface_id);
	}

	@Override
	public String toString() {
		return getName()+" : "+ getAdress() ;
	}
}
