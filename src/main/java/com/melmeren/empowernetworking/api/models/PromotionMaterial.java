/*
 * Promotion material reply: loose materials and material groups.
 */
package com.melmeren.empowernetworking.api.models;

import java.util.List;

public class PromotionMaterial extends Result {

    public List<Material> material;

    public List<Group> group;
}
