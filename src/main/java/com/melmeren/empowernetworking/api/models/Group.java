/*
 * A named group of promotion materials; the constructor starts materials as an empty list instead
 * of null.
 */
package com.melmeren.empowernetworking.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Group implements Serializable {

    public List<Material> materials;

    public Integer id;
    public String name;
    public String picture;

    public Group() {
        materials = new ArrayList<>();
    }

}
