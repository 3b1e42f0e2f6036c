/*
 * Last selection step: lists programs from the startup info, stores the chosen program ids in the
 * Broadcast, and lets a switch set the program type. Next opens the message screen with the same
 * Broadcast.
 */
package com.melmeren.empowernetworking.fragments.grow_my_team.broadcast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.observers.ObserverAdapter;
import com.melmeren.empowernetworking.api.models.Broadcast;
import com.melmeren.empowernetworking.api.models.Program;
import com.melmeren.empowernetworking.fragments.BaseFragment;

import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_select_program)
@BaseFragment.Title(R.string.select_programs)
public class SelectProgramsFragment extends BroadcastListFragment<Integer, Program> {

    @FragmentArg
    protected Broadcast broadcast;

    /**
     * Declared again here, so it hides the field of the same name in BroadcastListFragment, and
     * start() sets the adapter on this one.
     */
    @ViewById(R.id.select_list)
    protected ListView selectListView;

    @AfterViews
    protected void start() {

        adapter = new ObserverAdapter<Program>(getActivity(), data.getStartupInfoWrapper().get().programs, new int[]{R.layout.item_select}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).name);
                // Selection is checked by program id, matching the values toggleCheckOnItem
                // stores.
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, getBroadcastValues().contains(getItem(position).id) ? R.drawable.check_mark : 0, 0);
                return view;
            }
        };

        selectListView.setAdapter(adapter);
    }

    @Override
    protected void openNextFragment() {
        getMainActivity().openFragment(BroadcastMessageFragment_.builder().broadcast(broadcast).build(), true, false);
    }

    @Override
    protected Set<Integer> getBroadcastValues() {
        return broadcast.programs;
    }

    @Override
    protected Integer getBroadcastValueFromItem(Program item) {
        // The set holds ids, so two programs with the same id would toggle together.
        return item.id;
    }

    @ItemClick(R.id.select_list)
    protected void selectItemClick(Program item) {
        toggleCheckOnItem(item);
    }

    @CheckedChange(R.id.program_status)
    protected void changeProgramStatus(CompoundButton switchChanged, boolean isChecked) {
        // Checked means ACTIVE and unchecked means UNPAID. The type changes only when the switch
        // changes, so if it is never touched the broadcast keeps whatever programType it already
        // had.
        broadcast.programType = isChecked ? Broadcast.ProgramType.ACTIVE : Broadcast.ProgramType.UNPAID;
    }
}
