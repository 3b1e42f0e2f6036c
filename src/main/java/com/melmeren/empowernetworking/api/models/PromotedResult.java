/*
 * massGetProspected reply mapping string keys to Integer arrays; it starts as an empty HashMap.
 */
package com.melmeren.empowernetworking.api.models;

import java.util.HashMap;
import java.util.Map;

public class PromotedResult extends Result{

    public Map<String,Integer[]> promoted;

    public PromotedResult(){
        promoted = new HashMap<>();
    }

}
