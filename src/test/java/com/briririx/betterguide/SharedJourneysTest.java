/*
 * Checks the Shared Journeys screen for a journey that someone else shared with the signed-in
 * address. sharedWith writes one journey with a single 5-second phase to both sharedJourneys
 * paths. openSharedJourneys reopens the screen until the app's listeners have brought that journey
 * into the list. One test removes the row through its confirm dialog and checks that the list,
 * Realm and the recipient's Firebase path all drop it; the other opens the row's details.
 */
package com.briririx.betterguide;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.fragments.JourneyGenericFragment;
import com.briririx.betterguide.fragments.SharedJourneysFragment;
import com.briririx.betterguide.manager.FirebaseManager;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SharedJourneysTest extends JourneysTest {

    /** What a friend's ShareJourneyDialog writes when sharing a journey with that address. */
    private static Journey sharedWith(String email) {
        Journey journey = new Journey();
        journey.setJourneyId(UUID.randomUUID().toString());
        journey.setJourneyName("Friend's Focus");
        journey.setDescription("From a friend");
        journey.setCustom(true);
        journey.setShared(true);
        journey.setSharedBy("friend.two@mail.example");
        journey.setDateAdded(System.currentTimeMillis());
        JourneyPhase phase = new JourneyPhase();
        phase.setPhaseName("Phase 1");
        phase.setHz("528");
        phase.setLengthSecondsTotal(5);
        journey.getPhases().add(phase);
        // The null second argument means no completion listener, so the write finishes in the
        // background and openSharedJourneys polls for its result.
        FirebaseDatabase.getInstance().getReference().child("sharedJourneys/" + FirebaseManager.toFirebaseKey(email) + "/" + journey.getJourneyId()).setValue(journey, null);
        FirebaseDatabase.getInstance().getReference().child("sharedJourneys/" + journey.getJourneyId()).setValue(journey, null);
        return journey;
    }

    /** Opens Shared Journeys (again, until the share has come through the listeners) and returns its list. */
    private static RecyclerView openSharedJourneys(MainActivity main) {
        // A one-element array lets the lambda hand the list out, because a lambda can only capture
        // effectively final locals.
        RecyclerView[] list = {null};
        waitFor(() -> {
            // Opening the screen again rebuilds its list, so each poll sees what the listeners
            // have stored so far.
            drawer(main, "Shared Journeys");
            list[0] = shown(main).getView().findViewById(R.id.journeysRecyclerView);
            return list[0].getAdapter().getItemCount() > 0;
        });
        // Lets the list settle for 100 ms before the tests read its first row.
        idle(100);
        return list[0];
    }

    @Test
    public void journeySharedWithMeIsListedAndRemoved() throws Exception {
        String email = newEmail();
        MainActivity main = signedIn(email);
        Journey journey = sharedWith(email);

        RecyclerView list = openSharedJourneys(main);
        assertTrue(shown(main) instanceof SharedJourneysFragment);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Friend's Focus", ((TextView) row.findViewById(R.id.titleText)).getText().toString());
        assertEquals("Shared By: friend.two@mail.example", ((TextView) row.findViewById(R.id.sharedByText)).getText().toString());

        // On a received journey, the shareButton view opens the removal dialog whose
        // confirm_button is pressed next.
        row.findViewById(R.id.shareButton).performClick();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        idle(100);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(JourneyRealmHelper.getSharedJourneys().isEmpty());
        // Only the copy under the recipient's key is checked; the id-only path that sharedWith
        // also writes is not looked at.
        assertNull(firebase("sharedJourneys/" + FirebaseManager.toFirebaseKey(email) + "/" + journey.getJourneyId()));
    }

    @Test
    public void journeySharedWithMeOpensFromTheList() throws Exception {
        String email = newEmail();
        MainActivity main = signedIn(email);
        sharedWith(email);

        RecyclerView list = openSharedJourneys(main);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.detailsButton).performClick();
        // Half a second lets the fragment change and the details screen's setup finish before
        // shown(main) is read.
        idle(500);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof JourneyGenericFragment);
        assertEquals("Friend's Focus", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
    }
}
