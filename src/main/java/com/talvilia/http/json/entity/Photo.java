/*
 * Describes one photo file by a numeric id, file name, hash text and an int size, with plain
 * accessors. ListPhoto carries an array of these.
 */
package com.talvilia.http.json.entity;

public class Photo {
    private int id;
    private String fileName;
    /**
     * Stored as given; nothing here computes or compares the hash.
     */
    private String fileHash;
    private int fileSize;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
