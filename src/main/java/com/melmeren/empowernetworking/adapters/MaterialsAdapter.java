/*
 * Feeds an expandable list with groups as parent rows and each group's materials as child rows,
 * both shown by name on the platform's built-in one-line rows. Every count, item and row is read
 * from the list given to the constructor at the moment it is asked for. Row views are refilled
 * when the list hands one back for reuse.
 */
package com.melmeren.empowernetworking.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.melmeren.empowernetworking.api.models.Group;
import com.melmeren.empowernetworking.api.models.Material;

import java.util.List;

/**
 * Promotion groups with their materials as children. Rows are the platform's one-line list items
 * showing the group or material name.
 */
public class MaterialsAdapter extends BaseExpandableListAdapter {

    protected List<Group> groups;
    protected LayoutInflater inflater;

    public MaterialsAdapter(List<Group> groups, Context context) {
        this.groups = groups;
        // The inflater is taken once from the context and serves every row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).materials.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).materials.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so child ids repeat across groups; that is why hasStableIds
        // answers false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A reused row is only refilled. Both built-in layouts have a TextView as their root,
        // which the cast below relies on.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(((Group) getGroup(groupPosition)).name);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(((Material) getChild(groupPosition, childPosition)).name);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children answer true so that taps on materials reach the list's child-click handling.
        return true;
    }

}
