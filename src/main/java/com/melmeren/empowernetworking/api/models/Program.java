/*
 * A program entry listed in StartupInfo: id, name and type string.
 */
package com.melmeren.empowernetworking.api.models;

import java.io.Serializable;

public class Program implements Serializable{

    public Integer id;
    public String name;
    public String type;

}
