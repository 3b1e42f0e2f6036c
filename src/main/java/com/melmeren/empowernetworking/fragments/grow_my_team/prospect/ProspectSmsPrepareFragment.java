/*
 * Loads the promotion text for the chosen material and language into an editable SMS body, then
 * sends it to every contact. Tapping send first registers the contacts as prospects, which returns
 * one track entry per contact. Each entry goes into that contact's personalised text, and the
 * texts are sent through SmsManager. Only the track entries of messages that were sent are then
 * reported as prospected before the congratulations screen opens. Text-change watchers keep the
 * material link from being deleted from the body, and the options menu can preview the material
 * video.
 */
package com.melmeren.empowernetworking.fragments.grow_my_team.prospect;

import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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

/**
 * Prepare and send promotion sms message to contacts
 */
@EFragment(R.layout.fragment_prospect_sms_prepare)
@BaseFragment.Title(R.string.prospect)
@OptionsMenu(R.menu.prospect_prepare)
public class ProspectSmsPrepareFragment extends BaseFragment {

    /**
     * Sms body
     */
    @ViewById(R.id.prospect_sms_body)
    protected EditText body;


    /**
     * Button to send sms
     */
    @ViewById(R.id.prospect_sms_send_button)
    protected View sendButton;

    /**
     * Contact to send sms
     */
    @FragmentArg
    protected ArrayList<Contact> contacts;

    /**
     * Selected material
     */
    @FragmentArg
    protected Material material;

    /**
     * Selected language code
     */
    @FragmentArg
    protected String languageCode;

    /**
     * Indexes of contacts the sms was sent to
     */
    private List<Integer> sentIds;

    /**
     * Text with link for selected material
     */
    private String textWithLink;

    /**
     * Link to selected material
     */
    private String link;

    /**
     * Promotion message for sms notification
     */
    private PromotionMessage message;

    /**
     * Link to material video
     */
    private String video;

    @Bean
    Connection connection;

    /**
     * Get promotion messages
     */
    @AfterViews
    protected void start() {
        // Fills the body and the fields used later from the server's promotion message; until this
        // succeeds, message stays null and sending is blocked.
        connection.getApi().getPromotionMessage(material.id, 2, languageCode, new SupportFragmentCallback<PromotionMessage>(this) {
            @Override
            public void onSafeSuccess(PromotionMessage result) {
                // The body is filled before link is assigned, so the text-change check that runs
                // on this setText sees a null link and does not restore anything.
                body.setText(result.message);
                // Only the id is copied into the message later passed to addProspect.
                message = new PromotionMessage();
                message.id = result.id;
                video = result.video;
                // Once this is set, any edit that removes this link from the body is undone by
                // onTextChange.
                link = ProspectSelectLanguageFragment.linkFromText(result.message);
            }

        });
    }

    /**
     * Send prospect
     */
    @Click(R.id.prospect_sms_send_button)
    protected void sendClicked() {
        // Sending is ignored while the body is empty or the promotion message has not loaded.
        if (body.getText().toString().length() > 0 && message != null) {
            List<ProspectInfo> prospectInfos = new ArrayList<ProspectInfo>();
            for (Contact c : contacts) {
                prospectInfos.add(new ProspectInfo(c, false));
            }
            // The returned Track is used by sendSms, which reads its list by contact index, so it
            // must hold one entry per contact in the same order as contacts.
            connection.getApi().addProspect(message, prospectInfos, new SupportFragmentCallback<Track>(this) {

                @Override
                public void onSafeSuccess(Track result) {
                    ProspectSmsPrepareFragment.this.sendSms(result);
                }
            });
        }
    }

    /**
     * Send sms
     */
    private void sendSms(Track track) {

        // Reset on every send, so it only holds the indexes from this run.
        sentIds = new ArrayList<Integer>();
        for (int i = 0; i < contacts.size(); i++) {
            String phoneNumber;
            // A phone the user picked for the contact wins; otherwise the contact's first phone is
            // used.
            if (contacts.get(i).getSelectedContact() != null) {
                phoneNumber = contacts.get(i).getSelectedContact();
            } else {
                phoneNumber = contacts.get(i).getPhones().get(0);
            }
            try {
                // Personalises the text per contact: "[hash]" becomes the track entry at the same
                // index and "[firstname]" becomes the display name.
                String text = body.getText().toString().replace("[hash]", track.track.get(i)).replace("[firstname]", contacts.get(i).getDisplayName());
                SmsManager smsManager = SmsManager.getDefault();
                // divideMessage splits a long text into SMS-sized parts so it is sent as one
                // multipart message.
                smsManager.sendMultipartTextMessage(phoneNumber, null, smsManager.divideMessage(text), null, null);
                Toast.makeText(getActivity(), R.string.sms_sent,
                        Toast.LENGTH_SHORT).show();
                // Only reached when sending did not throw, so a failed contact is left out of the
                // prospected report and of the count.
                sentIds.add(i);
            } catch (Exception ex) {
                Toast.makeText(getActivity(),
                        R.string.sms_not_sent,
                        Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }
        }


        // Builds a Track holding only the entries of contacts whose SMS went out, so unsent
        // contacts are not marked prospected.
        Track prospectedTrack = new Track();
        prospectedTrack.track = new ArrayList<String>();
        for (Integer id : sentIds) {
            prospectedTrack.track.add(track.track.get(id));
        }
        connection.getApi().markProspected(prospectedTrack, new SupportFragmentCallback<Void>(this) {
            @Override
            public void onSafeSuccess(Void result) {
                // The congratulations screen gets the number of SMS actually sent, not the number
                // of contacts.
                getMainActivity().
                        openFragment(ProspectCongratsFragment_.builder().type(ProspectContactsFragment.ProspectType.TEXT).contactsNumber(sentIds.size()).build(), true, false);
            }
        });
    }

    /**
     * Check if need to change link in sms text
     */
    @TextChange(R.id.prospect_sms_body)
    void onTextChange(CharSequence s, int start, int before, int count) {
        // If an edit removed the material link, the text saved just before the edit is put back
        // and the cursor returns to where the edit began. The restored text contains the link, so
        // the nested change this triggers stops here.
        if (link != null && !s.toString().contains(link)) {
            body.setText(textWithLink);
            body.setSelection(start);
        }
    }

    /**
     * Get text without changes before message change
     */
    @BeforeTextChange(R.id.prospect_sms_body)
    void beforeMessageChange(CharSequence s, int start, int count, int after) {
        // Runs before each edit, so textWithLink always holds the last text that still had the
        // link, for onTextChange to restore.
        textWithLink = s.toString();
    }

    /**
     * Show preview of video material in webview fragment
     */
    @OptionsItem(R.id.prospect_prepare_preview)
    protected void previewClick() {
        // The preview does nothing until the promotion message has supplied a video URL.
        if (video != null) {
            getMainActivity().openFragment(WebViewFragment_.builder().title(getString(R.string.preview)).url(video).build(), true, false);
        }
    }

}
