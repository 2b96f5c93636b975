/*
 * Holds an array of header strings; the getter and setter pass the same array reference.
 */
package com.talvilia.xml.entity;

public class SpreadConf {
    private String[] header;

    public String[] getHeader() {
        return header;
    }

    public void setHeader(String[] header) {
        this.header = header;
    }
}
