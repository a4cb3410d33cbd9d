/*
 * Lets the user create a profile with a name, a gender and a square photo, and sends it to the
 * server. A photo can come from the camera screen, the gallery or a recent-image tile. It may be
 * compressed, then goes through a 1:1 crop, and ends up in the field imageFile, which the photo
 * paths write and submit reads. Camera and storage permissions are asked for one at a time, and
 * onRequestPermissionsResult carries the chain on to the picker. Submit validates the form and
 * uploads the image; only once the server returns its filename does it post the profile and add it
 * to the stored login data.
 */
package com.briririx.betterguide.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briririx.betterguide.R;
import com.briririx.betterguide.dialogs.BasicDialog;
import com.briririx.betterguide.dialogs.ProgressBarDialog;
import com.briririx.betterguide.helpers.ImageHelper;
import com.briririx.betterguide.helpers.LogHelper;
import com.briririx.betterguide.helpers.MarshMallowPermission;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.Profile;
import com.briririx.betterguide.retrofit.RestClient;
import com.arasthel.asyncjob.AsyncJob;
import com.crashlytics.android.Crashlytics;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.ImagePickerSheetView;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import rmn.androidscreenlibrary.ASSL;

/**
 * One click listener serves the photo, the gender row and the submit button, switching on the view
 * id in onClick.
 */
public class AddProfile extends Activity implements View.OnClickListener {

    private RelativeLayout container;
    private MarshMallowPermission permissionHelper;
    private RelativeLayout genderContainer;
    private EditText firstNameField;
    private TextView genderText;
    private ImageView profileImage;
    /**
     * The image that submit uploads. It is null until a compression step or a finished crop sets
     * it, and submit refuses to go on while it is null.
     */
    private File imageFile;
    private BottomSheetLayout bottomSheet;
    private LinearLayout submitLayout;
    /**
     * Kept in a field so that the single-choice listener, which is created before the dialog
     * exists, can dismiss it after a tap.
     */
    private AlertDialog genderDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_profile);

        //*************** RESIZE ACC TO SCREEN SIZE START********************

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        container = (RelativeLayout) findViewById(R.id.container);
        // Only screens narrower than 1536 pixels hand the container to ASSL; wider screens keep
        // the layout as inflated.
        if (screenWidth < 1536) {
            new ASSL(this, container, 1134, 720, false);
        }
        //*************** RESIZE ACC TO SCREEN SIZE END********************/

        permissionHelper = new MarshMallowPermission(this);

        // A tap on empty space in the container hides the soft keyboard, using that view's window
        // token.
        container.setOnClickListener((View view) -> {
            hideKeyboard(view);
        });

        // This must run before the next line, because bindViews is what assigns bottomSheet.
        bindViews();

        bottomSheet.setPeekOnDismiss(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.recycleViewTree(profileImage);
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Back always opens ProfileActivity and finishes this screen, rather than returning to
        // whatever screen came before.
        Intent i = new Intent(this, ProfileActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(2131034147, 2131034151);
    }


    /**
     * The grant results are ignored and both permissions are re-read; a denial ends the chain, and
     * tapping the photo asks again. Codes 2 and 3 check the two permissions in opposite orders.
     * The picker opens only once camera and storage are both granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            case 2:
                if (!permissionHelper.hasStoragePermission()) {
                    break;
                } else if (!permissionHelper.hasCameraPermission()) {
                    permissionHelper.requestCameraPermission();
                } else {
                    showImagePicker();
                }
                break;
            case 3:
                if (!permissionHelper.hasCameraPermission()) {
                    break;
                } else if (!permissionHelper.hasStoragePermission()) {
                    permissionHelper.requestStoragePermission();
                } else {
                    showImagePicker();
                }
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result is handed to EasyImage first; the crop and camera request codes are then
        // checked separately below.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // A canceled camera capture may still have left a file behind, so that file is
                // deleted.
                if (source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(AddProfile.this);
                    if (photoFile != null) photoFile.delete();
                }
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                // Each picked file is decoded with a sample size of 500 and compressed on a
                // background thread, and then the crop starts on the main thread. If an
                // IOException is thrown, imageFile keeps whatever value it had before and no crop
                // starts.
                for (File file : imageFiles) {
                    AsyncJob.doInBackground(() -> {

                        try {
                            File compressedThumbFile = ImageHelper.saveToFile(
                                    ImageHelper.decodeSampledBitmap(getContentResolver(), Uri.fromFile(file), 500));
                            imageFile = new Compressor(AddProfile.this)
                                    .compressToFile(compressedThumbFile);
                        } catch (IOException e) {
                            Crashlytics.logException(e);
                            return;
                        }

                        AsyncJob.doOnMainThread(() -> {
                            startCrop(Uri.fromFile(imageFile));
                        });

                    });

                }
            }
        });

        // The crop result is the last step of every photo path; a failed crop is only logged, and
        // imageFile keeps its earlier value.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                loadProfileImage(result.getUri());
                // The cropped output is compressed again into the public Pictures directory, and
                // that copy becomes imageFile.
                compressAndSaveImage(result.getUri().getPath());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Crashlytics.logException(result.getError());
            }
        } else if (requestCode == 9001 && resultCode == RESULT_OK) {
            String imagePath = data.getStringExtra(CameraActivity.filePathExtra);
            File file = new File(imagePath);

            // The division is done on whole numbers, so the size is in whole kilobytes. A
            // 5,000,000-byte photo gives 4882, which is above 4096 and goes to the compressor; a
            // 3,000,000-byte photo gives 2929 and is cropped as is.
            double fileSize = file.length() / 1024;
            if ((fileSize) <= 4096) {
                startCrop(Uri.fromFile(file));
            } else {
                AsyncJob.doInBackground(() -> {

                    try {
                        // imageFile is written on the background thread and is read on the main
                        // thread only after this assignment, when the crop starts.
                        imageFile = new Compressor(this)
                                .compressToFile(file);
                    } catch (IOException e) {
                        Crashlytics.logException(e);
                        // No crop then: imageFile is not this photo (it may be null).
                        return;
                    }

                    AsyncJob.doOnMainThread(() -> {
                        startCrop(Uri.fromFile(imageFile));
                    });

                });
            }
        }
    }

    /**
     * Compresses the image to a JPEG with a random UUID name in the public Pictures directory,
     * then moves it to a second random name there. imageFile points at that second name. If the
     * directory does not exist, or an IOException is thrown, imageFile keeps its previous value.
     */
    private void compressAndSaveImage(String imagePath) {
        try {
            File compressedImageFile = new Compressor(this)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                    .compressToFile(new File(imagePath), UUID.randomUUID().toString() + ".jpg");

            File imagePathFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (imagePathFile.exists()) {
                // imageFile is assigned before renameTo runs, so it names the target path whether
                // or not the rename succeeds.
                imageFile = new File(imagePathFile, UUID.randomUUID().toString() + ".jpg");
                if (compressedImageFile.exists()) {
                    compressedImageFile.renameTo(imageFile);
                }
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Opens the cropper with a fixed square frame; its result comes back to onActivityResult under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCrop(Uri uri) {
        CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1, 1)
                .setFixAspectRatio(true)
                .setAllowRotation(true)
                .setAutoZoomEnabled(true)
                .setMultiTouchEnabled(true)
                .setActivityTitle("Crop")
                .start(this);
    }

    private void bindViews() {
        profileImage = (ImageView) findViewById(R.id.photo);
        genderText = (TextView) findViewById(R.id.genderText);
        genderContainer = (RelativeLayout) findViewById(R.id.genderContainer);
        firstNameField = (EditText) findViewById(R.id.firstNameField);
        bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        submitLayout = (LinearLayout) findViewById(R.id.submitLayout);

        submitLayout.setOnClickListener(this);
        genderContainer.setOnClickListener(this);
        profileImage.setOnClickListener(this);
    }

    /**
     * Returns true only when camera and storage are both granted. It checks camera first and
     * requests just the first missing permission, leaving onRequestPermissionsResult to ask for
     * the other one and then open the picker.
     */
    private boolean checkPermissions() {
        if (!permissionHelper.hasCameraPermission()) {
            permissionHelper.requestCameraPermission();
            return false;
        } else if (!permissionHelper.hasStoragePermission()) {
            permissionHelper.requestStoragePermission();
            return false;
        } else {
            return true;
        }
    }

    private void showImagePicker() {
        // Builds the bottom sheet of up to 60 recent images plus camera and gallery tiles.
        // Thumbnails are loaded by Picasso at 500 by 500, center-cropped.
        ImagePickerSheetView sheetView = new ImagePickerSheetView.Builder(this)
                .setMaxItems(60)
                .setShowCameraOption(getCameraIntent() != null)
                .setShowPickerOption(getPickImageIntent() != null)
                .setImageProvider((view, imageUri, position) -> {
                    Picasso.with(this)
                            .load(imageUri)
                            .resize(500, 500)
                            .centerCrop()
                            .into(view);
                })
                .setOnTileSelectedListener(tile -> {

                    bottomSheet.dismissSheet();

                    // The sheet is dismissed before any action runs. Each tile type leads to a
                    // different path, and a tile of no known type shows the generic error toast.
                    if (tile.isCameraTile()) {
                        Intent i = new Intent(this, CameraActivity.class);
                        overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
                        startActivityForResult(i, 9001);
                    } else if (tile.isPickerTile()) {
                        EasyImage.openGallery(this, 0);
                    } else if (tile.isImageTile()) {
                        // A recent image goes straight to the cropper without compression;
                        // imageFile changes only when the crop result arrives.
                        startCrop(tile.getImageUri());
                    } else {
                        showGenericError();
                    }
                })
                .setTitle("Choose a profile image...")
                .create();

        bottomSheet.showWithSheetView(sheetView);
    }

    /**
     * Shows the cropped image in the photo view at 500 by 500, center-cropped, with the
     * no_image_found drawable if loading fails.
     */
    private void loadProfileImage(Uri imageUri) {
        Picasso.with(this)
                .load(imageUri)
                .error(R.drawable.no_image_found)
                .error(R.drawable.no_image_found)
                .resize(500, 500)
                .centerCrop()
                .into(profileImage);
    }

    /**
     * Returns null when no installed app handles picking from external images; showImagePicker
     * uses this to hide the gallery tile.
     */
    private Intent getPickImageIntent() {
        Intent chooseImageIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        return chooseImageIntent.resolveActivity(getPackageManager()) == null ? null : chooseImageIntent;
    }

    private Intent getCameraIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    private void showGenericError() {
        showToast(null);
    }

    /**
     * A null message falls back to the generic text, which is how showGenericError works.
     */
    private void showToast(String error) {
        Toast.makeText(this, error == null ? "Something went wrong." : error, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.photo:
                // The picker opens at once only if both permissions are already held; otherwise a
                // permission request is sent and the result handler opens it later.
                if (checkPermissions()) {
                    showImagePicker();
                }
                break;
            case R.id.genderContainer:
                // The options are padded with spaces, which is why every comparison trims the text
                // first: " Male " compares equal to "Male".
                final CharSequence[] gender = {" Male ", " Female "};
                // An index of -1 leaves no option checked. This is the case while the text is
                // still the placeholder.
                int selectedIndex = -1;
                if (genderText.getText().toString().trim().equalsIgnoreCase("Male")) {
                    selectedIndex = 0;
                } else if (genderText.getText().toString().trim().equalsIgnoreCase("Female")) {
                    selectedIndex = 1;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Please Select Gender");
                builder.setSingleChoiceItems(gender, selectedIndex, (dialog, item) -> {
                    switch (item) {
                        case 0:
                            genderText.setError(null);
                            genderText.setText(gender[item]);
                            break;
                        case 1:
                            genderText.setError(null);
                            genderText.setText(gender[item]);
                            break;
                    }
                    genderDialog.dismiss();
                });
                genderDialog = builder.create();
                genderDialog.show();
                break;
            // Submit checks three things in order: the form fields, then that an image exists,
            // then network access. Only when all pass does it start the upload.
            case R.id.submitLayout:
                if (validateInputs()) {
                    if (imageFile==null)
                    {
                        BasicDialog basicDialog = new BasicDialog();
                        basicDialog.showDialog(AddProfile.this, "Oops!",
                               "Please choose Your Profile Picture", false, false, 0);
                    }
                    else if(!Utils.isNetworkConnected(AddProfile.this)){
                        BasicDialog basicDialog = new BasicDialog();
                        basicDialog.showDialog(AddProfile.this, "No Internet Connection!",
                                AddProfile.this.getString(R.string.msg_internet), false, false, 0);
                    } else {
                        uploadImage();
                    }
                }
                break;
        }
    }

    /**
     * Both checks always run, so a missing name and a missing gender can show their errors at the
     * same time. The result is true only when neither check fails.
     */
    private boolean validateInputs() {
        boolean isValid = true;

        // A name error from an earlier attempt is cleared first, so only current problems stay
        // marked.
        firstNameField.setError(null);

        if (firstNameField.getText().toString().trim().isEmpty()) {
            firstNameField.setError("Please enter first name");
            isValid = false;
        } else if (firstNameField.getText().toString().length() < 2) {
            firstNameField.setError("Please enter at least 2 characters");
            isValid = false;
        }
        // The placeholder "Select Gender" and empty text both count as no choice made.
        if (genderText.getText().toString().trim().equalsIgnoreCase("Select Gender") || genderText.getText().toString().trim().equalsIgnoreCase("")) {
            genderText.setError("Please select Gender");
            isValid = false;
        }

        return isValid;
    }

    /**
     * Called only after a successful upload, with the uploaded filename. It dismisses the progress
     * dialog that uploadImage showed, on both response and failure.
     */
    private void registerProfile(String imageUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", firstNameField.getText().toString().trim());
        // Any trimmed text other than "Male" is sent as "F"; validateInputs has already rejected
        // the placeholder and empty text.
        params.put("gender", (genderText.getText().toString().trim().equalsIgnoreCase("Male")) ? "M" : "F");
        // unique_id comes from the login data held by AppController, which must already be set
        // when this screen submits.
        params.put("unique_id", AppController.getInstance().getDataLogin().getUniqueId());
        params.put("image", imageUrl);
        RestClient.getApi(AddProfile.this).addProfile(params, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleResponse((String) o, response);
            }

            public void handleResponse(String body, Response response) {
                LogHelper.error("SignUpResponse==", ",," + body);
                // The progress dialog is dismissed before parsing, so it closes even when the body
                // is not valid JSON.
                ProgressBarDialog.dismiss(AddProfile.this);
                try {
                    JSONObject object = new JSONObject(body);
                    String message = object.getString("message");
                    if (message.equalsIgnoreCase("success")) {
                        BasicDialog basicDialog = new BasicDialog();
                        basicDialog.showDialog(AddProfile.this, "Success!",
                                "Congratulations! You have successfully Created Your Profile.", false, false, 110);

                        // On success the new profile, built from the response's fields, is
                        // appended to the in-memory login data and saved to Prefs under
                        // "dataLogin".
                        DataLogin dataLogin = AppController.getInstance().getDataLogin();
                        ArrayList<Profile> profiles = dataLogin.getProfiles();
                        Profile profile = new Profile();
                        profile.setProfile_id(object.getString("profile_id"));
                        profile.setImage(object.getString("image"));
                        profile.setName(object.getString("name"));
                        profile.setUser_unique_id(object.getString("unique_id"));
                        profile.setEmail(object.getString("email"));
                        profiles.add(profile);
                        dataLogin.setProfiles(profiles);
                        Prefs.getInstance(AddProfile.this).putObject("dataLogin", dataLogin);
                    } else {
                        // If the response has no validation_errors key, getString throws and the
                        // plain message is shown instead. The <p> tags are stripped from
                        // validation errors before they are shown.
                        try {
                            String msg = object.getString("validation_errors");
                            BasicDialog basicDialog = new BasicDialog();
                            basicDialog.showDialog(AddProfile.this, "Oops!", msg.replace("<p>", "").replace("</p>", ""), false, false, 0);
                        } catch (Exception e) {
                            BasicDialog basicDialog = new BasicDialog();
                            basicDialog.showDialog(AddProfile.this, "Oops!", message, false, false, 0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ProgressBarDialog.dismiss(AddProfile.this);
                BasicDialog basicDialog = new BasicDialog();
                basicDialog.showDialog(AddProfile.this, "Oops!", "Our server is not responding. Please check your internet connection and try again.", false, false, 0);

            }
        });
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Shows the progress dialog and posts imageFile as a multipart file. A successful reply hands
     * its filename to registerProfile, and the progress dialog stays open until that second call
     * answers. Every error branch dismisses the dialog itself.
     */
    private void uploadImage() {
        ProgressBarDialog.show(AddProfile.this, "");
        if (imageFile!=null)
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("image",imageFile.toString());

            RestClient.getApi(AddProfile.this).uploadImage(new TypedFile("image/*", imageFile),new Callback() {
                @Override
                public void success(Object o, Response response) {
                    handleResponse((String) o, response);
                }

                @Override
                public void failure(RetrofitError error) {
                    ProgressBarDialog.dismiss(AddProfile.this);
                    new BasicDialog().showDialog(AddProfile.this, "Oops!", "Our server is not responding. Please check your internet connection and try again.", false, false, 0);
                }

                public void handleResponse(String body, Response response) {
                    Log.e("IMAGE UPLOAD RESPONSE==", ",," + body);

                    // Network access is checked again after the reply, and if it is gone, only the
                    // no-internet dialog is shown.
                    if (!Utils.isNetworkConnected(AddProfile.this)) {
                        BasicDialog basicDialog = new BasicDialog();
                        basicDialog.showDialog(AddProfile.this, "No Internet Connection!",
                                AddProfile.this.getString(R.string.msg_internet), false, false, 0);
                    } else {
                        try {
                            JSONObject object = new JSONObject(body);
                            String message = object.getString("message");
                            if (message.equalsIgnoreCase("success")) {
                                // The dialog is not dismissed here because registerProfile
                                // dismisses it when its own request finishes.
                                registerProfile(object.getString("filename"));
                            } else {
                                new BasicDialog().showDialog(AddProfile.this, "Oops!", "Server Error Occurred", false, false, 0);
                                ProgressBarDialog.dismiss(AddProfile.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ProgressBarDialog.dismiss(AddProfile.this);
                        }
                    }
                }
            });
        }
    }

}
