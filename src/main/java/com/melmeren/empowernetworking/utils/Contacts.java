/*
 * Builds the lists of device contacts that have an e-mail address or a phone number. Both public
 * methods run read with the data URI and value column of their kind. A first query gathers each
 * contact's values in display-name order. A second query reads given and family names from the
 * structured-name rows, and the two are joined by contact id.
 */
package com.melmeren.empowernetworking.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.melmeren.empowernetworking.api.models.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's contacts through ContactsContract. Each list holds only the contacts with at
 * least one value of its kind, sorted by display name.
 */
public class Contacts {

    public static List<Contact> getEmailContacts(Activity activity) {
        return read(activity, Email.CONTENT_URI, Email.ADDRESS, true);
    }

    public static List<Contact> getPhoneContacts(Activity activity) {
        return read(activity, Phone.CONTENT_URI, Phone.NUMBER, false);
    }

    /**
     * One data row per e-mail or number; rows of one contact are gathered into its list, each value
     * once. Given and family names come from the contact's structured-name rows.
     */
    protected static List<Contact> read(Activity activity, Uri uri, String valueColumn, boolean emails) {
        ContentResolver resolver = activity.getContentResolver();

        // A contact's first row fixes its place in this map, so the query's sort order carries
        // over and the result comes out by display name.
        Map<Long, String> displayNames = new LinkedHashMap<>();
        Map<Long, ArrayList<String>> values = new HashMap<>();
        Cursor cursor = resolver.query(uri, new String[]{ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME, valueColumn}, null, null, ContactsContract.Data.DISPLAY_NAME);
        // A null cursor leaves the maps empty, which gives an empty list at the end.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // Only a contact's first row sets its display name and starts its list. Later rows
                // only add values, and a repeated value, such as a number stored twice, is kept
                // once.
                if (!values.containsKey(id)) {
                    displayNames.put(id, cursor.getString(1));
                    values.put(id, new ArrayList<String>());
                }
                String value = cursor.getString(2);
                if (!values.get(id).contains(value)) {
                    values.get(id).add(value);
                }
            }
            cursor.close();
        }

        Map<Long, String[]> names = new HashMap<>();
        cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.CONTACT_ID,
                        StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME}, ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{StructuredName.CONTENT_ITEM_TYPE}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // A contact with several name rows keeps the last one read.
                names.put(cursor.getLong(0), new String[]{cursor.getString(1), cursor.getString(2)});
            }
            cursor.close();
        }

        List<Contact> contacts = new ArrayList<>();
        for (Map.Entry<Long, String> entry : displayNames.entrySet()) {
            long id = entry.getKey();
            // A contact without a name row gets null as both first and last name.
            String[] name = names.containsKey(id) ? names.get(id) : new String[2];
            // The gathered values go into phones or emails according to the flag, and the other
            // list stays null.
            contacts.add(new Contact(id, entry.getValue(), name[0], name[1], emails ? null : values.get(id),
                    emails ? values.get(id) : null));
        }
        return contacts;
    }

}
