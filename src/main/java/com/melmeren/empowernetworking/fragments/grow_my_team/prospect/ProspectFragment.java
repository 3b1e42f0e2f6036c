/*
 * Opening screen where the user chooses email or text-message prospecting. Each card opens
 * ProspectContactsFragment with the matching type. The text card is shown only when the telephony
 * service returns a line number.
 */
package com.melmeren.empowernetworking.fragments.grow_my_team.prospect;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.branoza.prospectus.R;
import com.melmeren.empowernetworking.fragments.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_prospect)
@BaseFragment.Title(R.string.prospect)
public class ProspectFragment extends BaseFragment {
    @FragmentArg
    protected boolean fromBonus = false;
    @ViewById(R.id.prospecting_text_card)
    protected View textMessageCard;

    @AfterViews
    protected void start() {
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number returns null when the device cannot report its number, which hides the
        // text option.
        String phoneNumber = telephonyManager.getLine1Number();
        if (phoneNumber == null) {
            textMessageCard.setVisibility(View.GONE);
        } else {
            textMessageCard.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.prospecting_email_card)
    protected void emailCardClick() {
        getMainActivity().openFragment(
                ProspectContactsFragment_.builder().type(ProspectContactsFragment.ProspectType.EMAIL).build(), true,
                false);
    }

    @Click(R.id.prospecting_text_card)
    protected void textCardClick() {
        getMainActivity().openFragment(
                ProspectContactsFragment_.builder().type(ProspectContactsFragment.ProspectType.TEXT).build(), true,
                false);
    }
}
