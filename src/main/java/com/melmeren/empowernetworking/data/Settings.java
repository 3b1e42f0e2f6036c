/*
 * Declares three stored strings, login, debug password and API key, each reading as the empty
 * string when nothing has been saved yet.
 */
package com.melmeren.empowernetworking.data;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface Settings {

    @DefaultString("")
    String login();

    @DefaultString("")
    String debugPassword();

    @DefaultString("")
    String apiKey();

}
