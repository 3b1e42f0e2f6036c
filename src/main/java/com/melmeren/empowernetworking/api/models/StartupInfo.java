/*
 * Startup lookup data: language and country string maps, the rank list that RankInfo searches, and
 * the program list.
 */
package com.melmeren.empowernetworking.api.models;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class StartupInfo implements Serializable{

    public Map<String,String> languages;
    public Map<String,String> countries;
    public List<Rank> ranks;
    public List<Program> programs;

}
