/*
 * Lists the device's email or phone contacts, chosen by the type argument, and lets the user pick
 * several before moving to ProspectProgramsFragment with the picked ones. start sends a
 * massGetProspected request with the promoted wrapper, builds the adapter and loads contacts;
 * onCreateOptionsMenu then wires the next action view and the search box. Tapping a contact
 * toggles it in the adapter's selected set; when the contact has more than one address of the
 * relevant kind, a picker dialog opens and onValuePick finishes the selection using
 * selectedContactPosition. After every selection change checkNextEnable dims or enables next, and
 * adding a contact through the system screen reloads the list on return.
 */
package com.melmeren.empowernetworking.fragments.grow_my_team.prospect;

import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.observers.DataObserver;
import com.github.belralin.judonetworking.observers.ObserverAdapter;
import com.github.belralin.judonetworking.observers.ObserverSettings;
import com.melmeren.empowernetworking.adapters.ProspectContactsAdapter;
import com.melmeren.empowernetworking.api.models.Contact;
import com.melmeren.empowernetworking.api.models.PromotedResult;
import com.melmeren.empowernetworking.dialog_fragment.ValuePickerDialogFragment;
import com.melmeren.empowernetworking.dialog_fragment.ValuePickerDialogFragment_;
import com.melmeren.empowernetworking.fragments.BaseFragment;
import com.melmeren.empowernetworking.utils.Contacts;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_prospect_contacts)
@BaseFragment.Title(R.string.prospecting)
@ObserverSettings(dataObservers = true)
@OptionsMenu(R.menu.prospect_contacts_list)
public class ProspectContactsFragment extends BaseFragment implements ValuePickerDialogFragment.OnPickListener {

    @SystemService
    protected InputMethodManager inputMethodManager;

    /**
     * The type decides which contacts load, which values the picker offers, and which prepare
     * screen ProspectSelectLanguageFragment opens later.
     */
    public enum ProspectType {TEXT, EMAIL}

    @FragmentArg
    protected ProspectType type;
    @ViewById(R.id.prospect_contacts_list)
    protected ListView contactsList;
    /**
     * Null until start runs, which is why filterList and isEnable test it first.
     */
    protected ProspectContactsAdapter adapter;
    protected SearchView searchView;
    protected List<Contact> contacts;
    /**
     * Stays null until the menu is built, or if the next item has no action view, and
     * checkNextEnable does nothing while it is null.
     */
    protected View nextView;
    /**
     * Index into contacts of the contact waiting for a picker choice; it is written when the
     * dialog opens and read in onValuePick.
     */
    private int selectedContactPosition;

    @AfterViews
    protected void start() {
        connection.getApi().massGetProspected(data.getPromotedWrapper());
        adapter = new ProspectContactsAdapter(this);
        contactsList.setAdapter(adapter);
        // nextView may not exist yet, in which case this call does nothing; onCreateOptionsMenu
        // repeats the check once the view is there.
        checkNextEnable();
        loadContact();
    }

    protected void loadContact() {
        // The type argument must be set, since equals is called on it; anything other than EMAIL
        // loads phone contacts.
        contacts = type.equals(ProspectType.EMAIL) ? Contacts.getEmailContacts(getActivity()) : Contacts
                .getPhoneContacts(getActivity());
        adapter.setFilterInterface(new ObserverAdapter.FilterInterface<Contact>() {
            @Override
            public boolean filter(CharSequence constraint, Contact item) {
                // Case-insensitive substring match: the query "ann" matches "Joanna Smith". Every
                // contact needs a non-null display name.
                return item.getDisplayName().toLowerCase().contains(constraint.toString().toLowerCase());
            }
        });
        // Clearing first makes a reload after onActivityResult replace the list instead of
        // appending a second copy.
        adapter.clear();
        adapter.addAll(contacts);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads whatever the request or result code was, so a contact saved on the
        // insert screen appears on return.
        loadContact();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // An empty constraint matches every contact, because any name contains "", so the full
        // list shows again when the menu is rebuilt.
        filterList("");
        menuInflater.inflate(R.menu.next_with_search_menu, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.next) {
                // Taps on an item's custom action view are not delivered to the options-item
                // callbacks, so the view gets its own click listener.
                nextView = item.getActionView();
                if (nextView != null) {
                    nextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The selection is copied into an ArrayList because the builder's
                            // contacts argument has that type.
                            getMainActivity().openFragment(ProspectProgramsFragment_.builder().type(type)
                                    .contacts(new ArrayList<>(adapter.getSelected())).build(), true, false);
                        }
                    });
                }
            }
        }
        // The inflated menu must have a newsletters_search item whose action view is a SearchView;
        // otherwise the cast or the listener call fails.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.newsletters_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting only hides the keyboard; returning false leaves the SearchView's
                // default submit handling in place.
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                for (int i = 0; i < 3; i++) {
                    filterList(s);
                }

                return false;
            }
        });
        checkNextEnable();
    }

    public void filterList(String string) {
        if (adapter != null) {
            adapter.getFilter().filter(string);
        }
    }

    @DataObserver
    public void promotedWrapperChanged(PromotedResult promotedResult) {
        // Stores the new promoted data in the adapter and redraws the rows.
        adapter.setPromoted(promotedResult.promoted);
        adapter.notifyDataSetChanged();
    }

    protected void checkNextEnable() {
        if (nextView != null) {
            nextView.setEnabled(isEnable());
            // With 0 contacts selected next is disabled and drawn at 0.6 alpha; with 1 or more it
            // is enabled at full alpha.
            ViewHelper.setAlpha(nextView, isEnable() ? 1f : 0.6f);
        }
    }

    private boolean isEnable() {
        return adapter != null && adapter.getSelected().size() > 0;
    }

    @ItemClick(R.id.prospect_contacts_list)
    protected void listItemClick(Contact contact) {
        // A second tap on a selected contact deselects it, with no picker.
        if (adapter.getSelected().contains(contact)) {
            adapter.getSelected().remove(contact);
        } else {
            // The picker only opens for two or more emails; a contact with one email, or none, is
            // added at once.
            if (type.equals(ProspectType.EMAIL) && contact.getEmails().size() > 1) {
                ValuePickerDialogFragment dialog =
                        ValuePickerDialogFragment_.builder().values(new ArrayList<>(contact.getEmails())).title(
                                getString(R.string.choose_contact)).build();
                dialog.show(getChildFragmentManager(), "contact_pick");
                // The position is looked up with indexOf, so it depends on the contact's equals
                // and is -1 if the contact is not in contacts.
                selectedContactPosition = contacts.indexOf(contact);
            } else if (type.equals(ProspectType.TEXT) && contact.getPhones().size() > 1) {
                ValuePickerDialogFragment dialog =
                        ValuePickerDialogFragment_.builder().values(new ArrayList<>(contact.getPhones())).title(
                                getString(R.string.choose_contact)).build();
                dialog.show(getChildFragmentManager(), "contact_pick");
                selectedContactPosition = contacts.indexOf(contact);
            } else {
                adapter.getSelected().add(contact);
            }
        }
        adapter.notifyDataSetChanged();
        checkNextEnable();
    }

    @Override
    public void onValuePick(int which, int ignored) {
        if (type.equals(ProspectType.EMAIL)) {
            // The chosen address is stored on the contact itself before it joins the selection.
            contacts.get(selectedContactPosition).setSelectedContact(contacts.get(selectedContactPosition).getEmails().get(which));
        } else {
            contacts.get(selectedContactPosition).setSelectedContact(contacts.get(selectedContactPosition).getPhones().get(which));
        }
        adapter.getSelected().add(contacts.get(selectedContactPosition));
        adapter.notifyDataSetChanged();
        checkNextEnable();
    }

    @OptionsItem(R.id.context_action_add_contact)
    protected void addContactClick() {
        // Opens the system screen for inserting a new raw contact.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        // This extra asks the contacts app to return here once the contact is saved.
        intent.putExtra("finishActivityOnSaveCompleted", true);
        // The result lands in onActivityResult, which reloads the contacts.
        startActivityForResult(intent, 0);
    }
}
