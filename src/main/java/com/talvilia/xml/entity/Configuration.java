/*
 * Bean holding an id, three flags, a row limit and three strings. ReaderXML builds it from
 * conf/configuration.xml. WriterXML.writeConfiguration copies every field except id into the
 * configuration table.
 */
package com.talvilia.xml.entity;

public class Configuration {
    private int id;
    private boolean osk;
    private boolean coverGroups;
    /**
     * Written into the SQL as a bare number, so the value is used exactly as stored.
     */
    private int limitRow;
    /**
     * Like database and author, a null here is written to the table as an empty string.
     */
    private String lastUser;
    private String database;
    private String author;
    private boolean allAuthorClear;

    /**
     * ReaderXML uses this to build the default file, which leaves the flags false, limitRow 0 and
     * the strings null.
     */
    public Configuration() {
    }

    /**
     * Sets all eight fields in parameter order, with no checks on the values.
     */
    public Configuration(int id, boolean osk, boolean coverGroups, int limitRow, String lastUser, String database, String author, boolean allAuthorClear) {
        this.id = id;
        this.osk = osk;
        this.coverGroups = coverGroups;
        this.limitRow = limitRow;
        this.lastUser = lastUser;
        this.database = database;
        this.author = author;
        this.allAuthorClear = allAuthorClear;
    }

    public boolean isOsk() {
        return osk;
    }

    public void setOsk(boolean osk) {
        this.osk = osk;
    }

    public String getLastUser() {
        return lastUser;
    }

    public void setLastUser(String lastUser) {
        this.lastUser = lastUser;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public int getLimitRow() {
        return limitRow;
    }

    public void setLimitRow(int limitRow) {
        this.limitRow = limitRow;
    }

    public boolean isCoverGroups() {
        return coverGroups;
    }

    public void setCoverGroups(boolean coverGroups) {
        this.coverGroups = coverGroups;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isAllAuthorClear() {
        return allAuthorClear;
    }

    public void setAllAuthorClear(boolean allAuthorClear) {
        this.allAuthorClear = allAuthorClear;
    }
}
