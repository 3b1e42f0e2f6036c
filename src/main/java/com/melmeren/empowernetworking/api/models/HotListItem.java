/*
 * One hot list entry: id, read flag, item kind, the user id read from user_id, and display text
 * and date strings.
 */
package com.melmeren.empowernetworking.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class HotListItem implements Serializable {

    public Integer id;

    public Boolean read;

    public HotListType type;

    @JsonProperty("user_id")
    public Integer userId;

    public String name;

    public String picture;

    public String title;

    public String description;

    public String date;

}
