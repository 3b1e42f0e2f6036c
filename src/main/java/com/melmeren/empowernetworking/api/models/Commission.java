/*
 * Commission reply holding four Float amounts, each null when the field is absent.
 */
package com.melmeren.empowernetworking.api.models;

import java.io.Serializable;

public class Commission implements Serializable{

    public Float earned;
    public Float pending;
    public Float holdback;
    public Float legacy;

}
