/*
 * Drives sharing a journey from the Discover screen, using the JourneysTest helpers for sign-in,
 * drawer taps, waiting and reading Firebase. openShare waits until the app sees a connection
 * before it taps the row. share types an address and presses the positive button. goOffline
 * changes the connectivity service and tells every registered network callback. The tests check
 * the confirmation message and the copies written under sharedJourneys, and that the address and
 * connection checks keep anything from being written.
 */
package com.briririx.betterguide;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.models.Journey;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareJourneyTest extends JourneysTest {

    /** Opens Discover, once the app knows it is online, and taps the row's share button. */
    private static Dialog openShare(MainActivity main, String name) {
        // The share path reads AppController's network state, so a tap made before it turns
        // CONNECTED would take the offline branch that the second test checks.
        waitFor(() -> AppController.getInstance().getNetworkState() == NetworkInfo.State.CONNECTED);
        drawer(main, "Discover");
        // Tapping this view of the row brings up the dialog whose email field share fills.
        discoverRow(main, name, R.id.delete_button);
        return ShadowDialog.getLatestDialog();
    }

    private static void share(Dialog dialog, String email) {
        ((EditText) dialog.findViewById(R.id.dialog_email_field)).setText(email);
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        // Gives the click's work 100 ms of idle time before the caller inspects the dialog or the
        // field's error.
        idle(100);
    }

    /** The device loses its network, as the connectivity service tells it. */
    private static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // Changing the active network info alone notifies no one. Calling onLost on each
        // registered callback does, and the wait below holds until AppController has taken the
        // change.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
        }
        waitFor(() -> AppController.getInstance().getNetworkState() == NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void sharedJourneyIsWrittenForTheRecipientAndUnderItsId() throws Exception {
        String email = newEmail();
        MainActivity main = signedIn(email);
        Journey journey = savedEarlier("Evening Calm");

        share(openShare(main, "Evening Calm"), "friend.one@mail.example");
        waitFor(() -> dialogMessage() != null);
        assertEquals("You successfully shared the journey with friend.one@mail.example", dialogMessage());
        String copy = firebase("sharedJourneys/friend,one@mail,example/" + journey.getJourneyId());
        assertTrue(copy, copy.contains("\"journeyName\":\"Evening Calm\"") && copy.contains("\"isShared\":true")
                && copy.contains("\"sharedBy\":\"" + email + "\""));
        // The same journey is also written under its id alone, and the two copies must match as
        // JSON text.
        assertEquals(copy, firebase("sharedJourneys/" + journey.getJourneyId()));
    }

    @Test
    public void shareNeedsAnAddressAndAConnection() throws Exception {
        MainActivity main = signedIn(newEmail());
        Journey journey = savedEarlier("Evening Calm");
        Dialog dialog = openShare(main, "Evening Calm");

        share(dialog, "");
        assertEquals("Please enter a valid email address", ((EditText) dialog.findViewById(R.id.dialog_email_field)).getError());
        // This address has an @ but no dot after it, and it is rejected like the empty one; the
        // dialog stays open for another try.
        share(dialog, "friend.one@mail");
        assertEquals("Please enter a valid email address", ((EditText) dialog.findViewById(R.id.dialog_email_field)).getError());
        assertTrue(dialog.isShowing());

        goOffline();
        share(dialog, "friend.one@mail.example");
        // Offline, a valid address closes the dialog and shows the message instead, and nothing
        // reaches sharedJourneys.
        assertFalse(dialog.isShowing());
        assertEquals("You need an internet connection to share a journey. Please connect to the internet and try again", dialogMessage());
        dialogOk();
        assertNull(firebase("sharedJourneys/" + journey.getJourneyId()));

        // offline, the row's share button tells the same instead of asking for an address
        discoverRow(main, "Evening Calm", R.id.delete_button);
        assertEquals("You need an internet connection to share a journey. Please connect to the internet and try again", dialogMessage());
    }
}
