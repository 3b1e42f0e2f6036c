/*
 * Shows a sponsor's contact details and turns taps on the email, phone and chat-handle texts into
 * intents. The intents open a mail chooser, the dialer, or a chat client, and the user is sent to
 * that client's store page if it is missing. Each handler does nothing while its field is empty.
 * The views are bound by id, and this class does not set their text itself.
 */
package com.melmeren.empowernetworking.fragments;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoza.prospectus.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class ContactInformationFragment extends BaseFragment {

    @ViewById(R.id.sponsor_information_first_name)
    protected TextView firstNameView;
    @ViewById(R.id.sponsor_information_last_name)
    protected TextView lastNameView;
    @ViewById(R.id.sponsor_information_image)
    protected ImageView imageView;
    @ViewById(R.id.sponsor_place_text)
    protected TextView placeView;
    @ViewById(R.id.sponsor_phone_text)
    protected TextView phoneView;
    @ViewById(R.id.sponsor_email_text)
    protected TextView emailView;
    @ViewById(R.id.sponsor_empower_name_text)
    protected TextView empowerNameView;
    @ViewById(R.id.sponsor_skype_text)
    protected TextView skypeView;

    @Click(R.id.sponsor_email_text)
    protected void emailClick() {
        if (emailView.getText() != null && !emailView.getText().equals("")) {

            // fromParts makes the address the recipient of a mailto URI, and the chooser lets the
            // user pick which mail app opens it.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", emailView.getText().toString(), null));
            try {
                startActivity(Intent.createChooser(emailIntent, getString(R.string.email)));
            } catch (ActivityNotFoundException e) {
                // If no app can handle the intent, the error is only printed and the tap has no
                // visible effect.
                e.printStackTrace();
            }
        }
    }

    @Click(R.id.sponsor_phone_text)
    protected void phoneClick() {
        if (phoneView.getText() != null && !phoneView.getText().equals("")) {
            // ACTION_DIAL only fills the number into the dialer and does not place the call, so no
            // call permission is needed.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + Uri.encode(phoneView.getText().toString()).trim()));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(callIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    @Click(R.id.sponsor_skype_text)
    protected void skypeClick() {
        if (skypeView.getText() != null && !skypeView.getText().equals("")) {
            // Installation is checked first because the intent below names a fixed package and
            // activity, which cannot start if that package is absent.
            boolean installed = isSkypeClientInstalled(getActivity());
            if (!installed) {
                goToMarket(getActivity());
            } else {
                Uri skypeUri = Uri.parse("skype:" + skypeView.getText().toString());
                final Intent myIntent = new Intent(Intent.ACTION_VIEW, skypeUri);
                // An explicit component means only that one client can receive the chat URI; no
                // other app is offered.
                myIntent.setComponent(new ComponentName("com.skype.raider", "com.skype.raider.Main"));
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivity().startActivity(myIntent);
            }
        }
    }

    public boolean isSkypeClientInstalled(Context myContext) {
        PackageManager myPackageMgr = myContext.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // the catch turns that into false.
            myPackageMgr.getPackageInfo("com.skype.raider", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return (false);
        }
        return (true);
    }

    public void goToMarket(Context myContext) {
        Uri marketUri = Uri.parse("market://details?id=com.skype.raider");
        Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // NEW_TASK lets this start from any Context, not only from an activity; the market URI
        // opens the store's details page for the client package.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(myIntent);
    }

}
