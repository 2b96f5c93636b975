/*
 * Collects report results, comments and one Fuel record with a state flag, bound from the JSON
 * keys State, Results, Comments and Fuel or built up through the add methods and setFuel.
 */
package com.talvilia.http.json.entity;

import com.talvilia.hibernate.entitys.Comments;
import com.talvilia.hibernate.entitys.Fuel;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

public class Reports {
    private boolean state;
    /**
     * The lists start empty so the add methods work after the no-arg constructor; the creator and
     * the setters replace them.
     */
    private List<Result> results = new ArrayList<>();
    private List<Comments> comments = new ArrayList<>();
    private Fuel fuel;
    public Reports(){ }

    /**
     * Stores fuel directly and skips setFuel, so a Fuel read from JSON keeps its type exactly as
     * sent.
     */
    @JsonCreator
    public Reports(@JsonProperty("State") boolean state, @JsonProperty("Results") List<Result> results, @JsonProperty("Comments") List<Comments> comments, @JsonProperty("Fuel") Fuel fuel) {
        this.state = state;
        this.results = results;
        this.comments = comments;
        this.fuel = fuel;
    }

    public void addResult(Result result){
        results.add(result);
    }
    public void addComment(Comments comment){
        comments.add(comment);
    }

    public List<Result> getResults() {
        return results;
    }

    public void setResults(List<Result> results) {
        this.results = results;
    }

    public List<Comments> getComments() {
        return comments;
    }

    public void setComments(List<Comments> comments) {
        this.comments = comments;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public Fuel getFuel() {
        return fuel;
    }

    /**
     * Changes the caller's Fuel in place before storing it; fuel and its type must be non-null,
     * because the switch reads getType() first.
     */
    public void setFuel(Fuel fuel) {
        // Local fuel names are replaced by the type codes sent to the server
        switch (fuel.getType()){
            case "АИ92": fuel.setType("FUEL92"); break;
            case "АИ95": fuel.setType("FUEL95"); break;
            case "Газ": fuel.setType("FUELGAS"); break;
            // Both ДТ entries give FUELDEISEL; a type not listed is stored unchanged.
            case "ДТ": fuel.setType("FUELDEISEL"); break;
            case "ДТ (зим)": fuel.setType("FUELDEISEL"); break;
        }

        this.fuel = fuel;
    }
}
