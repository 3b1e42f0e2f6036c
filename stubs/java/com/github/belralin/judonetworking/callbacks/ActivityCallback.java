// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.callbacks;

import android.app.Activity;

import com.github.belralin.judonetworking.exceptions.JudoException;

/**
 * Hands the result on to onSafeSuccess / onSafeError only while the activity isn't finishing.
 */
public class ActivityCallback<T> extends DefaultCallback<T> {

    protected final Activity activity;

    public ActivityCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(T result) {
        if (!activity.isFinishing()) {
            onSafeSuccess(result);
        }
    }

    @Override
    public void onError(JudoException e) {
        if (!activity.isFinishing()) {
            onSafeError(e);
        }
    }

    public void onSafeSuccess(T result) {
    }

    public void onSafeError(JudoException e) {
    }
}
