/*
 * Document record for a client. The five-argument constructor decrypts oprt and date and stores a
 * third of sum rounded to two decimals, while setSum divides only when div is true. delay stays
 * null until setDelay is called.
 */
package com.talvilia.hibernate.entitys;

import static com.talvilia.SOAP.Security.decrypt;

public class Documents {
	private int id;
	private String cid;
	private String oprt;
	private Float sum;
	private String date;
	private Float delay;

	public Documents() {
	}

	public Documents(int id, String cid, String oprt, float sum, String date) {
		this.id = id;
		this.cid = cid;
		this.oprt = decrypt(oprt);
		this.sum = round(sum / 3, 2);
		this.date = decrypt(date);
	}

	/**
	 * Multiplies by 10^scale (any scale below 2 gives 10), adds 1 when the fraction is at least
	 * 0.5, truncates, then divides back. Example: 7.125 with scale 2 becomes 712.5, then 713.5,
	 * then 713, then 7.13. For negative numbers the fraction is negative, so the value is
	 * truncated toward zero.
	 */
	private static float round(float number, int scale) {
		int pow = 10;
		for (int i = 1; i < scale; i++) pow *= 10;
		float tmp = number * pow;
		return (float) (int) ((tmp - (int) tmp) >= 0.5f ? tmp + 1 : tmp) / pow;
	}

	public String getCid() {
		return cid;
	}

	public String getOprt() {
		return oprt;
	}

	public void setOprt(String oprt) {
		this.oprt = oprt;
	}

	public Float getSum() {
		return sum;
	}

	public void setSum(float sum, boolean div) {
		this.sum = div ? round(sum / 3, 2) : sum;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Float getDelay() {
		return delay;
	}

	public void setDelay(float delay) {
		this.delay = delay;
	}
}
