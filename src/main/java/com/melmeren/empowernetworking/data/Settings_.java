/*
 * Reads and writes the three Settings strings in a private preferences file. Each getter returns a
 * field bound to its key with an empty default, while edit() returns an editor whose fields hand
 * back that editor, so several values can be set in one chain.
 */
package com.melmeren.empowernetworking.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Settings_ extends SharedPreferencesHelper {

    public Settings_(Context context) {
        // The file name "Settings" comes from the interface name, and renaming either one means
        // previously stored values are no longer read.
        super(context.getSharedPreferences("Settings", Context.MODE_PRIVATE));
    }

    public SettingsEditor_ edit() {
        // Each call wraps the same SharedPreferences object in a new editor.
        return new SettingsEditor_(getSharedPreferences());
    }

    /**
     * These key strings must match those used in SettingsEditor_, or values written through the
     * editor are not read back here.
     */
    public StringPrefField login() {
        return stringField("login", "");
    }

    public StringPrefField debugPassword() {
        return stringField("debugPassword", "");
    }

    public StringPrefField apiKey() {
        return stringField("apiKey", "");
    }

    /**
     * The type parameter makes each editor field return this editor type, which allows chained
     * calls such as setting login and apiKey together.
     */
    public static final class SettingsEditor_ extends EditorHelper<SettingsEditor_> {

        SettingsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<SettingsEditor_> login() {
            return stringField("login");
        }

        public StringPrefEditorField<SettingsEditor_> debugPassword() {
            return stringField("debugPassword");
        }

        public StringPrefEditorField<SettingsEditor_> apiKey() {
            return stringField("apiKey");
        }
    }

}
