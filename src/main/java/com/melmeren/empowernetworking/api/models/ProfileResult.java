/*
 * getProfile reply: the ProfileInfo fields plus a picture string.
 */
package com.melmeren.empowernetworking.api.models;

public class ProfileResult extends ProfileInfo {

    public String picture;

}
