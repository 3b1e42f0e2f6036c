package com.melmeren.empowernetworking.fragments.my_account;

import com.branoza.prospectus.R;
import com.melmeren.empowernetworking.api.models.Powerline;
import com.melmeren.empowernetworking.fragments.BaseFragment;
import com.melmeren.empowernetworking.fragments.ContactInformationFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * The sponsor's contact card under My profile, filled from the powerline that MyProfileFragment
 * fetched. The e-mail, phone and Skype actions are ContactInformationFragment's.
 */
@EFragment(R.layout.fragment_contact_information)
@BaseFragment.Title(R.string.sponsor_information)
public class SponsorInformationFragment extends ContactInformationFragment {

    @FragmentArg
    protected Powerline powerline;

    @AfterViews
    protected void start() {
        firstNameView.setText(powerline.firstname);
        lastNameView.setText(powerline.lastname);
        ImageLoader.getInstance().displayImage(powerline.picture, imageView, connection.getProfileThumbDisplayOptions());
        // "City, Country", or whichever of the two is known.
        String place = powerline.city != null ? powerline.city : "";
        if (powerline.country != null) {
            place += (place.equals("") ? "" : ", ") + powerline.country;
        }
        placeView.setText(place);
        phoneView.setText(powerline.phone);
        emailView.setText(powerline.email);
        empowerNameView.setText(powerline.affiliateId);
        skypeView.setText(powerline.skype);
    }

}
