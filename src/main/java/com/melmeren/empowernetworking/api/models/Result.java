/*
 * Base reply carrying the success flag, which is null when the server omits it.
 */
package com.melmeren.empowernetworking.api.models;

import java.io.Serializable;

public class Result implements Serializable{

    public Boolean success;

}
