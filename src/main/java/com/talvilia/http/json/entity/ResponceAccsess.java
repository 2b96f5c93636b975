/*
 * Holds a uid and a role read from JSON. Jackson fills both through the annotated constructor from
 * properties of the same names, and there are no setters.
 */
package com.talvilia.http.json.entity;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

public class ResponceAccsess {
    private String uid;
    private String role;

    @JsonCreator
    public ResponceAccsess(@JsonProperty("uid") String uid, @JsonProperty("role") String role) {
        this.uid = uid;
        this.role = role;
    }

    public String getUid() {
        return uid;
    }

    public String getRole() {
        return role;
    }
}
