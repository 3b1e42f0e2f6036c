package com.melmeren.empowernetworking.api.models;

import java.io.Serializable;

/**
 * Response of the access check. Only an explicit true blocks; null and false let the app go on.
 */
public class Block implements Serializable {

    public Boolean block;

    public Boolean getBlock() {
        return block;
    }

}
