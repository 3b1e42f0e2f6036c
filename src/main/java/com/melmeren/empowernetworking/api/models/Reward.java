/*
 * One reward entry: required and acquired counts, a description, a status flag, and name,
 * background and unlocked strings.
 */
package com.melmeren.empowernetworking.api.models;

import java.io.Serializable;

public class Reward implements Serializable{

    public Integer id;
    public Integer require;
    public Integer acquired;
    public String description;
    public Boolean status;
    public String name;
    public String background;
    public String unlocked;

}
