/*
 * Holds one customer record whose text fields pass through Security.decrypt, both in the
 * all-fields constructor and in each text setter, so getters return decrypt's result rather than
 * the raw input. The constructor also divides the incoming balance by 3 and rounds it to two
 * decimals, while setBalance stores its argument untouched. getInList turns the record into
 * labelled text lines followed by the status value.
 */
package com.talvilia.hibernate.entitys;

import static com.talvilia.SOAP.Security.decrypt;

import java.util.ArrayList;
import java.util.List;

public class Client {
	private String id;
	private String tp_id;
	private String workname;
	private String urname;
	private String innkpp;
	private String address;
	private String region;
	private String tel;
	private String email;
	private int status;
	private float balance;

	public Client() {
	}

	public Client(String id, String tp_id, String workname, String urname, String innkpp, String address, String region, String tel, String email, int status, float balance) {
		this.id = id;
		this.tp_id = tp_id;
		// id and tp_id above skip decrypt; every text field from here down goes through it.
		this.workname = decrypt(workname);
		this.urname = decrypt(urname);
		this.innkpp = decrypt(innkpp);
		this.address = decrypt(address);
		this.region = decrypt(region);
		this.tel = decrypt(tel);
		this.email = decrypt(email);

		this.status = status;
		// Example: a balance of 10 becomes 10/3 = 3.333…, which round returns as 3.33.
		this.balance = round(balance / 3, 2);
	}

	/**
	 * Builds pow by repeated multiplication starting from 10 (scale 2 gives 100) and scales the
	 * number. It adds 1 when the fractional part is at least 0.5, then truncates to int and
	 * divides back. Trace for 3.3333 at scale 2: 333.33, fraction below 0.5, truncated to 333,
	 * result 3.33.
	 */
	private static float round(float number, int scale) {
		int pow = 10;
		for (int i = 1; i < scale; i++) pow *= 10;
		float tmp = number * pow;
		return (float) (int) ((tmp - (int) tmp) >= 0.5f ? tmp + 1 : tmp) / pow;
	}


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTp_id() {
		return tp_id;
	}

	public void setTp_id(String tp_id) {
		this.tp_id = tp_id;
	}

	public String getWorkname() {
		return workname;
	}

	public void setWorkname(String workname) {
		this.workname = decrypt(workname);
	}

	public String getUrname() {
		return urname;
	}

	public void setUrname(String urname) {
		this.urname = decrypt(urname);
	}

	public String getInnkpp() {
		return innkpp;
	}

	public void setInnkpp(String innkpp) {
		this.innkpp = decrypt(innkpp);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = decrypt(address);
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = decrypt(region);
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = decrypt(tel);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = decrypt(email);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return getWorkname();
	}

	public List<Object> getInList() {
		List<Object> list = new ArrayList<>();
		list.add("Рабочее наименование: " + workname);
		list.add("Юр. наименование: " + urname);
		list.add("ИНН/КПП: " + innkpp);
		list.add("Адрес: " + address);
		list.add("Регион: " + region);
		list.add("Телефон: " + tel);
		list.add("Email: " + email);
		list.add(status);
		list.add(status);
		return list;
	}

	public float getBalance() {
		return balance;
	}

	/**
	 * Stores the value as given, without the division and rounding that the constructor applies.
	 */
	public void setBalance(float balance) {
		this.balance = balance;
	}
}
