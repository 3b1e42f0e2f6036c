/*
 * Request body for sendBroadcast: a message with target rank, program and country sets and a
 * program type.
 */
package com.melmeren.empowernetworking.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class Broadcast implements Serializable{

    public enum ProgramType {
        @JsonProperty("1")
        UNPAID,
        @JsonProperty("2")
        ACTIVE
    }

    /**
     * Starts with empty sets and UNPAID, so callers can add targets without null checks.
     */
    public Broadcast(){
        ranks = new HashSet<>();
        programs = new HashSet<>();
        countries = new HashSet<>();
        programType = ProgramType.UNPAID;
    }

    public String message;

    public Set<Integer> ranks;

    public Set<Integer> programs;

    @JsonProperty("program_type")
    public ProgramType programType;

    public Set<String> countries;

}
