/*
 * sendBroadcast reply whose sent field holds the number sent.
 */
package com.melmeren.empowernetworking.api.models;

public class SentResult extends Result {

    public Integer sent;

}
