/*
 * Lists the languages from the startup info and, when one is tapped, opens the email or SMS
 * prepare screen with the material, the contacts and that language code. Which screen opens
 * depends on the type argument. It also holds the static linkFromText helper, which
 * ProspectEmailPrepareFragment uses to find the link it protects.
 */
package com.melmeren.empowernetworking.fragments.grow_my_team.prospect;

import android.widget.ListView;

import com.branoza.prospectus.R;
import com.melmeren.empowernetworking.adapters.LanguageAdapter;
import com.melmeren.empowernetworking.api.models.Contact;
import com.melmeren.empowernetworking.api.models.Material;
import com.melmeren.empowernetworking.connection.Connection;
import com.melmeren.empowernetworking.data.DataContainer;
import com.melmeren.empowernetworking.fragments.BaseFragment;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_prospect_select_languages)
@BaseFragment.Title(R.string.prospect)
public class ProspectSelectLanguageFragment extends BaseFragment {

    @FragmentArg
    protected ProspectContactsFragment.ProspectType type;
    @FragmentArg
    protected Material material;
    @FragmentArg
    protected ArrayList<Contact> contacts;

    @ViewById(R.id.prospect_language_select_list)
    protected ListView selectLanguagesList;

    @Bean
    Connection connection;
    @Bean
    DataContainer data;
    private LanguageAdapter adapter;

    @AfterViews
    public void start() {
        // The startup info wrapper must already hold a value, since get() is used directly.
        adapter = new LanguageAdapter(getActivity(), data.getStartupInfoWrapper().get().languages);
        selectLanguagesList.setAdapter(adapter);
    }

    @ItemClick(R.id.prospect_language_select_list)
    protected void languageClick(String language) {
        // ProspectType has only EMAIL and TEXT, so for a non-null type exactly one branch runs.
        if (type.equals(ProspectContactsFragment.ProspectType.EMAIL)) {
            getMainActivity().openFragment(
                    ProspectEmailPrepareFragment_.builder().material(material).contacts(contacts).languageCode(language).build(), true, false);
        } else if (type.equals(ProspectContactsFragment.ProspectType.TEXT)) {
            getMainActivity().openFragment(
                    ProspectSmsPrepareFragment_.builder().material(material).contacts(contacts).languageCode(language).build(), true, false);
        }
    }

    // Returns the first link in the text, up to the next whitespace, or null when there is none.
    public static String linkFromText(String text) {
        int start = text.indexOf("http");
        if (start < 0) {
            return null;
        }
        int end = start;
        // The bounds check lets a link at the very end of the text run to its last character.
        while (end < text.length() && !Character.isWhitespace(text.charAt(end))) {
            end++;
        }
        return text.substring(start, end);
    }
}
