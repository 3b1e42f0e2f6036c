/*
 * Second broadcast step: lists ranks from the startup info, each with a picture and a name, and
 * stores the chosen rank ids in the Broadcast received from the countries screen. Next passes the
 * same Broadcast on to the programs screen.
 */
package com.melmeren.empowernetworking.fragments.grow_my_team.broadcast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.observers.ObserverAdapter;
import com.melmeren.empowernetworking.api.models.Broadcast;
import com.melmeren.empowernetworking.api.models.Rank;
import com.melmeren.empowernetworking.fragments.BaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_select)
@BaseFragment.Title(R.string.select_ranks)
public class SelectRanksFragment extends BroadcastListFragment<Integer, Rank> {

    @FragmentArg
    protected Broadcast broadcast;

    /**
     * Declared again here, hiding the field in BroadcastListFragment; start() attaches the adapter
     * to this one.
     */
    @ViewById(R.id.select_list)
    protected ListView selectListView;

    @AfterViews
    protected void start() {

        List<Rank> ranks = data.getStartupInfoWrapper().get().ranks;
        adapter = new ObserverAdapter<Rank>(getActivity(), ranks, new int[]{R.layout.item_select_with_image}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row layout has separate name and image views, so they are looked up inside
                // the row instead of casting the row itself, as the other screens do.
                View view = super.getView(position, convertView, parent);
                TextView nameView = (TextView)view.findViewById(R.id.select_name);
                ImageView imageView = (ImageView)view.findViewById(R.id.select_image);
                nameView.setText(getItem(position).name);
                // A rank shows as checked when its id is in the broadcast's ranks set; a value of
                // 0 means no drawable.
                int checkMark = getBroadcastValues().contains(getItem(position).id) ? R.drawable.check_mark : 0;
                // The shared image loader loads the rank picture into the row's image view.
                ImageLoader.getInstance().displayImage(getItem(position).picture, imageView);
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, checkMark, 0);
                return view;
            }
        };

        selectListView.setAdapter(adapter);
    }

    @Override
    protected void openNextFragment() {
        getMainActivity().openFragment(SelectProgramsFragment_.builder().broadcast(broadcast).build(), true, false);
    }

    @Override
    protected Set<Integer> getBroadcastValues() {
        return broadcast.ranks;
    }

    @Override
    protected Integer getBroadcastValueFromItem(Rank item) {
        return item.id;
    }

    @ItemClick(R.id.select_list)
    protected void selectItemClick(Rank item) {
        toggleCheckOnItem(item);
    }
}
