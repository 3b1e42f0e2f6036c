/*
 * First broadcast step: lists countries from the startup info and lets the user pick which ones
 * receive the broadcast. It creates the Broadcast object that later screens receive as an
 * argument, so the chosen countries travel with it to the ranks screen.
 */
package com.melmeren.empowernetworking.fragments.grow_my_team.broadcast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.observers.ObserverAdapter;
import com.melmeren.empowernetworking.api.models.Broadcast;
import com.melmeren.empowernetworking.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;

@EFragment(R.layout.fragment_select)
@BaseFragment.Title(R.string.select_countries)
public class SelectCountriesFragment extends BroadcastListFragment<String, String> {

    /**
     * Created here rather than received, because this screen starts the flow; the later selection
     * screens take it as a fragment argument.
     */
    protected Broadcast broadcast = new Broadcast();

    @AfterViews
    protected void start() {

        final Map<String, String> countriesMap = data.getStartupInfoWrapper().get().countries;
        // The items are the map's keys, which are what gets stored in the broadcast; the map's
        // values are only shown as labels.
        List<String> countriesList = new ArrayList<>(countriesMap.keySet());

        adapter = new ObserverAdapter<String>(getActivity(), countriesList, new int[]{R.layout.item_select}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(countriesMap.get(getItem(position)));
                // A check mark appears on the right when the key is in the selected set; a value
                // of 0 removes any drawable.
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, getBroadcastValues().contains(getItem(position)) ? R.drawable.check_mark : 0, 0);
                return view;
            }
        };

        selectListView.setAdapter(adapter);
    }

    @Override
    protected Set<String> getBroadcastValues() {
        return broadcast.countries;
    }

    @Override
    protected String getBroadcastValueFromItem(String item) {
        return item;
    }

    @Override
    protected void openNextFragment() {
        getMainActivity().openFragment(SelectRanksFragment_.builder().broadcast(broadcast).build(), true, false);
    }

    @ItemClick(R.id.select_list)
    protected void selectItemClick(String item) {
        toggleCheckOnItem(item);
    }

}
