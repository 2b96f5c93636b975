/*
 * Holds one mission entry with identifiers, mission text and a result, plus canceled and status
 * values. Their setters take Integer and replace null with 0.
 */
package com.talvilia.hibernate.entitys;

public class Mission {
	private int id;
	private String idlist;
	private String idmiss;
	private Integer canceled;
	private String mission;
	private String result;
	private int status;
	private String cid;

	public String getMission() {
		return mission;
	}

	public void setMission(String mission) {
		this.mission = mission;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Integer getCanceled() {
		return canceled;
	}

	/**
	 * Because null is replaced with 0, getCanceled returns null only if setCanceled was never
	 * called.
	 */
	public void setCanceled(Integer canceled) {
		if (canceled != null)
			this.canceled = canceled;
		else this.canceled = 0;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIdlist() {
		return idlist;
	}

	public void setIdlist(String idlist) {
		this.idlist = idlist;
	}

	public String getIdmiss() {
		return idmiss;
	}

	public void setIdmiss(String idmiss) {
		this.idmiss = idmiss;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Takes an Integer while the field is an int; null is mapped to 0 rather than unboxed, which
	 * would throw NullPointerException.
	 */
	public void setStatus(Integer status) {
		if (status != null)
			this.status = status;
		else this.status = 0;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}
}
