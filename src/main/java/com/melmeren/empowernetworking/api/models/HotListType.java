/*
 * Hot list item kinds, read from and written as the JSON codes "1" to "4".
 */
package com.melmeren.empowernetworking.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum HotListType {

    @JsonProperty("1")
    NEWS,

    @JsonProperty("2")
    BROADCAST,

    @JsonProperty("3")
    MEMBERS,

    @JsonProperty("4")
    PROSPECTING;

    /**
     * Returns ordinal plus one, so MEMBERS gives 3; this matches its JSON code only while the
     * constants keep this order.
     */
    public int getValue() {
        return this.ordinal() + 1;
    }

}
