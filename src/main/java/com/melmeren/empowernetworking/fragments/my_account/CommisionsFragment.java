/*
 * Shows the user's commission totals as dollar amounts each time new commission data is observed.
 * Paid, pending and holdback go through a shared formatter and are left blank when absent. The
 * legacy amount is shown only when it is present and nonzero, and otherwise its whole container is
 * hidden.
 */
package com.melmeren.empowernetworking.fragments.my_account;

import android.view.View;
import android.widget.TextView;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.observers.DataObserver;
import com.github.belralin.judonetworking.observers.ObserverSettings;
import com.melmeren.empowernetworking.api.models.Commission;
import com.melmeren.empowernetworking.fragments.BaseFragment;
import com.melmeren.empowernetworking.utils.LocalizedNumberFormat;

import java.text.NumberFormat;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_commissions)
@ObserverSettings(dataObservers = true)
@BaseFragment.Title(R.string.commissions)
public class CommisionsFragment extends BaseFragment {

    @ViewById(R.id.commissions_paid)
    protected TextView paidView;

    @ViewById(R.id.commissions_pending)
    protected TextView pendingView;

    @ViewById(R.id.commissions_holdback)
    protected TextView holdbackView;

    @ViewById(R.id.commissions_legacy)
    protected TextView legacyView;

    @ViewById(R.id.commissions_legacy_container)
    protected View legacyContainerView;

    @DataObserver
    public void commissionWrapperChanged(Commission commission) {
        // A formatter is fetched on each update. Each value gets a literal dollar sign prefix no
        // matter which locale the formatter uses.
        NumberFormat nr = LocalizedNumberFormat.getWith2FractionDigits();
        paidView.setText(commission.earned != null ? "$" + nr.format(commission.earned) : "");
        pendingView.setText(commission.pending != null ? "$" + nr.format(commission.pending) : "");
        holdbackView.setText(commission.holdback != null ? "$" + nr.format(commission.holdback) : "");
        // A zero legacy amount is treated like a missing one, so the whole container is hidden
        // instead of showing a zero figure.
        if (commission.legacy != null && !commission.legacy.equals(0f)) {
            legacyView.setText("$" + nr.format(commission.legacy));
            legacyContainerView.setVisibility(View.VISIBLE);
        } else {
            legacyContainerView.setVisibility(View.GONE);
        }

    }

}
