/*
 * Collects a sign-up form, a gender choice and a profile photo, then registers the user with two
 * server calls. The photo comes from a bottom-sheet picker (the app's camera screen, the gallery
 * through EasyImage, or a recent-image tile), may be scaled or compressed off the main thread, is
 * cropped square, and ends up in imageFile, which every image path writes. On submit, validateForm
 * must pass and imageFile must be set. uploadImage then shows a progress dialog and uploads the
 * file, and only a "success" reply passes the returned filename on to submitSignUp. submitSignUp
 * posts the form, closes the dialog, and on success saves the login data and profile fields in
 * Prefs.
 */
package com.briririx.betterguide.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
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
import com.briririx.betterguide.helpers.IntercomHelper;
import com.briririx.betterguide.helpers.LogHelper;
import com.briririx.betterguide.helpers.MarshMallowPermission;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.Profile;
import com.briririx.betterguide.retrofit.RestClient;
import com.arasthel.asyncjob.AsyncJob;
import com.crashlytics.android.Crashlytics;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.ImagePickerSheetView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
 * Serves as the click listener for the profile picture, gender row, submit button and back row,
 * all of which are wired up in initViews.
 */
public class SignUp extends Activity implements View.OnClickListener {

	private EditText nameInput;
	private EditText emailInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private TextView genderText;
	private LinearLayout submitLayout;
	private RelativeLayout genderLayout;
	private RelativeLayout containerLayout;
	private AlertDialog genderDialog;
	private ImageView profileImage;
	/**
	 * Null until a picture has been processed, and submit stops while it is null. Background
	 * compression jobs, the crop result and the camera result all write it, so the last writer
	 * wins.
	 */
	private File imageFile;
	private EditText existingConditionInput;
	private BottomSheetLayout bottomSheet;
	/**
	 * Shared by checkPermissions and onRequestPermissionsResult, which together decide when the
	 * picker may open.
	 */
	private MarshMallowPermission permissions;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);

		// Written each time the screen is created, before any sign-up has happened.
		Prefs.getInstance(SignUp.this).putInt("isAlreadyLoggedIn", 4);
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		@SuppressWarnings("unused")
		int height = size.y;

		containerLayout = (RelativeLayout) findViewById(R.id.container);
		
		// ASSL is constructed only when the display width is below 1536 pixels, with 1134 and 720
		// as its arguments. The instance is never read afterwards.
		if (width < 1536) {
			@SuppressWarnings("unused")
			ASSL assl = new ASSL(SignUp.this, containerLayout, 1134, 720, false);
		}
		permissions = new MarshMallowPermission(this);
		
		// Tapping empty space in the container hides the soft keyboard.
		containerLayout.setOnClickListener(view -> hideKeyboard(view));

		initViews();
		// bottomSheet is only assigned inside initViews, so this call must come after it.
		bottomSheet.setPeekOnDismiss(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Closes the screen with the same slide-out animation that the back row uses in onClick.
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Request code 2 checks storage first and code 3 checks camera first. Each pass asks for
		// at most one missing permission and returns, so the picker opens only once both are
		// granted. A denial ends the pass; tapping the picture asks again.
		switch (requestCode) {
	
		case 2:
			if (!this.permissions.hasStoragePermission()) {
				return;
			}
			if (!this.permissions.hasCameraPermission()) {
				this.permissions.requestCameraPermission();
				return;
			}
			
			this.showImagePicker();
			break;
	
		case 3:
			if (!this.permissions.hasCameraPermission()) {
				return;
			}
			if (!this.permissions.hasStoragePermission()) {
				this.permissions.requestStoragePermission();
				return;
			}
			this.showImagePicker();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// EasyImage sees every result first. The crop and camera request codes are then tested
		// below, independently of it.
		EasyImage.handleActivityResult(requestCode, resultCode, data, SignUp.this, new DefaultCallback() {
			@Override
			public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
				e.printStackTrace();
			}

			@Override
			public void onCanceled(EasyImage.ImageSource source, int type) {
				if (source == EasyImage.ImageSource.CAMERA) {
					// When a camera capture is cancelled, the file EasyImage set aside for it is
					// removed so no empty photo is left behind.
					File photoFile = EasyImage.lastlyTakenButCanceledPhoto(SignUp.this);
					if (photoFile != null) photoFile.delete();
				}
			}

			@Override
			public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
				// Each picked file starts its own background job, and all of them write the one
				// imageFile field. With several files, the last job to finish sets the image, and
				// each job that compressed its file opens the cropper.
				for (File file : imageFiles) {
					AsyncJob.doInBackground(() -> {
				
						try {
							// The decode reads the file through the content resolver, and the
							// bitmap is then written to a new file by ImageHelper.
							Bitmap bitmap = ImageHelper.decodeSampledBitmap(getContentResolver(), Uri.fromFile(file), 500);
							File cachedFile = ImageHelper.saveToFile(bitmap);
							// Scales to 500, caches the result, then compresses it. If any step
							// throws, imageFile keeps its previous value and no crop starts.
							imageFile = new Compressor(SignUp.this).compressToFile(cachedFile);
						} catch (IOException ex) {
							Crashlytics.logException(ex);
							return;
						}
				
						// The cropper starts an activity, so it is launched back on the main
						// thread, using whatever imageFile holds at that moment.
						AsyncJob.doOnMainThread(() -> cropImage(Uri.fromFile(imageFile)));
					});
				}
			}
		});

		// The crop result is shown in profileImage and then compressed into imageFile. This
		// compression runs on the main thread.
		if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			CropImage.ActivityResult result = CropImage.getActivityResult(data);

			if (resultCode == Activity.RESULT_OK) {
				this.loadProfileImage(result.getUri());

				String filePath = result.getUri().getPath();

				try {
					imageFile = new Compressor(SignUp.this).compressToFile(new File(filePath));
				} catch (IOException ex) {
					Crashlytics.logException(ex);
				}
			} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
				Crashlytics.logException(result.getError());
			}
		} else if (requestCode == 9001) {
			if (resultCode == Activity.RESULT_OK) {
				String filePath = data.getStringExtra(CameraActivity.filePathExtra);
				File file = new File(filePath);
				
				// The size is worked out in whole KiB by integer division. For example, 5,000,000
				// bytes gives 4882, which is above 4096, so the photo is compressed in the
				// background before cropping. 4,194,304 bytes gives exactly 4096 and goes straight
				// to the cropper.
				if (file.length() / 1024 > 4096) {
					AsyncJob.doInBackground(() -> {
						try {
							imageFile = new Compressor(SignUp.this).compressToFile(file);
						} catch (IOException ex) {
							Crashlytics.logException(ex);
							// No crop then: imageFile is not this photo (it may be null).
							return;
						}						
						AsyncJob.doOnMainThread(() -> cropImage(Uri.fromFile(imageFile)));
					});
				} else {
					this.cropImage(Uri.fromFile(file));
				}
			}
		}
	}
	
	/**
	 * Opens the cropper locked to a 1:1 ratio. Its result comes back to onActivityResult under
	 * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
	 */
	private void cropImage (Uri sourceImage) {
		CropImage.activity(sourceImage)
		 .setGuidelines(CropImageView.Guidelines.ON)
		 .setAspectRatio(1, 1)
		 .setFixAspectRatio(true)
		 .setAllowRotation(true)
		 .setAutoZoomEnabled(true)
		 .setMultiTouchEnabled(true)
		 .setActivityTitle("Crop")
		 .start(this);
	}
	
	/**
	 * Checks required permissions for profile saving/uploading
	 * @return true if all permissions are granted, false otherwise
	 */
	
	private boolean checkPermissions () {
		// Asks for at most one permission per call and returns false right after asking, so the
		// picker is opened later from onRequestPermissionsResult once both permissions are held.
		if (!this.permissions.hasCameraPermission()) {
			this.permissions.requestCameraPermission();
			return false;
		}
		
		if (!this.permissions.hasStoragePermission()) {
			this.permissions.requestStoragePermission();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Shows image picker in a custom bottom sheet layout
	 * Handles:
	 * Preloading
	 * Image selection
	 */
	
	private void showImagePicker () {
		// Shows up to 60 tiles. The camera option always appears because captureImageIntent never
		// returns null, while the gallery option appears only when some app can handle the pick
		// intent.
		ImagePickerSheetView sheetView = new ImagePickerSheetView.Builder(this)
		.setMaxItems(60)
		.setShowCameraOption(this.captureImageIntent() != null)
		.setShowPickerOption(this.pickImageIntent() != null)
		.setImageProvider((imageView, uri, size) -> Picasso.with(SignUp.this).load(uri).resize(500, 500).centerCrop().into(imageView))
		.setOnTileSelectedListener(tile -> {
			// The sheet is closed before the chosen tile is handled, whichever kind it is.
			bottomSheet.dismissSheet();

			// Take photo
			if (tile.isCameraTile()) {
				// The camera tile opens the app's own CameraActivity rather than the system
				// capture intent, and its result arrives under 9001.
				Intent cameraIntent = new Intent(this, CameraActivity.class);
                
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				startActivityForResult(cameraIntent, 9001);
				
			// Pick from gallery
			} else if (tile.isPickerTile()) {
				// Gallery picks come back through EasyImage.handleActivityResult to
				// onImagesPicked, which compresses each picked file before cropping.
				EasyImage.openGallery(this, 0);
			// Picked profile image
			} else if (tile.isImageTile()) {
				// A recent-image tile goes straight to the cropper. It is compressed only after
				// the crop returns.
				this.cropImage(tile.getImageUri());
			} else {
				this.showDefaultError();
			}
		})
		.setTitle("Choose a profile image...")
		.create();
		
		bottomSheet.showWithSheetView(sheetView);
	}
	
	/**
	 * Loads the selected profile image into our views
	 * @param uri The Uri of the selected image
	 */

	private void loadProfileImage (Uri uri) {
		// Falls back to the large placeholder drawable if loading fails, resizing to the same 500
		// by 500 centre-crop used for the thumbnails.
		Picasso.with(this).load(uri).error(R.drawable.ic_profile_placeholder_large).error(R.drawable.ic_profile_placeholder_large).resize(500, 500).centerCrop().into(profileImage);
	}
	
	/**
	 * Creates a new Intent to pick an image file
	 * @return An Intent if the gallery can be opened, null otherwise
	 */
	
	private Intent pickImageIntent () {
		Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// resolveActivity returns null when no installed app handles the pick, which hides the
		// gallery option.
		return pickIntent.resolveActivity(getPackageManager()) == null ? null : pickIntent;
	}
	
	/**
	 * Creates a new Intent to capture a new picture
	 * @return An Intent to capture a picture
	 */
	
	private Intent captureImageIntent () {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	}
	
	private void showDefaultError () {
		this.showToast(null);
	}
	
	private void showToast (String message) {
		// A null message falls back to a generic error text.
		Toast.makeText(SignUp.this, message != null ? message : "Something went wrong.", Toast.LENGTH_SHORT).show();
	}		
	

	private void initViews() {

		// Looked up here rather than in onCreate, which relies on it being set once initViews
		// returns.
		bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomSheet);
		// Loaded from assets once and applied to the titles, the main inputs and the gender label.
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

		TextView signUpTitle = (TextView) findViewById(R.id.txtSignUp);
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setTypeface(typeFace);
		signUpTitle.setTypeface(typeFace);		
		profileImage = (ImageView) findViewById(R.id.profileImage);		
		LinearLayout backLay = (LinearLayout) findViewById(R.id.backLayout);
		genderText = (TextView) findViewById(R.id.txtGender);
		genderLayout = (RelativeLayout) findViewById(R.id.lnrGender);
		nameInput = (EditText) findViewById(R.id.fNameInput);
		emailInput = (EditText) findViewById(R.id.emailInput);
		passwordInput = (EditText) findViewById(R.id.passwordInput);
		confirmPasswordInput = (EditText) findViewById(R.id.confirmPasswordInput);
		submitLayout = (LinearLayout) findViewById(R.id.btnPostSignUp);
		existingConditionInput = (EditText) findViewById(R.id.existingConditionInput);
		
		submitLayout.setOnClickListener(SignUp.this);
		backLay.setOnClickListener(SignUp.this);
		genderLayout.setOnClickListener(SignUp.this);
		profileImage.setOnClickListener(this);

		nameInput.setTypeface(typeFace);
		emailInput.setTypeface(typeFace);
		passwordInput.setTypeface(typeFace);
		confirmPasswordInput.setTypeface(typeFace);
		genderText.setTypeface(typeFace);
	}

	private boolean isValidEmail(CharSequence target) {
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	@Override
	public void onClick(View v) {

		// Dispatches on the clicked view's id to one of four actions.
		switch (v.getId()) {

		case R.id.profileImage:
			if (this.checkPermissions()) {
				this.showImagePicker();
			}
			break;

		case R.id.lnrGender:
			// -1 leaves no gender pre-checked. The list items are " Male " and " Female " with
			// spaces, so a stored label of " Male " trims to "Male" and pre-checks index 0.
			int index = -1;
			
			if(genderText.getText().toString().trim().equalsIgnoreCase("Male")){
				index = 0;
			}else if(genderText.getText().toString().trim().equalsIgnoreCase("Female")){
				index = 1;
			}
			
			final CharSequence[] items = { " Male ", " Female " };
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					SignUp.this);
			builder.setTitle("Please Select Gender");
			builder.setSingleChoiceItems(items, index,
					(dialog, item) -> {
						// Either choice clears any earlier gender error set by validateForm and
						// copies the padded item text into the label.
						switch (item) {
						case 0:
							genderText.setError(null);
							genderText.setText(items[item]);

							break;
						case 1:
							genderText.setError(null);
							genderText.setText(items[item]);
							break;
						}

						// genderDialog is assigned below, before show, so it is already set when a
						// choice is tapped.
						genderDialog.dismiss();
					});
			genderDialog = builder.create();
			genderDialog.show();
			break;

		case R.id.btnPostSignUp:

			// Checks run in order: form fields, then the picture, then the network, and only then
			// does the upload start.
			if (validateForm()) {
				if(imageFile == null){
					BasicDialog basicDialog = new BasicDialog();
					basicDialog.showDialog(SignUp.this,"Oops!","Please choose Your Profile Picture",false,false, 0);
				}else{
					if (!Utils.isNetworkConnected(SignUp.this)){
						BasicDialog basicDialog = new BasicDialog();
						basicDialog.showDialog(SignUp.this,"No Internet Connection!",getString(R.string.pls_check_network_connection),false,false, 0);
					}else{
						uploadImage();
					}
				}
			}

			break;

		case R.id.backLayout:
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			break;
		}
	}

	private boolean validateForm() {
		// Every check runs even after one fails, so all invalid fields show their errors at once.
		// Old errors are cleared first so fixed fields lose theirs.
		boolean valid = true;
		emailInput.setError(null);
		nameInput.setError(null);
		passwordInput.setError(null);
		confirmPasswordInput.setError(null);

		if (nameInput.getText().toString().trim().isEmpty()) {
			nameInput.setError("Please enter first name");
			valid = false;
		} else if (nameInput.getText().toString().length() < 2) {
			nameInput.setError("Please enter at least 2 characters");
			valid = false;
		}

		if (emailInput.getText().toString().isEmpty()) {
			emailInput.setError("Please enter email address");
			valid = false;
		} else if (!Patterns.EMAIL_ADDRESS.matcher(
				emailInput.getText().toString()).matches()) {
			emailInput.setError("Please enter a valid email address");
			valid = false;
		}

		if (!isValidEmail(emailInput.getText().toString().trim())) {
			emailInput.setError("Please enter a valid email address");
			valid = false;
		}
		
		if (passwordInput.getText().toString().trim().isEmpty()) {
			passwordInput.setError("Please enter password");
			valid = false;
		} else if (passwordInput.getText().toString().length() < 6) {
			passwordInput.setError("Please enter at least 6 characters");
			valid = false;
		}

		if (confirmPasswordInput.getText().toString().trim().isEmpty()) {
			confirmPasswordInput.setError("Please enter password again");
			valid = false;
		} else if (confirmPasswordInput.getText().toString().length() < 6) {
			confirmPasswordInput.setError("Please enter at least 6 characters");
			valid = false;
		}

		// Passwords are compared trimmed and with their case, so "Secret1" and "secret1" do not
		// match.
		if (!confirmPasswordInput.getText().toString().trim().equals(passwordInput.getText().toString().trim())) {
			confirmPasswordInput.setError("Oops! Passwords must match");
			valid = false;
		}
		
		// A label reading "Select Gender" or only spaces, compared without case, counts as no
		// choice made.
		if (genderText.getText().toString().trim().equalsIgnoreCase("Select Gender")||genderText.getText().toString().trim().equalsIgnoreCase("")) {
			genderText.setError("Please select Gender");
			valid = false;
		}

		return valid;
	}

	private void hideKeyboard(View v) {
		InputMethodManager inputmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * imageName is the filename the upload reply returned. Any gender label other than Male,
	 * ignoring case, is sent as "F".
	 */
	private void submitSignUp (String imageName) {
		HashMap<String, String> hashMap = new HashMap<>();

		hashMap.put("email", emailInput.getText().toString().trim());
		hashMap.put("name", nameInput.getText().toString().trim());
		hashMap.put("gender", genderText.getText().toString().trim().equalsIgnoreCase("Male")?"M":"F");
		hashMap.put("password", passwordInput.getText().toString().trim());
		hashMap.put("confirm_password", confirmPasswordInput.getText().toString().trim());
		hashMap.put("image", imageName);
		
		// Retrofit delivers success or failure for the sign-up call. Both paths close the progress
		// dialog that uploadImage opened.
		RestClient.getApi(this).signUp(hashMap, new Callback<String>() {

			@Override
			public void success(final String fillRetailersResponse, Response arg1) {
				handleSignUpResponse(fillRetailersResponse, arg1);
			}

			public void handleSignUpResponse(String fillRetailersResponse, Response arg1) {
				LogHelper.error("SignUpResponse==", ",," + fillRetailersResponse);
				// The progress dialog opened in uploadImage is closed here for every parsed
				// response. On a JSONException it is still closed, but no message is shown.
				ProgressBarDialog.dismiss(SignUp.this);
				try {
					final JSONObject resultObj = new JSONObject(fillRetailersResponse);
					final String msg = resultObj.getString("message");
					
					// Only a "success" message, ignoring case, saves the session. Every other
					// message falls through to the error dialogs below.
					if (msg.equalsIgnoreCase("success")) {
						Gson gson = new Gson();
						DataLogin loginData = gson.fromJson(resultObj.toString(), DataLogin.class);
						// Profiles are parsed on their own from the "profile" array and replace
						// the list Gson filled in while parsing the whole object.
						ArrayList<Profile> profiles = gson.fromJson(resultObj.getJSONArray("profile").toString(), new TypeToken<List<Profile>>(){}.getType());
						loginData.getProfiles().clear();
						loginData.setProfiles(profiles);
						// Stored under "dataLogin", which the splash screen reads to decide
						// whether to open ProfileActivity instead of SignIn.
						Prefs.getInstance(SignUp.this).putObject("dataLogin", loginData);
						Prefs.getInstance(SignUp.this).putString("email", emailInput.getText().toString());
						Prefs.getInstance(SignUp.this).putString("Email", emailInput.getText().toString());
						Prefs.getInstance(SignUp.this).putString("Gender", genderText.getText().toString().trim());
						Prefs.getInstance(SignUp.this).putString("ExistingCondition", existingConditionInput.getText().toString().trim());

						// getString throws if "status" is missing. That lands in the catch after
						// the Prefs writes above, with no dialog shown.
						String status = resultObj.getString("status");

						// Whether "key" is present decides the "isActivated" value and the last
						// showDialog argument (6 or 999). Both dialogs show the same text.
						if (resultObj.has("key")) {
							Prefs.getInstance(SignUp.this).putString("isActivated", "activated");
							BasicDialog basicDialog = new BasicDialog();
							basicDialog.showDialog(SignUp.this,"Success!","Congratulations! You have been successfully logged in.",false,false, 6);
						} else {
							Prefs.getInstance(SignUp.this).putString("isActivated", "");
							BasicDialog basicDialog = new BasicDialog();
							basicDialog.showDialog(SignUp.this,"Success!","Congratulations! You have been successfully logged in.",false,false, 999);
						}
						
						IntercomHelper.identifyMainUser(SignUp.this, loginData);

					} else {
						if (msg.equalsIgnoreCase("failed")) {
							// A "failed" reply must carry "validation_errors". The email and
							// password messages are each read separately, and a missing one is
							// logged and left null.
							final JSONObject res = resultObj.getJSONObject("validation_errors");
							String str_email = null;
							try {
								str_email = res.getString("email");
							} catch (Exception e) {
								Crashlytics.logException(e);
							}
							String str_pwd = null;
							try {
								str_pwd = res.getString("password");
							} catch (Exception e) {
								Crashlytics.logException(e);
							}

							// Present messages are joined with a space. For example, "Email taken"
							// and "Too short" become "Email taken Too short". With neither
							// present, the raw message is shown.
							if (str_email != null && str_pwd != null) {
								BasicDialog basicDialog = new BasicDialog();
								basicDialog.showDialog(SignUp.this,"Oops!",str_email + " " + str_pwd,false,false, 0);
							} else if (str_email != null) {
								BasicDialog basicDialog = new BasicDialog();
								basicDialog.showDialog(SignUp.this,"Oops!",str_email,false,false, 0);
							} else if (str_pwd != null) {
								BasicDialog basicDialog = new BasicDialog();
								basicDialog.showDialog(SignUp.this,"Oops!",str_pwd,false,false, 0);
							} else {
								BasicDialog basicDialog = new BasicDialog();
								basicDialog.showDialog(SignUp.this,"Oops!",msg,false,false, 0);
							}
						} else if (msg.equalsIgnoreCase("Incorrect Email ID or Password")) {
							BasicDialog basicDialog = new BasicDialog();
							basicDialog.showDialog(SignUp.this,"Oops!","Please check your email or password and try again",false,false, 0);
						} else {
							BasicDialog basicDialog = new BasicDialog();
							basicDialog.showDialog(SignUp.this,"Oops!",msg,false,false, 0);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				// A transport failure closes the progress dialog and shows a generic connectivity
				// message.
				ProgressBarDialog.dismiss(SignUp.this);
				BasicDialog basicDialog = new BasicDialog();
				basicDialog.showDialog(SignUp.this,"Oops!", "Our server is not responding. Please check your internet connection and try again.",false,false, 0);
			}
		});
	}
	
	private void uploadImage() {
		// The progress dialog is shown before the null check and stays open across both the upload
		// and the sign-up call.
		ProgressBarDialog.show(SignUp.this, "");
		if (imageFile != null) {
			HashMap<String, String> map = new HashMap<>();
			map.put("image", imageFile.toString());
			// The file is sent as a multipart part with the wildcard image type.
			final TypedFile typedFile = new TypedFile("image/*", imageFile);
			RestClient.getApi(SignUp.this).uploadImage(typedFile, new Callback<String>() {
				@Override
				public void success (String body, final Response response) {
					handleUploadResponse(body, response);
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					ProgressBarDialog.dismiss(SignUp.this);
					BasicDialog basicDialog = new BasicDialog();
					basicDialog.showDialog(SignUp.this,"Oops!", "Our server is not responding. Please check your internet connection and try again.",false,false, 0);
				}

				public void handleUploadResponse(String body, final Response response) {
					Log.e("IMAGE UPLOAD RESPONSE==", ",," + body);
					// Connectivity is checked again after the upload returns. When offline, the
					// body is not parsed and sign-up is not submitted.
					if (!Utils.isNetworkConnected(SignUp.this)){
						BasicDialog basicDialog = new BasicDialog();
						basicDialog.showDialog(SignUp.this,"No Internet Connection!",getString(R.string.pls_check_network_connection),false,false, 0);
					}else{
						try {
							// Parsing the upload response
							JSONObject resultObj = new JSONObject(body);
							final String msg = resultObj.getString("message");

							if (msg.equalsIgnoreCase("success")) {
								// On success the progress dialog stays open. The sign-up response
								// handler closes it later.
								submitSignUp(resultObj.getString("filename"));
							} else {
								BasicDialog dialog = new BasicDialog();
								dialog.showDialog(SignUp.this,"Oops!","Server Error Occurred",false,false, 0);
								ProgressBarDialog.dismiss(SignUp.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ProgressBarDialog.dismiss(SignUp.this);
						}
					}
				}
			});
		}
	}
	
}
