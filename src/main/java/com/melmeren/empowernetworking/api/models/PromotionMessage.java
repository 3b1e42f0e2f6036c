/*
 * Promotion message with id, subject, text and video; addProspect also posts it back.
 */
package com.melmeren.empowernetworking.api.models;

public class PromotionMessage extends Result {

    public Integer id;
    public String subject;
    public String message;
    public String video;

}
