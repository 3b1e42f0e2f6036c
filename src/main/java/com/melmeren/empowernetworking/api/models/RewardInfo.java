/*
 * Duration split into days, hours and minutes.
 */
package com.melmeren.empowernetworking.api.models;

import java.io.Serializable;

public class RewardInfo implements Serializable{

    public Integer days;
    public Integer hours;
    public Integer minutes;

}
