package com.melmeren.empowernetworking.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A device contact as Contacts reads it. Identity is the device's contact id, so hashCode (sent to
 * the backend as the prospect id) stays the same across app starts and when an address is picked.
 */
public class Contact implements Serializable {

    protected long id;
    protected String displayName;
    protected String firstName;
    protected String lastName;
    /**
     * Only the kind that was read is filled; the other list stays null.
     */
    protected ArrayList<String> phones;
    protected ArrayList<String> emails;
    /**
     * The address or number picked when the contact has more than one.
     */
    protected String selectedContact;

    public Contact(long id, String displayName, String firstName, String lastName, ArrayList<String> phones,
                   ArrayList<String> emails) {
        this.id = id;
        this.displayName = displayName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phones = phones;
        this.emails = emails;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public List<String> getPhones() {
        return phones;
    }

    public List<String> getEmails() {
        return emails;
    }

    public String getSelectedContact() {
        return selectedContact;
    }

    public void setSelectedContact(String selectedContact) {
        this.selectedContact = selectedContact;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Contact && ((Contact) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

}
