package com.melmeren.empowernetworking.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.observers.HolderView;
import com.github.belralin.judonetworking.observers.ObserverAdapter;
import com.melmeren.empowernetworking.api.models.Rank;
import com.melmeren.empowernetworking.connection.Connection_;
import com.melmeren.empowernetworking.fragments.my_account.RanksAndQualifiersFragment;
import com.melmeren.empowernetworking.utils.LocalizedNumberFormat;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.NumberFormat;

public class RankAdapter extends ObserverAdapter<Rank> {

    public static class Holder {

        @HolderView(R.id.ranks_and_qualifiers_item_text)
        TextView rankText;

        @HolderView(R.id.ranks_and_qualifiers_item_description)
        TextView descriptionText;

        @HolderView(R.id.ranks_and_qualifiers_item_image)
        ImageView rankImage;

    }


    public RankAdapter(RanksAndQualifiersFragment fragment) {
        super(fragment.getActivity(), new int[]{R.layout.item_ranks_and_qualifiers});
    }

    /**
     * Initialized after the super constructor runs, and shared by every row this adapter binds.
     */
    private final NumberFormat numberFormat = LocalizedNumberFormat.getWith2FractionDigits();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewRoot = super.getView(position, convertView, parent, Holder.class);
        Holder holder = (Holder) viewRoot.getTag();
        Rank rank = getItem(position);

        holder.rankText.setText(getContext().getString(R.string.qualifiers_, rank.name));
        // With from 1000 and to 2500 this gives "$" plus formatted 1000, then " - $" plus
        // formatted 2500; a null from gives a plain "0" with no "$", and a null to adds nothing,
        // so both null gives "0".
        String description = (rank.from != null ? "$" + numberFormat.format(rank.from) : "0") + (rank.to != null ? " - $" + numberFormat.format(rank.to) : "");
        holder.descriptionText.setText(description);
        // Uses the rank display options from the Connection singleton for this image.
        ImageLoader.getInstance().displayImage(rank.picture, holder.rankImage, Connection_.getInstance_(getContext()).getRankDisplayOptions());
        return viewRoot;
    }


}
