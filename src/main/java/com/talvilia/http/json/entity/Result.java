/*
 * A mutable holder for a result record: six text fields and a nullable Integer named canceled.
 * Each field has a plain getter and setter with no checks, and every field reads as null until it
 * is set.
 */
package com.talvilia.http.json.entity;

public class Result {
    private String id;
    private String idlist;
    private String idmiss;
    private String mission;
    private String result;
    private String status;
    /**
     * Integer rather than int, so an unset value reads as null, and unboxing it into an int throws
     * a NullPointerException.
     */
    private Integer canceled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getCanceled() {
        return canceled;
    }

    public void setCanceled(Integer canceled) {
        this.canceled = canceled;
    }
}
