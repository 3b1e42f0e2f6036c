/*
 * Lets the user pick a promotion material for the chosen recipients and then opens
 * ProspectSelectLanguageFragment with the contacts, the material and the type. start sets the
 * title from the recipients and the child-click handler. The expandable list gets its adapter only
 * when a PromotionMaterial reaches the @DataObserver method, and every group is then expanded.
 */
package com.melmeren.empowernetworking.fragments.grow_my_team.prospect;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.observers.DataObserver;
import com.github.belralin.judonetworking.observers.ObserverSettings;
import com.melmeren.empowernetworking.adapters.MaterialsAdapter;
import com.melmeren.empowernetworking.api.models.Contact;
import com.melmeren.empowernetworking.api.models.Material;
import com.melmeren.empowernetworking.api.models.PromotionMaterial;
import com.melmeren.empowernetworking.fragments.BaseFragment;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@ObserverSettings(dataObservers = true)
@EFragment(R.layout.fragment_prospect_programs)
@BaseFragment.Title(R.string.prospecting)
public class ProspectProgramsFragment extends BaseFragment {
    @FragmentArg
    protected ProspectContactsFragment.ProspectType type;
    @FragmentArg
    protected ArrayList<Contact> contacts;

    @ViewById(R.id.prospect_programs_list)
    protected ExpandableListView expandableListView;
    @ViewById(R.id.prospecting_programs_title)
    protected TextView titleText;
    private MaterialsAdapter adapter;

    @AfterViews
    public void start() {
        // Null contacts titles the screen for facebook friends, and a list of 3 shows the people
        // string formatted with "3". A list with one contact shows that contact's name, so a
        // non-null list must not be empty.
        if (contacts == null) {
            titleText.setText(getString(R.string.choose_video_for, getString(R.string.facebook_friends)));
        } else if (contacts.size() > 1) {
            titleText.setText(getString(R.string.choose_video_for,
                    getString(R.string.peoples, "" + contacts.size())));
        } else {
            titleText.setText(getString(R.string.choose_video_for, contacts.get(0).getDisplayName()));
        }
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                // The list has no rows before the observer sets the adapter, so adapter is set
                // whenever a child can be clicked.
                Material material = (Material) adapter.getChild(groupPosition, childPosition);
                getMainActivity().openFragment(ProspectSelectLanguageFragment_.builder().contacts(contacts).material(material).type(type).build(), true, false);
                return true;
            }
        });
    }

    @DataObserver
    public void promotionMaterialWrapperChanged(PromotionMaterial materials) {
        // Each update replaces the adapter instead of changing the old one.
        adapter = new MaterialsAdapter(materials.group, getActivity());
        expandableListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Groups exist only after setAdapter, so they are expanded afterwards; three groups are
        // expanded as 0, 1 and 2.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
    }
}
