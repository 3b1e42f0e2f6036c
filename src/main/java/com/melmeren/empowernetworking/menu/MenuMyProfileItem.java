package com.melmeren.empowernetworking.menu;

import android.content.Context;
import android.widget.ImageView;

import com.melmeren.empowernetworking.api.models.ProfileResult;
import com.melmeren.empowernetworking.connection.Connection_;
import com.melmeren.empowernetworking.data.DataContainer_;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A standard item whose icon is the profile picture, shown like the other profile thumbnails.
 */
public class MenuMyProfileItem extends MenuStandardItem {

    protected Context context;

    public MenuMyProfileItem(int name, Class<?> fragmentClass, Context context) {
        super(name, 0, fragmentClass);
        this.context = context;
    }

    /**
     * Without a loaded profile the picture is null and the placeholder shows.
     */
    @Override
    public void setIcon(ImageView imageView) {
        ProfileResult profile = DataContainer_.getInstance_(context).getProfileResultWrapper().get();
        // Read first: creating Connection_ initialises the ImageLoader.
        DisplayImageOptions options = Connection_.getInstance_(context).getProfileThumbDisplayOptions();
        ImageLoader.getInstance().displayImage(profile != null ? profile.picture : null, imageView, options);
    }

}
