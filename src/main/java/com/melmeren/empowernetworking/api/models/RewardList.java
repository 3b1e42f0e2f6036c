/*
 * getRewards reply holding the reward list.
 */
package com.melmeren.empowernetworking.api.models;

import java.io.Serializable;
import java.util.List;

public class RewardList implements Serializable {

    public List<Reward> reward;

    /**
     * Linear search that returns the reward whose id equals the given int, or null if none does;
     * the reward list must be non-null.
     */
    public Reward getReward(int id){
        for(Reward reward : this.reward){
            if(reward.id.equals(id)){
                return reward;
            }
        }
        return null;
    }

}
