/*
 * Plain holder whose underscore field names match the keys of the server's profile array.
 */
package com.briririx.betterguide.models;

import android.support.annotation.Keep;

/**
 * One profile of an account, an element of the server's "profile" array; also written to
 * Firebase inside UserItem.
 */
@Keep
public class Profile {

    /**
     * No SerializedName, so Gson maps these fields by their exact names; renaming one stops that
     * key from being read.
     */
    private String profile_id;

    private String user_unique_id;

    private String name;

    private String email;

    private String image;

    /**
     * The no-argument constructor lets Gson and Firebase build instances before they fill the
     * fields.
     */
    public Profile() {
    }

    public String getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(String profile_id) {
        this.profile_id = profile_id;
    }

    public String getUser_unique_id() {
        return user_unique_id;
    }

    public void setUser_unique_id(String user_unique_id) {
        this.user_unique_id = user_unique_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
