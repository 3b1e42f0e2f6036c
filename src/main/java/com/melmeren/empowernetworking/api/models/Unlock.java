/*
 * Time parts; the constructor sets only seconds to 0, leaving the other fields null until set.
 */
package com.melmeren.empowernetworking.api.models;

import java.io.Serializable;

public class Unlock implements Serializable{

    public Integer seconds;
    public Integer minutes;
    public Integer hours;
    public Integer days;

    public Unlock(){
        seconds = 0;
    }

}
