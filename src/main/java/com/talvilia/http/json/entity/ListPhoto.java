/*
 * Wraps an array of Photo that Jackson fills from a JSON listPhoto property through the annotated
 * constructor. The array is kept as passed.
 */
package com.talvilia.http.json.entity;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

public class ListPhoto {
    private Photo[] listPhoto;

    @JsonCreator
    public ListPhoto(@JsonProperty("listPhoto") Photo[] listPhoto) {
        this.listPhoto = listPhoto;
    }

    public Photo[] getListPhoto() {
        return listPhoto;
    }
}
