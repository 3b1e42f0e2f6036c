/*
 * Login reply: the profile fields plus the access_hash value and an optional error with message,
 * button text and url.
 */
package com.melmeren.empowernetworking.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LoginResult extends ProfileInfo {

    @JsonProperty("access_hash")
    public String accessHash;

    public Error error;

    public static class Error implements Serializable {

        public String message;
        public String button;
        public String url;

    }

}
