/*
 * Declares the Retrofit 2 endpoints, each returning an unexecuted Call whose result is the raw
 * ResponseBody, left to the caller to read and parse. Most requests come in pairs, a DEV method
 * and a regular one, with identical paths and parameters, so the caller's choice between them does
 * not change the request. The paths have no leading slash, so Retrofit 2 resolves them relative to
 * the base URL's path, which therefore needs a trailing slash. Form calls send a map or single
 * field as form-encoded fields; the upload calls send one multipart part whose name comes from the
 * MultipartBody.Part itself.
 */
package com.briririx.betterguide.server;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface BetterGuideAPI
{
    //login
    @FormUrlEncoded
    @POST("dev/healthnavigation/activation/better_guide/API_V2/users/api_login")
    Call<ResponseBody> loginDev(@FieldMap HashMap<String, String> requestParam);

    @FormUrlEncoded
    @POST("dev/healthnavigation/activation/better_guide/API_V2/users/api_login")
    Call<ResponseBody> login(@FieldMap HashMap<String, String> requestParam);

    @FormUrlEncoded
    @POST("dev/healthnavigation/activation/better_guide/API_V2/profile/api_createProfile")
    Call<ResponseBody> addProfileDEV(@FieldMap HashMap<String, String> requestParam);

    @FormUrlEncoded
    @POST("dev/healthnavigation/activation/better_guide/API_V2/profile/api_createProfile")
    Call<ResponseBody> addProfile(@FieldMap HashMap<String, String> requestParam);

    @FormUrlEncoded
    @POST("dev/healthnavigation/activation/better_guide/API_V2/Profile/api_editProfile")
    Call<ResponseBody> editProfileDEV(@FieldMap HashMap<String, String> requestParam);

    @FormUrlEncoded
    @POST("dev/healthnavigation/activation/better_guide/API_V2/Profile/api_editProfile")
    Call<ResponseBody> editProfile(@FieldMap HashMap<String, String> requestParam);

    @FormUrlEncoded
    @POST("dev/healthnavigation/activation/better_guide/API_V2/Profile_items/api_getItemList")
    Call<ResponseBody> getCustomJourneyDetailDEV(@FieldMap HashMap<String, String> requestParam);

    @FormUrlEncoded
    @POST("dev/healthnavigation/activation/better_guide/API_V2/Profile_items/api_getItemList")
    Call<ResponseBody> getCustomJourneyDetail(@FieldMap HashMap<String, String> requestParam);

    /**
     * This pair uses the API path instead of API_V2 and sends only a single "profile_id" field.
     */
    @FormUrlEncoded
    @POST("dev/healthnavigation/activation/better_guide/API/Profile_items/api_getItems")
    Call<ResponseBody> getCustomJourneysDEV(@Field("profile_id") String profileID);

    @FormUrlEncoded
    @POST("dev/healthnavigation/activation/better_guide/API/Profile_items/api_getItems")
    Call<ResponseBody> getCustomJourneys(@Field("profile_id") String profileID);

    @Multipart
    @POST("dev/healthnavigation/activation/better_guide/API_V2/fileUpload/upload_file")
    Call<ResponseBody> uploadImageDEV(@Part MultipartBody.Part image);

    @Multipart
    @POST("dev/healthnavigation/activation/better_guide/API_V2/fileUpload/upload_file")
    Call<ResponseBody> uploadImage(@Part MultipartBody.Part image);
}
