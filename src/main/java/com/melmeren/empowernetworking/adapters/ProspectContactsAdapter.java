/*
 * Lists contacts for a prospect screen, marking the selected ones and showing up to three program
 * badges per contact. The promoted map, set by the fragment, links the string of a contact's
 * hashCode to the material ids promoted to it. Each id is matched against the promotion materials
 * in the DataContainer and counted for the first, second or third material group. A badge appears
 * only when its group has a count, clipped to the share of that group's materials that were
 * promoted.
 */
package com.melmeren.empowernetworking.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.observers.HolderView;
import com.github.belralin.judonetworking.observers.ObserverAdapter;
import com.melmeren.empowernetworking.api.models.Contact;
import com.melmeren.empowernetworking.api.models.Group;
import com.melmeren.empowernetworking.api.models.Material;
import com.melmeren.empowernetworking.data.DataContainer;
import com.melmeren.empowernetworking.data.DataContainer_;
import com.melmeren.empowernetworking.fragments.grow_my_team.prospect.ProspectContactsFragment;
import com.melmeren.empowernetworking.ui.ClipedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProspectContactsAdapter extends ObserverAdapter<Contact> {

    /**
     * Live set returned by getSelected; callers change it directly, and getView reads it on each
     * bind.
     */
    protected Set<Contact> selected = new HashSet<>();
    /**
     * Null until setPromoted is called; while null, no badges are drawn.
     */
    protected Map<String, Integer[]> promoted;

    public static class Holder {

        @HolderView(R.id.prospect_contacts_name)
        TextView contactName;

        @HolderView(R.id.prospect_contact_selected)
        ImageView contactSelected;

        @HolderView(R.id.prospect_contact_program1)
        ClipedImageView program1;

        @HolderView(R.id.prospect_contact_program2)
        ClipedImageView program2;

        @HolderView(R.id.prospect_contact_program3)
        ClipedImageView program3;

    }

    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * fragment's activity here.
     */
    private DataContainer data = DataContainer_.getInstance_(getContext());

    public ProspectContactsAdapter(ProspectContactsFragment fragment) {
        super(fragment.getActivity(), new int[]{R.layout.item_prospect_contact});
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewRoot = super.getView(position, convertView, parent, Holder.class);

        Holder holder = (Holder) viewRoot.getTag();

        Contact contact = getItem(position);

        // Rows are recycled, so all three badges are hidden first and shown again only when this
        // contact has promotions.
        holder.program3.setVisibility(View.INVISIBLE);
        holder.program2.setVisibility(View.INVISIBLE);
        holder.program1.setVisibility(View.INVISIBLE);

        // Keys are the decimal string of the contact's hashCode, for example "12345".
        if(promoted!=null && promoted.keySet().contains(""+contact.hashCode())) {
            Integer[] items = promoted.get("" + contact.hashCode());
            int group1Promoted = 0, group2Promoted = 0, group3Promoted = 0;
            List<Group> groups = data.getPromotionMaterialWrapper().get().group;

            // Each promoted id is matched to its material, and the material's group id picks the
            // counter; groups after the third, and ids with no matching material, are not counted.
            for(Integer item : items) {
                for(Material material : data.getPromotionMaterialWrapper().get().material) {
                    if(material.id.equals(item)) {
                        if (material.group.equals(groups.get(0).id)) {
                            group1Promoted++;
                        } else if(groups.size()>1 && material.group.equals(groups.get(1).id)) {
                            group2Promoted++;
                        } else if(groups.size()>2 && material.group.equals(groups.get(2).id)) {
                            group3Promoted++;
                        }
                    }
                }
            }

            // share is the promoted count over the group's material count: 2 promoted out of 5
            // gives 0.4 for setClipPercentage, and the group's picture is loaded into the badge.
            if(group1Promoted>0) {
                float share = group1Promoted/(float) data.getPromotionMaterialWrapper().get().group.get(0).materials.size();
                holder.program1.setClipPercentage(share);
                holder.program1.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(data.getPromotionMaterialWrapper().get().group.get(0).picture, holder.program1);
            }

            if(group2Promoted>0) {
                float share = group2Promoted/(float) data.getPromotionMaterialWrapper().get().group.get(1).materials.size();
                holder.program2.setClipPercentage(share);
                holder.program2.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(data.getPromotionMaterialWrapper().get().group.get(1).picture, holder.program2);
            }

            if(group3Promoted>0) {
                float share = group3Promoted/(float) data.getPromotionMaterialWrapper().get().group.get(2).materials.size();
                holder.program3.setClipPercentage(share);
                holder.program3.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(data.getPromotionMaterialWrapper().get().group.get(2).picture, holder.program3);
            }
        }

        // Matching uses the set's equals and hashCode for Contact.
        boolean isSelected = selected.contains(contact);

        holder.contactName.setText(contact.getDisplayName());
        holder.contactSelected.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

        return viewRoot;
    }

    public Set<Contact> getSelected() {
        return selected;
    }

    public void setPromoted(Map<String, Integer[]> promoted) {
        this.promoted = promoted;
    }
}
