/*
 * Shows the closing screen of the prospecting flow, with the number of contacts handed in as an
 * argument and a fixed email-friends message. Both the next button and the back key replace it
 * with a fresh ProspectFragment, so the flow restarts from its first screen.
 */
package com.melmeren.empowernetworking.fragments.grow_my_team.prospect;

import android.widget.ImageView;
import android.widget.TextView;

import com.branoza.prospectus.R;
import com.melmeren.empowernetworking.connection.Connection;
import com.melmeren.empowernetworking.data.DataContainer;
import com.melmeren.empowernetworking.fragments.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_prospect_congrats)
@BaseFragment.Title(R.string.prospect)
public class ProspectCongratsFragment extends BaseFragment {

    @FragmentArg
    protected ProspectContactsFragment.ProspectType type;
    @ViewById(R.id.prospect_number)
    protected TextView prospectNumber;
    @ViewById(R.id.prospect_number_text)
    protected TextView prospectText;

    @ViewById(R.id.prospect_congrats_image)
    protected ImageView prospectLogo;
    @FragmentArg
    protected Integer contactsNumber;
    @Bean
    Connection connection;
    @Bean
    DataContainer data;

    @AfterViews
    protected void start() {
        // Image level 1 picks which drawable a level-list in this image's resource displays.
        prospectLogo.setImageLevel(1);
        // Concatenating with "" turns the Integer into text, so 3 shows as "3"; a missing argument
        // would show as "null" rather than throw.
        prospectNumber.setText("" + contactsNumber);
        prospectText.setText(getString(R.string.email_friends));
    }

    @Click(R.id.next)
    protected void tapToDismiss() {
        getMainActivity().openFragment(ProspectFragment_.builder().build());
    }

    @Override
    public boolean onBack() {
        // Back is sent to the same navigation as the next button, and true reports the key as
        // handled by this fragment.
        tapToDismiss();
        return true;
    }
}
