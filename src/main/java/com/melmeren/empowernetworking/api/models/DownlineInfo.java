/*
 * Member details returned by getDownline; the JSON key affiliate_id maps to id, and rank, country
 * and city sit beside the contact fields.
 */
package com.melmeren.empowernetworking.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DownlineInfo extends Result {

    @JsonProperty("affiliate_id")
    public String id;

    public String firstname;
    public String lastname;
    public String phone;
    public String skype;
    public String email;
    public String picture;

    public Integer rank;
    public String country;
    public String city;

}
