/*
 * Holds one order's fields, all Strings except the int id and the float sum, and renders them as a
 * display line in toString. The nine-argument constructor leaves id at 0 and oplata null; only the
 * setters assign them. NewOrder extends this class and changes only the label.
 */
package com.talvilia.hibernate.entitys;

public class Orders {
	private int id;
	private String client;
	private String datzakaza;
	private String tochka_id;
	private String sogl_id;
	private String status;

	private String oplata;
	private String comments;
	private float sum;
	private String guid;
	private String specification;

	/**
	 * The first parameter is named id_client but fills the client field. sum sits between sogl_id
	 * and tochka_id, so positional calls must follow this order rather than the field order.
	 */
	public Orders(String id_client, String datzakaza, String sogl_id, float sum, String tochka_id, String status,
				  String comments, String guid, String specification) {
		this.client = id_client;
		this.datzakaza = datzakaza;
		this.sogl_id = sogl_id;
		this.sum = sum;
		this.tochka_id = tochka_id;
		this.status = status;
		this.comments = comments;
		this.guid = guid;
		this.specification = specification;
	}

	public Orders(){}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getDatzakaza() {
		return datzakaza;
	}

	public void setDatzakaza(String datzakaza) {
		this.datzakaza = datzakaza;
	}

	public String getTochka_id() {
		return tochka_id;
	}

	public void setTochka_id(String tochka_id) {
		this.tochka_id = tochka_id;
	}

	public String getSogl_id() {
		return sogl_id;
	}

	public void setSogl_id(String sogl_id) {
		this.sogl_id = sogl_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOplata() {
		return oplata;
	}

	public void setOplata(String oplata) {
		this.oplata = oplata;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public float getSum() {
		return sum;
	}

	public void setSum(float sum) {
		this.sum = sum;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	@Override
	public String toString() {
		// Fallback label for any status other than "1", "2" or "3"; status must not be null,
		// because switching on a null String throws NullPointerException.
		String stat = "#Н\\Д";
		switch (status) {
			case "1":
				stat = "Предзаказ";
				break;
			case "2":
				stat = "К отправке";
				break;
			case "3":
				stat = "Отправлен";
				break;
		}
		// Example: id 5 with status "2" gives "№5   Дата: " followed by datzakaza, then "Статус: К
		// отправке" and the specification; a null specification appears as the text null.
		return "№" + String.valueOf(getId()) + "   Дата: " + datzakaza + "   Статус: " + stat + "  " + specification;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}
}
