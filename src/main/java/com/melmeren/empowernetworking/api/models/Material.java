/*
 * One promotion material item, with its group id, name and picture.
 */
package com.melmeren.empowernetworking.api.models;

import java.io.Serializable;

public class Material implements Serializable {

    public Integer id;
    public Integer group;
    public String name;
    public String picture;

}
