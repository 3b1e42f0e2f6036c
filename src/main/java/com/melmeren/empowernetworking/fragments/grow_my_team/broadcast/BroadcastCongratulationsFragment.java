/*
 * Shows how many recipients a sent broadcast reached, taken from the count argument, and returns
 * to the dashboard either from the dismiss button or from back navigation.
 */
package com.melmeren.empowernetworking.fragments.grow_my_team.broadcast;

import android.widget.TextView;

import com.branoza.prospectus.R;
import com.melmeren.empowernetworking.fragments.BaseFragment;
import com.melmeren.empowernetworking.fragments.my_account.DashboardFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_broadcast_congratulations)
@BaseFragment.Title(R.string.broadcast)
public class BroadcastCongratulationsFragment extends BaseFragment {

    @ViewById(R.id.broadcast_count)
    protected TextView countView;

    @FragmentArg
    protected int count;

    @AfterViews
    protected void start() {
        // Concatenating with an empty string turns the int into text; passing the int straight to
        // setText would make it be read as a string resource id.
        countView.setText(count + "");
    }

    @Click(R.id.broadcast_dismiss)
    public void onDismiss() {
        getMainActivity().openFragment(DashboardFragment_.builder().build());
    }

    @Override
    public boolean onBack() {
        onDismiss();
        return true;
    }

}
