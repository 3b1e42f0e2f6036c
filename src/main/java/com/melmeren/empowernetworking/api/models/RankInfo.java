/*
 * Current and next rank ids plus sales, resolved to Rank objects by searching StartupInfo.ranks.
 */
package com.melmeren.empowernetworking.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RankInfo implements Serializable{

    public Integer rank;

    @JsonProperty("next_rank")
    public Integer nextRank;

    public Float sales;

    /**
     * Returns the first rank whose id equals rank, or a new empty Rank if none match, so it never
     * returns null; every listed rank needs a non-null id.
     */
    public Rank getCurrentRank(StartupInfo startupInfo){
        for(Rank rank : startupInfo.ranks){
            if(rank.id.equals(this.rank)){
                return rank;
            }
        }
        return new Rank();
    }

    /**
     * Same lookup as getCurrentRank, matched on nextRank instead.
     */
    public Rank getNextRank(StartupInfo startupInfo){
        for(Rank rank : startupInfo.ranks){
            if(rank.id.equals(this.nextRank)){
                return rank;
            }
        }
        return new Rank();
    }

}
