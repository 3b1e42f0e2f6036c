/*
 * Base profile fields shared by LoginResult and ProfileResult, with the JSON key affiliate_id
 * mapped to affiliateId.
 */
package com.melmeren.empowernetworking.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProfileInfo extends Result {

    @JsonProperty("affiliate_id")
    public String affiliateId;

    public String firstname;
    public String lastname;
    public Integer rank;

}
