/*
 * Identifies the signed-in user to Intercom, Appsee and Crashlytics. identifyMainUser registers
 * the account's own email. identifyAllProfiles registers a derived address for the profile whose
 * id matches the session's active profile. Both take the first profile as the account owner, fall
 * back to the stored "Email" preference when that profile's email is empty, and log Intercom out
 * before registering.
 */
package com.briririx.betterguide.helpers;

import android.content.Context;

import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.Profile;
import com.appsee.Appsee;
import com.crashlytics.android.Crashlytics;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

public class IntercomHelper
{
    /**
     * Expects at least one profile, since get(0) is read without a check or try block. Only the
     * profile whose id equals session.getProfileId() is registered.
     */
    public static void identifyAllProfiles(Context context, DataLogin session)
    {
        // Logging out first means the registration below replaces any earlier Intercom identity.
        Intercom.client().logout();
        String email = "";
        for(Profile profile : session.getProfiles())
        {
            if(profile.getProfile_id().equals(session.getProfileId()))
            {
                if(session.getProfiles().get(0).getEmail().isEmpty())
                {
                    email = Prefs.getInstance(context).getString("Email", "");
                }
                else
                {
                    email = session.getProfiles().get(0).getEmail();
                }
                Appsee.setUserId(email);
                // The derived address is the profile name without spaces and lowercased, then "-",
                // then the account email's hashCode. Example: "Ann Lee" gives "annlee-" followed
                // by the hash. A negative hash gives a double dash.
                Registration registration = Registration.create().withEmail(profile.getName().replace(" ", "").toLowerCase() + "-" + email.hashCode() + "@mail.example");
                Intercom.client().registerIdentifiedUser(registration);

                // Uses the same derived address as the registration and attaches the owner's name
                // and email as custom attributes.
                UserAttributes attributes = new UserAttributes.Builder()
                        .withName(profile.getName())
                        .withEmail(profile.getName().replace(" ", "").toLowerCase() + "-" + email.hashCode() + "@mail.example")
                        .withCustomAttribute("account_name", session.getProfiles().get(0).getName())
                        .withCustomAttribute("account_email", email)
                        .withCustomAttribute("account_type", "profile")
                        .withCustomAttribute("device_name", AppController.getInstance().getDeviceName()).build();

                Intercom.client().updateUser(attributes);
            }
        }

        // Runs after the loop, so the Appsee user id ends up as the first profile's name, not the
        // email set inside the loop.
        Appsee.setUserId(session.getProfiles().get(0).getName());
    }

    /**
     * The whole body is in a try block; any exception is sent to Crashlytics instead of reaching
     * the caller.
     */
    public static void identifyMainUser(Context context, DataLogin session)
    {
        try
        {
            if (session.getProfiles().size() > 0)
            {
                String email = "";
                if(session.getProfiles().get(0).getEmail().isEmpty())
                {
                    email = Prefs.getInstance(context).getString("Email", "");
                }
                else
                {
                    email = session.getProfiles().get(0).getEmail();
                }

                Appsee.setUserId(email);
                // Logout comes after the Appsee call but before the new registration.
                Intercom.client().logout();
                Registration registration = Registration.create().withEmail(email);
                Intercom.client().registerIdentifiedUser(registration);

                // gender and existing_condition come from preferences and are empty strings when
                // unset.
                UserAttributes attributes = new UserAttributes.Builder()
                        .withName(session.getProfiles().get(0).getName())
                        .withEmail(email)
                        .withCustomAttribute("gender", Prefs.getInstance(context).getString("Gender", ""))
                        .withCustomAttribute("existing_condition", Prefs.getInstance(context).getString("ExistingCondition", ""))
                        .withCustomAttribute("account_type", "main")
                        .withCustomAttribute("device_name", AppController.getInstance().getDeviceName()).build();

                Intercom.client().updateUser(attributes);
            }
            // Uses the first profile's email as stored, without the preference fallback used
            // above.
            Crashlytics.setUserEmail(session.getProfiles().get(0).getEmail());
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }
}
