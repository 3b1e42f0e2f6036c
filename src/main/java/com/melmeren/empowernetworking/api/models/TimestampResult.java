/*
 * Maps a JSON object with capitalised keys, Result holding Timestamp, into a nested Long.
 */
package com.melmeren.empowernetworking.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TimestampResult implements Serializable {

    public static class Timestamp{

        @JsonProperty("Timestamp")
        public Long timestamp;

    }

    @JsonProperty("Result")
    public Timestamp result;

}
