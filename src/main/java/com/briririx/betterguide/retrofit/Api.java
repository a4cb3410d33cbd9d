/*
 * Declares the Retrofit 1 endpoints of the backend as asynchronous calls. Each method returns void
 * and reports its result through the Callback, which receives the whole response body as a String
 * because RestClient installs StringConverter. Every path is appended to the endpoint set in
 * RestClient. All methods except the upload send their map entries as form-encoded fields. Callers
 * get an implementation from RestClient.getApi, which also adds the auth headers and the error
 * handler to every call declared here.
 */
package com.briririx.betterguide.retrofit;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface Api
{
	/**
	 * The keys and values of the map are sent as form field names and values; the interface fixes
	 * no required keys.
	 */
	@FormUrlEncoded
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/users/api_registration")
	void signUp(@FieldMap HashMap<String, String> requestParam,
			Callback<String> callback);

	@FormUrlEncoded
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/users/api_trialDaysLeft")
	void trialDay(@FieldMap HashMap<String, String> requestParam,
				  Callback<String> callback);

	@FormUrlEncoded
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/users/api_login")
	void loginEmail(@FieldMap HashMap<String, String> requestParam,
			Callback<String> callback);

	@FormUrlEncoded
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/users/api_forgotPassword")
	void forgotPassword(@FieldMap HashMap<String, String> requestParam,
			Callback<String> callback);


	@FormUrlEncoded
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/users/api_active")
	void activateUser(@FieldMap HashMap<String, String> requestParam,
					  Callback<String> callback);

	@FormUrlEncoded
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/profile/api_createProfile")
	void addProfile(@FieldMap HashMap<String, String> requestParam,
			Callback<String> callback);

	/**
	 * This path uses "Profile" with a capital P, while the create and delete paths use "profile";
	 * the path is sent exactly as written.
	 */
	@FormUrlEncoded
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/Profile/api_editProfile")
	void edit_profile(@FieldMap HashMap<String, String> requestParam,
			Callback<String> callback);

	@FormUrlEncoded
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/profile/delete_profile")
	void delete_profile(@FieldMap HashMap<String, String> requestParam,
			Callback<String> callback);

	/**
	 * Posts to api_getItems, while fetchParticularJourney below posts to api_getItemList; the two
	 * differ only in the endpoint name.
	 */
	@FormUrlEncoded
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/Profile_items/api_getItems")
	void fetchJourney(@FieldMap HashMap<String, String> requestParam,
			Callback<String> callback);

	@FormUrlEncoded
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/Profile_items/api_getItemList")
	void fetchParticularJourney(@FieldMap HashMap<String, String> requestParam,
			Callback<String> callback);
	
	/**
	 * updateJourney and addJourney post to the same api_addItem path, so the fields in the map are
	 * the only thing that tells the two requests apart.
	 */
	@FormUrlEncoded
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/Profile_items/api_addItem")
	void updateJourney(@FieldMap HashMap<String, String> requestParam,
			Callback<String> callback);
	
	@FormUrlEncoded
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/Profile_items/api_addItem")
	void addJourney(@FieldMap HashMap<String, String> requestParam,
			Callback<String> callback);
	
	/**
	 * Sends one multipart request whose single part is named "image" and holds the file's content
	 * and MIME type from the TypedFile.
	 */
	@Multipart
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/fileUpload/upload_file")
	void uploadImage( @Part("image") TypedFile image,
			 Callback<String> callback);
	
	
	@FormUrlEncoded
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/Profile_items/api_search_item")
	void searchJourney(@FieldMap HashMap<String, String> requestParam,
			Callback<String> callback);
	
	@FormUrlEncoded
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/Profile_items/api_import_item")
	void importJourney(@FieldMap HashMap<String, String> requestParam,
			Callback<String> callback);
	
	@FormUrlEncoded
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/Profile_items/api_deleteItem")
	void deleteJourney(@FieldMap HashMap<String, String> requestParam,
			Callback<String> callback);
	
	/**
	 * Unlike the other form calls, this map holds Object values, so each value is turned into its
	 * string form when written as a form field.
	 */
	@FormUrlEncoded
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/patient_report/api_saveResult")
	void UpdateResult(@FieldMap HashMap<String, Object> requestParam,
			Callback<String> callback);
	
	@FormUrlEncoded
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/patient_report/api_viewHistory")
	void ViewHistory(@FieldMap HashMap<String, String> requestParam,
			Callback<String> callback);
	
	@FormUrlEncoded
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/patient_report/api_sortHistory")
	void viewParticularHistory(@FieldMap HashMap<String, String> requestParam,
			Callback<String> callback);
	
	/**
	 * This path also uses "Profile" with a capital P.
	 */
	@FormUrlEncoded
	@POST("/dev/healthnavigation/activation/better_guide/API_V2/Profile/get_report_count")
	void get_report_count(@FieldMap HashMap<String, String> requestParam,
							  Callback<String> callback);
}
