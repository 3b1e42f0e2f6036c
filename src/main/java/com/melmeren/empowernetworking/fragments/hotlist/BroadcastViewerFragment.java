/*
 * Shows a broadcast's sender name and message, both taken from the hot list item argument. It also
 * requests the sender's downline from the server. The button that opens the sender's prospect
 * information works only after that request has succeeded.
 */
package com.melmeren.empowernetworking.fragments.hotlist;

import android.widget.TextView;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.callbacks.SupportFragmentCallback;
import com.melmeren.empowernetworking.api.models.DownlineInfo;
import com.melmeren.empowernetworking.api.models.HotListItem;
import com.melmeren.empowernetworking.connection.Connection;
import com.melmeren.empowernetworking.fragments.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment to view broadcast
 */
@EFragment(R.layout.fragment_broadcast_viewer)
@BaseFragment.Title(R.string.broadcast)
public class BroadcastViewerFragment extends BaseFragment {

    /**
     * Sender user name
     */
    @ViewById(R.id.broadcast_viewer_userName)
    protected TextView userNameView;

    /**
     * Broadcast message
     */
    @ViewById(R.id.broadcast_viewer_message)
    protected TextView messageView;

    /**
     * Item for broadcast message
     */
    @FragmentArg
    protected HotListItem hotListItem;

    /**
     * Stays false until the downline request succeeds, so taps that come earlier or after a failed
     * request do nothing.
     */
    private boolean clickEnabled = false;

    @Bean
    protected Connection connection;

    @AfterViews
    protected void start() {
        // The result is not used; a successful response is only the signal that opening the user
        // is allowed.
        connection.getApi().getDownline(hotListItem.userId, new SupportFragmentCallback<DownlineInfo>(this) {
            @Override
            public void onSafeSuccess(DownlineInfo result) {
                clickEnabled = true;
            }
        });
        // The text is shown at once from the argument and does not wait for the network call.
        messageView.setText(hotListItem.description);
        userNameView.setText(hotListItem.name);
    }

    /**
     * Show user information
     */
    @Click(R.id.broadcast_viewer_open_prospect_button)
    void openUser() {
        if (clickEnabled) {
            // Opens the sender as a new member; the last two flags are passed on to the activity
            // unchanged.
            getMainActivity().openFragment(ProspectInformationFragment_.builder().userId(hotListItem.userId)
                    .newMember(true).build(), true, true);
        }
    }

}
