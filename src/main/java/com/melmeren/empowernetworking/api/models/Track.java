/*
 * Reply of addProspect and body of markProspected: a list of track strings.
 */
package com.melmeren.empowernetworking.api.models;

import java.util.List;

public class Track extends Result {

    public List<String> track;

}
