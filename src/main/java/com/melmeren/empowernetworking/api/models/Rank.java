/*
 * A rank listed in StartupInfo, with name, picture, a from/to range and a show flag.
 */
package com.melmeren.empowernetworking.api.models;

import java.io.Serializable;

public class Rank implements Serializable {

    public Integer id;
    public String name;
    public String picture;
    public Double from;
    public Double to;
    public Boolean show;

}
