/*
 * Shows a map of language entries in a list, one row per key, with the row text set to the key's
 * mapped value. Position maps to a key through the order of the map's key set, so row order
 * follows the map implementation passed in.
 */
package com.melmeren.empowernetworking.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branoza.prospectus.R;

import java.util.Map;

public class LanguageAdapter extends BaseAdapter {

    private Map<String, String> languages;
    private Context context;
    private LayoutInflater inflater;

    private class Holder {
        TextView languageName;
    }

    public LanguageAdapter(Context context, Map<String, String> languages) {
        this.context = context;
        this.languages = languages;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the key set into an array on each call; getItem does the same, so both read the same
     * key order as long as the map is not changed.
     */
    @Override
    public int getCount() {
        return languages.keySet().toArray().length;
    }

    @Override
    public Object getItem(int position) {
        return languages.keySet().toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Holder holder;
        if (view == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.item_language, parent, false);
            holder.languageName = (TextView) view.findViewById(R.id.language_text);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // getItem returns the key, and the map value for it is the text shown; with no value for a
        // key the text is left as it was.
        String lang = languages.get(getItem(position));
        if (lang != null) {
            holder.languageName.setText(lang);
        }

        return view;
    }
}
