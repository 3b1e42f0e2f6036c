// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.callbacks;

import android.support.v4.app.Fragment;

import com.github.belralin.judonetworking.exceptions.JudoException;

/**
 * Hands the result on to onSafeSuccess / onSafeError only while the fragment is added.
 */
public class SupportFragmentCallback<T> extends DefaultCallback<T> {

    protected final Fragment fragment;

    public SupportFragmentCallback(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T result) {
        if (fragment.isAdded()) {
            onSafeSuccess(result);
        }
    }

    @Override
    public void onError(JudoException e) {
        if (fragment.isAdded()) {
            onSafeError(e);
        }
    }

    public void onSafeSuccess(T result) {
    }

    public void onSafeError(JudoException e) {
    }
}
