/*
 * Prospect record, returned by getProspect and posted in a list by addProspect. It can also be
 * built from a Contact, turning the contact's names, phones and emails into fields and picking the
 * address to send to.
 */
package com.melmeren.empowernetworking.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ProspectInfo extends Result {

    public String firstname;
    public String lastname;
    public List<String> phone;
    public List<String> email;
    @JsonProperty("email_send")
    public String emailSend;
    public String id;

    /**
     * No-argument constructor that JSON deserialization needs to create the object.
     */
    public ProspectInfo() {

    }

    /**
     * The id is the contact's hash code as a string; the first name falls back to the display name
     * when it is null or empty, and the last name falls back to an empty string.
     */
    public ProspectInfo(Contact contact, boolean isEmails) {
        id = contact.hashCode() + "";
        if (contact.getFirstName() != null && !contact.getFirstName().equals("")) {
            this.firstname = contact.getFirstName();
        } else {
            this.firstname = contact.getDisplayName();
        }
        if (contact.getLastName() != null) {
            this.lastname = contact.getLastName();
        } else {
            this.lastname = "";
        }
        // Phones and emails are copied into new lists, and stay null when the contact returns
        // null.
        if (contact.getPhones() != null) {
            phone = new ArrayList<>(contact.getPhones());
        }
        if (contact.getEmails() != null) {
            email = new ArrayList<>(contact.getEmails());
        }
        // With isEmails, the selected contact wins; otherwise the first email is used, so
        // getEmails must then be non-null and non-empty.
        if (isEmails) {
            if (contact.getSelectedContact() != null) {
                emailSend = contact.getSelectedContact();
            } else {
                emailSend = contact.getEmails().get(0);
            }
        }

    }

}
