/*
 * Lists the ranks from the shared startup info that are marked to be shown, in the order they
 * arrive, through a RankAdapter. Phones also get a header row above the list.
 */
package com.melmeren.empowernetworking.fragments.my_account;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.observers.DataObserver;
import com.github.belralin.judonetworking.observers.ObserverSettings;
import com.melmeren.empowernetworking.adapters.RankAdapter;
import com.melmeren.empowernetworking.api.models.Rank;
import com.melmeren.empowernetworking.api.models.StartupInfo;
import com.melmeren.empowernetworking.fragments.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_ranks_and_qualifiers)
@BaseFragment.Title(R.string.ranks_and_qualifiers)
@ObserverSettings(dataObservers = true)
public class RanksAndQualifiersFragment extends BaseFragment {

  @ViewById(R.id.ranks_and_qualifiers_list)
  protected ListView ranksListView;

  @SystemService
  protected LayoutInflater inflater;

  protected RankAdapter adapter;

  @AfterViews
  protected void start() {
    adapter = new RankAdapter(this);

    // The header is added before setAdapter, which older Android versions require for ListView
    // headers.
    if(!getResources().getBoolean(R.bool.tablet)) {
      View header = inflater.inflate(R.layout.item_ranks_and_qualifiers_header, ranksListView, false);
      ranksListView.addHeaderView(header);
    }
    ranksListView.setAdapter(adapter);

  }

  @DataObserver
  public void startupInfoWrapperChanged(StartupInfo startupInfo) {
    // Relies on start having already created the adapter. Notifications are paused so that clear
    // and each add do not redraw the list one at a time; a single notify at the end refreshes it.
    adapter.setNotifyOnChange(false);
    adapter.clear();
    for (Rank rank : startupInfo.ranks) {
      // Only ranks whose show flag is TRUE are listed; a null flag counts as hidden.
      if(Boolean.TRUE.equals(rank.show))
        adapter.add(rank);
    }
    adapter.notifyDataSetChanged();
  }

}
