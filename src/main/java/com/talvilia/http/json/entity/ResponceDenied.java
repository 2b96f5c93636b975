/*
 * Holds the single reason string from a JSON reply; Jackson sets it through the annotated
 * constructor, and afterwards it is only read.
 */
package com.talvilia.http.json.entity;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

public class ResponceDenied {
    private String reason;

    @JsonCreator
    public ResponceDenied(@JsonProperty("reason") String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
