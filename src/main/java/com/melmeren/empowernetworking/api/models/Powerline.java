/*
 * Member details returned by getPowerline; same shape as DownlineInfo, except that affiliate_id
 * maps to affiliateId.
 */
package com.melmeren.empowernetworking.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Powerline extends Result {

    @JsonProperty("affiliate_id")
    public String affiliateId;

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
