/*
 * Builds and sends an invitation email for one material to the contacts passed in. start requests
 * the promotion message for the material and language, fills the editable subject and body, and
 * keeps the message id, video URL and first link. While the user edits, the before-change and
 * text-change hooks work as a pair to put back any edit that damages that link. Send copies the
 * edited text into the stored message, calls addProspect for all contacts and, on success, opens
 * ProspectCongratsFragment with the contact count. The preview menu item opens the video URL in a
 * web view.
 */
package com.melmeren.empowernetworking.fragments.grow_my_team.prospect;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.callbacks.SupportFragmentCallback;
import com.melmeren.empowernetworking.api.models.Contact;
import com.melmeren.empowernetworking.api.models.Material;
import com.melmeren.empowernetworking.api.models.PromotionMessage;
import com.melmeren.empowernetworking.api.models.ProspectInfo;
import com.melmeren.empowernetworking.api.models.Track;
import com.melmeren.empowernetworking.connection.Connection;
import com.melmeren.empowernetworking.fragments.BaseFragment;
import com.melmeren.empowernetworking.fragments.WebViewFragment_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.BeforeTextChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_prospect_email_prepare)
@BaseFragment.Title(R.string.prospect)
@OptionsMenu(R.menu.prospect_prepare)
public class ProspectEmailPrepareFragment extends BaseFragment {

    @ViewById(R.id.prospect_send_email_top_title)
    protected TextView title;
    @ViewById(R.id.prospect_email_subject)
    protected EditText subject;
    @ViewById(R.id.prospect_email_body)
    protected EditText body;
    @ViewById(R.id.prospect_email_send_button)
    protected View sendButton;
    @FragmentArg
    protected Material material;
    @FragmentArg
    protected String languageCode;
    @FragmentArg
    protected ArrayList<Contact> contacts;
    @Bean
    Connection connection;
    /**
     * Null until the promotion message arrives, and sending does nothing while it is null.
     */
    private PromotionMessage message;
    private String video;
    /**
     * First link in the loaded message, or null when the message has none, in which case body
     * edits are never reverted.
     */
    private String link;
    /**
     * Body text as it was just before the latest edit, written by beforeMessageChange.
     */
    private String textWithLink;

    @AfterViews
    protected void start() {
        title.setText(getString(R.string.invitations_, material.name));
        connection.getApi().getPromotionMessage(material.id, 1, languageCode,
                new SupportFragmentCallback<PromotionMessage>(this) {
                    @Override
                    public void onSafeSuccess(PromotionMessage result) {
                        subject.setText(result.subject);
                        body.setText(result.message);
                        // Only id, subject and message are kept; sendClicked overwrites subject
                        // and message with the edited fields before sending.
                        message = new PromotionMessage();
                        message.message = result.message;
                        message.id = result.id;
                        message.subject = result.subject;
                        video = result.video;
                        link = ProspectSelectLanguageFragment.linkFromText(result.message);
                    }
                });
    }

    @Click(R.id.prospect_email_send_button)
    protected void sendClicked() {
        // An empty body, or a message that has not loaded yet, makes the tap do nothing.
        if (body.getText().toString().length() > 0 && message != null) {
            List<ProspectInfo> prospectInfos = new ArrayList<>();
            for (Contact contact : contacts) {
                prospectInfos.add(new ProspectInfo(contact, true));
            }
            message.message = body.getText().toString();
            message.subject = subject.getText().toString();
            connection.getApi()
                    .addProspect(message, prospectInfos, new SupportFragmentCallback<Track>(ProspectEmailPrepareFragment.this) {
                        @Override
                        public void onSafeSuccess(Track result) {
                            // The congrats screen shows how many contacts were sent, e.g. 4 for
                            // four contacts.
                            getMainActivity().openFragment(ProspectCongratsFragment_.builder()
                                    .type(ProspectContactsFragment.ProspectType.EMAIL).contactsNumber(contacts.size())
                                    .build(), true, false);
                        }
                    });
        }
    }

    @TextChange(R.id.prospect_email_body)
    void onTextChange(CharSequence text, int start, int before, int count) {
        if (link != null && !text.toString().contains(link)) {
            body.setText(textWithLink);
            // start is a position in the pre-edit text, so it is a valid cursor index in the
            // restored body.
            body.setSelection(start);
        }
    }

    @BeforeTextChange(R.id.prospect_email_body)
    void beforeMessageChange(CharSequence text, int start, int count, int after) {
        // Runs before every body change, giving onTextChange the version to restore.
        textWithLink = text.toString();
    }

    @OptionsItem(R.id.prospect_prepare_preview)
    protected void previewClick() {
        // video stays null until the message loads, or when the response has none; the preview
        // does nothing then.
        if (video != null) {
            getMainActivity().openFragment(WebViewFragment_.builder().title(getString(R.string.preview)).url(video)
                    .build(), true, false);
        }
    }
}
