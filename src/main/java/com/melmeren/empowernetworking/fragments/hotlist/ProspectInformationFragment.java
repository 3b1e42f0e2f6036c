/*
 * Shows one contact's details in the inherited contact-information layout, filling the name,
 * email, phone and, on one path, Skype views from a single API call once the views are bound. The
 * newMember argument picks the source: a downline record whose email, phone and Skype are single
 * strings, or a prospect record whose email and phone are lists joined into one line each. Nothing
 * is cached, so each start issues a fresh request keyed by userId.
 */
package com.melmeren.empowernetworking.fragments.hotlist;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.callbacks.SupportFragmentCallback;
import com.melmeren.empowernetworking.api.models.DownlineInfo;
import com.melmeren.empowernetworking.api.models.ProspectInfo;
import com.melmeren.empowernetworking.fragments.BaseFragment;
import com.melmeren.empowernetworking.fragments.ContactInformationFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment(R.layout.fragment_contact_information)
@BaseFragment.Title(R.string.prospect)
public class ProspectInformationFragment extends ContactInformationFragment {

    /**
     * Key sent unchanged to whichever of the two lookups runs.
     */
    @FragmentArg
    protected int userId;

    /**
     * Starts as false, so a fragment built without this argument takes the prospect lookup.
     */
    @FragmentArg
    protected Boolean newMember = false;

    @AfterViews
    public void start() {
        if (newMember) {
            connection.getApi().getDownline(userId, new SupportFragmentCallback<DownlineInfo>(this) {
                @Override
                public void onSafeSuccess(DownlineInfo result) {
                    firstNameView.setText(result.firstname);
                    lastNameView.setText(result.lastname);
                    // Optional fields are written only when present, so a missing value leaves the
                    // view as it was. First and last name are always written.
                    if (result.email != null) {
                        emailView.setText(result.email);
                    }
                    if (result.phone != null) {
                        phoneView.setText(result.phone);
                    }
                    if (result.skype != null) {
                        skypeView.setText(result.skype);
                    }
                }
            });
        } else {
            connection.getApi().getProspect(userId, new SupportFragmentCallback<ProspectInfo>(this) {
                @Override
                public void onSafeSuccess(ProspectInfo result) {
                    firstNameView.setText(result.firstname);
                    lastNameView.setText(result.lastname);

                    // Each list entry gets a trailing space, so two numbers "a" and "b" become "a
                    // b ". An absent list still sets the view, to an empty string, unlike the
                    // downline path, which leaves the view untouched.
                    String emails = "";
                    String phones = "";

                    if (result.email != null) {
                        for (String email : result.email) {
                            emails += email + " ";
                        }
                    }
                    if (result.phone != null) {

                        for (String phone : result.phone) {
                            phones += phone + " ";
                        }

                    }
                    phoneView.setText(phones);
                    emailView.setText(emails);
                }
            });
        }
    }
}
