/*
 * Final broadcast step: reads the message text, stores it on the Broadcast passed in from the
 * previous screen, and sends it through the API. A text watcher keeps the Send action enabled only
 * while the message is non-empty. When the reply succeeds, the congratulations screen opens with
 * the sent count reported by the server. The Send view is the relabelled action from the shared
 * next menu, so its state is set both when the menu is created and on each text change.
 */
package com.melmeren.empowernetworking.fragments.grow_my_team.broadcast;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.callbacks.SupportFragmentCallback;
import com.melmeren.empowernetworking.api.models.Broadcast;
import com.melmeren.empowernetworking.api.models.SentResult;
import com.melmeren.empowernetworking.fragments.BaseFragment;
import com.nineoldandroids.view.ViewHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_broadcast_message)
@BaseFragment.Title(R.string.broadcast)
public class BroadcastMessageFragment extends BaseFragment {

    @FragmentArg
    protected Broadcast broadcast;

    @ViewById(R.id.broadcast_message)
    protected EditText messageView;

    /**
     * Action view of the next menu item, assigned in onCreateOptionsMenu and also read by the text
     * watcher.
     */
    protected View nextView;

    @AfterViews
    protected void start() {
        messageView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ViewHelper.setAlpha(nextView, isNextEnabled() ? 1.0f : 0.6f);
                nextView.setEnabled(isNextEnabled());
            }
        });
    }

    protected void broadcastSendClick() {
        // The message is copied into the broadcast only at send time, so edits made before sending
        // do not touch the object.
        broadcast.message = messageView.getText().toString();
        connection.getApi().sendBroadcast(broadcast, new SupportFragmentCallback<SentResult>(this) {
            @Override
            public void onSafeSuccess(SentResult result) {
                // The sent total becomes the congratulations screen's count fragment argument.
                getMainActivity().openFragment(BroadcastCongratulationsFragment_.builder().count(result.sent.intValue()).build(), true, false);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.next_menu, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.next) {
                nextView = item.getActionView();
                if (nextView != null) {
                    nextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            broadcastSendClick();
                        }
                    });
                    ((TextView) nextView).setText(R.string.send);
                }
            }
        }
        // Send is dimmed and disabled until the text watcher sees a non-empty message.
        ViewHelper.setAlpha(nextView, isNextEnabled() ? 1.0f : 0.6f);
        nextView.setEnabled(isNextEnabled());
    }

    protected boolean isNextEnabled() {
        return messageView.getText().length() > 0;
    }

}
