/*
 * Shows the user's profiles in a RecyclerView, where a row whose id is the text "Add Profile" acts
 * as a create-profile tile; taps and long presses go to a ProfileAdapterListener. deleteProfile
 * posts the row's ids through RestClient. On a success reply it replaces the cached DataLogin in
 * Prefs and the adapter's own list with the server's profile list plus a new placeholder, then
 * redraws every row. A ProgressBarDialog is shown while the call runs, and most outcomes end in a
 * BasicDialog message.
 */
package com.briririx.betterguide.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.activities.ProfileActivity;
import com.briririx.betterguide.controls.WrapContentDraweeView;
import com.briririx.betterguide.dialogs.BasicDialog;
import com.briririx.betterguide.dialogs.ProgressBarDialog;
import com.briririx.betterguide.helpers.LogHelper;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.interfaces.ProfileAdapterListener;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.Profile;
import com.briririx.betterguide.retrofit.RestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {

    private final ProfileActivity activity;
    private ArrayList<Profile> profiles = new ArrayList<>();

    private final ProfileAdapterListener listener;

    public ProfileAdapter(Activity activity, ArrayList<Profile> profiles, ProfileAdapterListener listener) {

        // The constructor accepts any Activity but casts it, so anything other than a
        // ProfileActivity throws ClassCastException here.
        this.activity = (ProfileActivity) activity;
        this.profiles = profiles;
        this.listener = listener;
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProfileViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final ProfileViewHolder holder, final int position) {

        bindProfile(holder, position);
    }

    public ProfileViewHolder createProfileViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_item, parent, false);

        return new ProfileViewHolder(view, listener);
    }

    public void bindProfile(final ProfileViewHolder holder, int position) {

        // A placeholder row is recognised only by its id text, compared case-insensitively, and
        // its name and image fields are not read.
        if (profiles.get(position).getProfile_id().equalsIgnoreCase("Add Profile"))
        {
            holder.image.setImageResource(R.drawable.plus_white_50);
            holder.nameText.setText("Add Profile");
        }
        else {
            // An empty image string shows the default picture, not a recycled view's earlier one.
            if (!profiles.get(position).getImage().isEmpty()) {
                holder.image.setImageURI(Uri.parse(profiles.get(position).getImage()), activity);
            }
            else holder.image.setImageResource(R.drawable.profile_img);

             // Names are shown title-cased through Prefs.toTitleCase.
             holder.nameText.setText(Prefs.toTitleCase(profiles.get(position).getName()));
        }
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    /**
     * The position must be a current index into profiles, because both ids are read from that row
     * before the request goes out.
     */
    public void deleteProfile(int position) {

        // Shown before the request starts. The success handler and the failure handler each
        // dismiss it.
        ProgressBarDialog.show(activity, "");

        HashMap<String, String> map = new HashMap<>();
        map.put("profile_id", profiles.get(position).getProfile_id());
        map.put("unique_id", profiles.get(position).getUser_unique_id());

        RestClient.getApi(activity).delete_profile(map, new Callback<String>() {
            @Override
            public void success(String s, Response response) {

                handleResponse(s, response);
            }

            public void handleResponse(String jsonString, Response response) {
                LogHelper.error("deleteProfileResponse==", ",," + jsonString);
                try {
                    final JSONObject jObj = new JSONObject(jsonString);
                    LogHelper.error("json", "" + jObj);
                    // getString throws JSONException if "message" is absent, which skips to the
                    // catch and then to dismissing the progress dialog.
                    String message = jObj.getString("message");
                    if (message.equalsIgnoreCase("success")) {

                        JSONArray profileArray = jObj.getJSONArray("profile");

                        Gson gson = new Gson();
                        TypeToken<List<Profile>> profileToken = new TypeToken<List<Profile>>() {
                        };
                        // Inside this callback, profiles is the parsed server list, which shadows
                        // the adapter field; the field is reached through ProfileAdapter.this.
                        ArrayList<Profile> profiles = gson.fromJson(profileArray.toString(), profileToken.getType());

                        Prefs prefs    = Prefs.getInstance(activity);
                        DataLogin dataLogin = prefs.getObject("dataLogin", DataLogin.class);

                        // Without a stored DataLogin, neither Prefs nor the visible list changes,
                        // yet the success dialog below is still shown.
                        if(dataLogin != null) {
                            dataLogin.getProfiles().clear();
                            dataLogin.setProfiles(profiles);
                            prefs.putObject("dataLogin", dataLogin);

                            ProfileAdapter.this.profiles.clear();
                            Profile p = new Profile();
                            p.setProfile_id("Add Profile");
                            // The placeholder is appended after the list was handed to DataLogin
                            // and saved, and it becomes the last row of the adapter.
                            profiles.add(p);
                            ProfileAdapter.this.profiles.addAll(profiles);
                            // A full refresh, since every row may have moved.
                            ProfileAdapter.this.notifyDataSetChanged();
                        }

                        new BasicDialog().showDialog(activity, "Success!", "Congratulations! You have successfully deleted your Profile.", false, false, 0);

                    } else if (message.equalsIgnoreCase("failed")) {

                        // A failed reply is expected to carry validation_errors with both
                        // profile_id and unique_id. A missing key throws JSONException and goes to
                        // the catch.
                        JSONObject validation_errors = jObj.getJSONObject("validation_errors");

                        String profile_id_error = validation_errors.getString("profile_id");
                        String unique_id_error = validation_errors.getString("unique_id");
                        if (profile_id_error == null && unique_id_error == null)
                            new BasicDialog().showDialog(activity, "Oops!", message, false, false, 0);
                        else {
                            // Only the profile_id error text goes into the message shown.
                            message = "Please check your " + profile_id_error;
                            new BasicDialog().showDialog(activity, "Oops!", message, false, false, 0);
                        }
                    } else {
                        // Any other message from the server is shown as it is.
                        new BasicDialog().showDialog(activity, "Oops!", message, false, false, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Placed after the try/catch so the progress dialog closes whether or not the
                // reply parsed.
                ProgressBarDialog.dismiss(activity);
            }

            @Override
            public void failure(RetrofitError error) {
                // Network and HTTP errors close the progress dialog and show a fixed connection
                // message instead of any text from the server.
                ProgressBarDialog.dismiss(activity);

                new BasicDialog().showDialog(activity, "Oops!", "Our server is not responding. Please check your internet connection and try again.", false, false, 0);
            }
        });
    }

    /**
     * Declared as an inner class so it can use the activity for fonts and display size, and the
     * adapter's list on click.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final ProfileAdapterListener listener;
        public final TextView nameText;
        public final WrapContentDraweeView image;

        private final LinearLayout container;

        public ProfileViewHolder(View view, ProfileAdapterListener listener) {
            super(view);
            this.listener = listener;

            // The font is read from assets for every holder created.
            Typeface face = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");


            nameText = (TextView) view.findViewById(R.id.nameText);
            nameText.setTypeface(face);

            container = (LinearLayout) view.findViewById(R.id.container);
            image = (WrapContentDraweeView) view.findViewById(R.id.image);

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // On displays narrower than 1536 pixels, the container gets full width and a fixed
            // height of 250 pixels (LayoutParams sizes are in pixels) before ASSL.Init. Wider
            // displays keep the layout's size.
            if (width < 1536) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 250);
                container.setLayoutParams(params);

                ASSL.Init(container);
            }
            container.setOnClickListener(this);
            container.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Passes the adapter's live list, placeholder row included, along with the
                // holder's current position, which may be RecyclerView.NO_POSITION.
                listener.onProfileSelected(profiles, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onProfileLongPressed(profiles, getAdapterPosition());
            }
            // The long press is consumed, so the tap that ends it does not select the profile too.
            return true;
        }
    }

}
