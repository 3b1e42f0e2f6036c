/*
 * Shared base for the broadcast selection screens. Each subclass supplies the list adapter, the
 * set inside the Broadcast that holds the chosen values, how an item maps to its value, and which
 * screen comes next. Toggling an item or pressing select all edits that set, redraws the list and
 * refreshes the next action, which is usable only while the set is non-empty. The next action's
 * view is found when the options menu is created, and setNextButtonState dereferences it, so
 * toggles need to happen after the menu exists.
 */
package com.melmeren.empowernetworking.fragments.grow_my_team.broadcast;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.observers.ObserverAdapter;
import com.melmeren.empowernetworking.fragments.BaseFragment;
import com.nineoldandroids.view.ViewHelper;

import java.util.Set;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public abstract class BroadcastListFragment<T, S> extends BaseFragment {

    @ViewById(R.id.select_list)
    protected ListView selectListView;

    @ViewById(R.id.select_list_select_all)
    Button selectAllButton;

    protected ObserverAdapter<S> adapter;

    protected View nextView;

    /**
     * Maps a list item to the value stored in the broadcast; for example, a rank item maps to its
     * id.
     */
    protected abstract T getBroadcastValueFromItem(S item);

    protected abstract Set<T> getBroadcastValues();

    protected abstract void openNextFragment();

    protected void toggleCheckOnItem(S item) {
        T itemValue = getBroadcastValueFromItem(item);
        if (getBroadcastValues().contains(itemValue)) {
            getBroadcastValues().remove(itemValue);
        } else {
            getBroadcastValues().add(itemValue);
        }
        setNextButtonState();
        adapter.notifyDataSetChanged();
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
                            openNextFragment();
                        }
                    });
                }
            }
        }
        setNextButtonState();
    }

    protected boolean isNextEnabled() {
        return getBroadcastValues().size() > 0;
    }

    @Click(R.id.select_list_select_all)
    protected void selectAllClick() {
        // Selects every item unless all are already selected, in which case everything is cleared
        boolean isSelectAll = getBroadcastValues().size() != adapter.getCount();
        // With 5 items and 3 chosen, isSelectAll is true, so the set is cleared and refilled with
        // all 5; with 5 of 5 chosen it is cleared and stays empty.
        getBroadcastValues().clear();
        if (isSelectAll) {
            for (int i = 0; i < adapter.getCount(); i++) {
                getBroadcastValues().add(getBroadcastValueFromItem(adapter.getItem(i)));
            }
        }
        selectAllButton.setText(getString(isSelectAll ? R.string.deselect_all : R.string.select_all));
        adapter.notifyDataSetChanged();
        setNextButtonState();
    }

    private void setNextButtonState() {
        // The action is dimmed to 60% opacity while nothing is selected.
        ViewHelper.setAlpha(nextView, isNextEnabled() ? 1.0f : 0.6f);
        nextView.setEnabled(isNextEnabled());
    }

}
