/*
 * Opens the dialer or an email composer for the support contact held in string resources when one
 * of two views is clicked. Both handlers build an implicit intent and catch
 * ActivityNotFoundException by printing its stack trace, so a device with no matching app shows
 * nothing to the user.
 */
package com.melmeren.empowernetworking.fragments.key_info;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.observers.ObserverSettings;
import com.melmeren.empowernetworking.fragments.BaseFragment;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_support)
@ObserverSettings(dataObservers = true)
@BaseFragment.Title(R.string.support)
public class SupportFragment extends BaseFragment {

    @Click(R.id.support_phone)
    protected void supportPhoneClick() {
        Intent i = new Intent(Intent.ACTION_DIAL);
        // The number is trimmed and then URI-encoded, so characters such as '+' or spaces survive
        // inside the tel: URI.
        String p = "tel:" + Uri.encode(getString(R.string.support_phone).trim());
        i.setData(Uri.parse(p));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.support_email)
    protected void supportEmailClick() {
        // ACTION_SENDTO with a mailto URI targets email apps. The subject joins the app name, the
        // word "Android" and the support label.
        final Intent theIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.support_email), null));
        theIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Android " + getString(R.string.support));
        try {
            startActivity(Intent.createChooser(theIntent, getString(R.string.email)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

}
