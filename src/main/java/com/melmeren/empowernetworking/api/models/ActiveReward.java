/*
 * Reward progress reply: reward id, required and acquired counts, plus an Unlock holding time
 * parts.
 */
package com.melmeren.empowernetworking.api.models;

public class ActiveReward extends Result {

    public Unlock unlock;
    public Integer id;
    public Integer require;
    public Integer acquired;

}
