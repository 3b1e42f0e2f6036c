/*
 * Shows the user's affiliate id, names and photo from the shared profile data, opens sponsor
 * details after fetching the powerline, and replaces the profile photo. The photo flow runs from
 * the picker to the camera or gallery, then a 200 by 200 crop, then compression and upload, and
 * ends with a fresh profile fetch stored back into the shared data. Camera and gallery results
 * return under the same request code and are told apart by whether the result carries a URI.
 * newProfileImageUri links these steps: createImageFile sets it, the camera and the crop write to
 * it, and the crop result reads it.
 */
package com.melmeren.empowernetworking.fragments.my_account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImageIntentBuilder;
import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.callbacks.SupportFragmentCallback;
import com.github.belralin.judonetworking.observers.DataObserver;
import com.github.belralin.judonetworking.observers.ObserverSettings;
import com.melmeren.empowernetworking.api.EmpowerApi;
import com.melmeren.empowernetworking.api.models.Powerline;
import com.melmeren.empowernetworking.api.models.ProfileResult;
import com.melmeren.empowernetworking.api.models.Result;
import com.melmeren.empowernetworking.dialog_fragment.ValuePickerDialogFragment;
import com.melmeren.empowernetworking.dialog_fragment.ValuePickerDialogFragment_;
import com.melmeren.empowernetworking.fragments.BaseFragment;
import com.melmeren.empowernetworking.utils.image_utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_my_profile)
@BaseFragment.Title(R.string.my_profile)
@ObserverSettings(dataObservers = true)
public class MyProfileFragment extends BaseFragment implements ValuePickerDialogFragment.OnPickListener {

    /**
     * Used by both the camera and the gallery; onActivityResult separates them by the result's
     * data URI.
     */
    protected final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
    protected final int REQUEST_CROP_PICTURE_ACTIVITY_REQUEST_CODE = 2;
    @ViewById(R.id.my_profile_affiliate_id)
    protected TextView affiliateIdView;
    @ViewById(R.id.my_profile_first_name)
    protected TextView firstNameView;
    @ViewById(R.id.my_profile_last_name)
    protected TextView lastNameView;
    @ViewById(R.id.my_profile_image)
    protected ImageView profileImage;
    /**
     * Set by the dashboard when its profile image is tapped, so the photo picker opens right away.
     */
    @FragmentArg
    protected boolean changePhoto = false;
    /**
     * Target file of the latest createImageFile call. It must be set before a crop starts, because
     * the crop writes there and the upload reads from it.
     */
    protected Uri newProfileImageUri;

    @AfterViews
    protected void start() {
        if (changePhoto) {
            // Cleared before the picker opens, so a later start call on this instance does not
            // open the picker again.
            changePhoto = false;
            changePhotoClick();
        }
    }

    @DataObserver
    public void profileResultWrapperChanged(ProfileResult profileResult) {
        affiliateIdView.setText(profileResult.affiliateId);
        firstNameView.setText(profileResult.firstname);
        lastNameView.setText(profileResult.lastname);

        ImageLoader.getInstance().displayImage(profileResult.picture, profileImage, connection.getProfileThumbDisplayOptions());
    }

    @Click(R.id.my_profile_information)
    protected void myProfileInformationClick() {
        // The sponsor screen opens only after the powerline request succeeds; otherwise nothing is
        // opened.
        connection.getApi().getPowerline(new SupportFragmentCallback<Powerline>(this) {
            @Override
            public void onSafeSuccess(Powerline powerline) {
                MyProfileFragment.this.getMainActivity().openFragment(SponsorInformationFragment_
                        .builder()
                        .powerline(powerline)
                        .build(), true, false);
            }
        });
    }

    @Click(R.id.my_profile_image_container)
    protected void changePhotoClick() {
        // This order is the contract with onValuePick: index 0 is the camera and index 1 is the
        // gallery.
        ArrayList<Object> values = new ArrayList<>();
        values.add(getString(R.string.from_camera));
        values.add(getString(R.string.from_gallery));
        ValuePickerDialogFragment_
                .builder()
                .title(getString(R.string.select_pictures))
                .values(values)
                .build()
                .show(getChildFragmentManager(), "select_photo");
    }

    @Override
    public void onValuePick(int position, int id) {
        // Any position other than 0 goes to the gallery.
        if (position == 0) {
            cameraClick();
        } else {
            galleryClick();
        }
    }

    protected void cameraClick() {
        try {
            // createImageFile runs first, so newProfileImageUri names the file the camera writes
            // its full photo into. If the file can't be made, the error toast shows and the camera
            // is not started.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, createImageFile());
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_pictures)),
                    CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } catch (IOException ex) {
            showSaveError();
            ex.printStackTrace();
        }
    }

    private Uri createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile adds a generated number between the prefix and ".jpg", so each call
        // yields a new file of the form JPEG_<timestamp>_<number>.jpg.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStorageDirectory();
        File newProfileImage = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Each call replaces newProfileImageUri, so the crop and the upload use the most recently
        // created file.
        newProfileImageUri = Uri.fromFile(newProfileImage);
        return newProfileImageUri;
    }

    protected void galleryClick() {
        Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Reuses the camera request code; the picked image arrives as the result's data URI.
        startActivityForResult(i, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

    }

    private void showSaveError() {
        Toast.makeText(getActivity().getBaseContext(), app.getString(R.string.profile_picture_save_error),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        // Cancelled results and other request codes are ignored.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                // A result that carries a URI, as a gallery pick does, is the crop's source, and a
                // new file from createImageFile takes the crop, so the picked photo stays as it is.
                // Otherwise the camera's file from createImageFile is both.
                Uri source = newProfileImageUri;
                if (intentData != null && intentData.getData() != null) {
                    source = intentData.getData();
                    createImageFile();
                }
                // Crops to 200 by 200 and writes the output to newProfileImageUri, which the crop
                // result branch then reads.
                CropImageIntentBuilder cropImage = new CropImageIntentBuilder(200, 200, newProfileImageUri);
                cropImage.setSourceImage(source);
                startActivityForResult(cropImage.getIntent(getMainActivity()), REQUEST_CROP_PICTURE_ACTIVITY_REQUEST_CODE);
            } catch (Exception ex) {
                // Any exception while creating the file or starting the crop ends the flow with
                // the save error toast.
                showSaveError();
                ex.printStackTrace();
            }
        } else if (requestCode == REQUEST_CROP_PICTURE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Reads the cropped file back and compresses it; a null stream stops the flow before
            // any upload.
            ByteArrayOutputStream out = ImageUtils.compressImage(getActivity(), newProfileImageUri);
            if (out == null) {
                showSaveError();
                return;
            }
            // The bytes are uploaded with the format label "png".
            connection.getApi().uploadProfilePicture(out.toByteArray(), "png", new SupportFragmentCallback<Result>(this) {
                @Override
                public void onSafeSuccess(Result result) {
                    // Two caches are cleared before the refetch: the image loader's in-memory
                    // pictures and the endpoint's cached profile response, so the new profile is
                    // not served from a cache.
                    ImageLoader.getInstance().clearMemoryCache();
                    connection.getEndpoint().getMemoryCache().clearCache(EmpowerApi.GET_PROFILE_METHOD_ID);
                    connection.getApi().getProfile(new SupportFragmentCallback<ProfileResult>(MyProfileFragment.this) {
                        @Override
                        public void onSafeSuccess(ProfileResult profileResult) {
                            // Storing the profile in the shared wrapper hands it to the profile
                            // observers, such as this fragment's and the dashboard's; the menu
                            // adapter is then told to redraw from the new data.
                            data.getProfileResultWrapper().set(profileResult);
                            data.getMenuAdapter().notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

}
