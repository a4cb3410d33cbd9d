/*
 * Robolectric tests for the Discover list. They cover row order and lock icons, covers on recycled
 * rows, row status as sync events arrive, and the edit and delete buttons of a custom journey's
 * row. Journeys come from the assets, from serverJourney before MainActivity opens, or from a
 * write to the remote store while it runs. Row updates are driven by posting to the default
 * EventBus with BetterGuideService.currentJourney set to the journey being synced, and both are
 * process-wide state shared with the app.
 */
package com.briririx.betterguide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.events.SyncProgressEvent;
import com.briririx.betterguide.events.SyncStateEvent;
import com.briririx.betterguide.fragments.CustomJourneyFragment;
import com.briririx.betterguide.fragments.JourneyGenericFragment;
import com.briririx.betterguide.manager.SettingsManager;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.services.BetterGuideService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DiscoverTest extends JourneyScreensTest {

    @Test
    public void discoverListsTheJourneysInTheirOrderWithTheProtectedOnesLastAndOpensOne() {
        // Both protected journeys are put on the server before MainActivity opens, with Zen
        // written first.
        serverJourney(protectedJourney("ZEN", "Zen", "pw"));
        serverJourney(protectedJourney("CALM", "Calm", "pw"));
        MainActivity main = openMain();
        // Waits until Realm holds the asset journeys plus these two, so the list loads with all of
        // them.
        waitFor(() -> JourneyRealmHelper.getAllJourneys().size() == ASSET_JOURNEYS + 2);
        openDrawerItem(main, "Discover");

        RecyclerView list = main.findViewById(R.id.journeys_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = discoverRow(main, i);
            names.add(text(row, R.id.name_text));
            boolean locked = row.findViewById(R.id.lock_icon).getVisibility() == View.VISIBLE;
            // Uses the name as the message. The lock must show exactly for Calm and Zen.
            assertEquals(names.get(i), names.get(i).equals("Calm") || names.get(i).equals("Zen"), locked);
            assertEquals("Begin Journey", text(row, R.id.status_text));
            // rows scrolled in again take earlier rows' views: a protected one shows the default
            // cover, whatever cover its view held (drawn here as Picasso draws a loaded one, the
            // storage host being out of reach)
            ImageView cover = row.findViewById(R.id.journeyImage);
            // A locked row must show no drawable even if its recycled view held a cover.
            if (locked) {
                assertNull(names.get(i), cover.getDrawable());
            } else {
                // Unlocked rows get a solid drawable, so any view reused later for a locked row
                // carries a cover in.
                cover.setImageDrawable(new ColorDrawable(0xff336699));
            }
        }
        // Asset journeys come in their order and the protected ones last, Calm before Zen,
        // although Zen was put first.
        assertEquals("[Cleanse, Organs, Nutrition, General Detox, Nutrition Tune-up, Cleanse Smart Journey, "
                + "Cleanse Album, Organs Smart Journey, Nutrition Smart Journey, Calm, Zen]", names.toString());
        // scrolled back up, the rows that showed a lock show none
        for (int i = names.size() - 3; i >= 0; i--) {
            assertEquals(names.get(i), View.GONE, discoverRow(main, i).findViewById(R.id.lock_icon).getVisibility());
        }

        // Tapping a row's cover opens that journey's screen.
        discoverRow(main, names.indexOf("Nutrition Tune-up")).findViewById(R.id.journeyImage).performClick();
        idle(500);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof JourneyGenericFragment);
        assertEquals("Nutrition Tune-up", text(shown.getView(), R.id.journey_name_text));
        // The toolbar title is found through the window's decor view, not inside the fragment.
        assertEquals("Nutrition Tune-up", text(main.getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void downloadRowsFollowTheSyncEvents() {
        // Sets player mode 2, with which a journey not yet synced shows "Download".
        SettingsManager.getInstance().setPlayerMode(2);
        MainActivity main = openMain();
        openDrawerItem(main, "Discover");
        int organs = discoverPosition(main, "Organs");
        assertEquals("Download", text(discoverRow(main, organs), R.id.status_text));

        // BetterGuideService downloading the Organs tracks.
        BetterGuideService.currentJourney = JourneyRealmHelper.getJourney("ORGANS");
        EventBus.getDefault().post(new SyncProgressEvent(BetterGuideService.currentJourney, 42.7));
        idle(100);
        View row = discoverRow(main, organs);
        assertEquals("Downloading", text(row, R.id.status_text));
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressView).getVisibility());
        // 42.7 is drawn as "42%", so the fraction is dropped rather than rounded.
        assertEquals("42%", drawnText(row.findViewById(R.id.progressView)));
        // Only the journey named in the event changes. Other rows keep "Download".
        assertEquals("Download", text(discoverRow(main, discoverPosition(main, "Nutrition")), R.id.status_text));

        // Marks the journey synced in Realm before the state event, so the row then reads "Begin
        // Journey".
        JourneyRealmHelper.setJourneySync("ORGANS", true);
        EventBus.getDefault().post(new SyncStateEvent(BetterGuideService.currentJourney));
        idle(100);
        row = discoverRow(main, organs);
        assertEquals("Begin Journey", text(row, R.id.status_text));
        assertEquals(View.GONE, row.findViewById(R.id.download_container).getVisibility());

        // A journey the list doesn't hold (one made since it loaded) has no row to change.
        EventBus.getDefault().post(new SyncStateEvent(new Journey("NEW-1", "New", 1L)));
        idle(100);
        // Checks the log under the "EventBus" tag for an IndexOutOfBoundsException, rather than
        // expecting the post itself to throw.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            assertFalse(item.msg, item.msg.contains("IndexOutOfBoundsException"));
        }
    }

    @Test
    public void loadedCustomJourneysAreAnnouncedAndTheirRowsEditAndShare() {
        MainActivity main = openMain();
        openDrawerItem(main, "Discover");
        Journey custom = new Journey("c-1", "My Tones", 1L);
        custom.setCustom(true);
        custom.addPhase(new JourneyPhase("Low", "100,110", 0));
        // Writes the custom journey under this profile's customJourneys node while Discover is
        // already shown.
        firebase().child("customJourneys").child(PROFILE_ID).child("c-1").setValue(custom, null);
        // The "Ready!" text is shown once the loaded custom journey is announced.
        waitFor(() -> shows(main.getWindow().getDecorView(), "Ready!"));

        int position = discoverPosition(main, "My Tones");
        View row = discoverRow(main, position);
        // Only custom journeys are expected to show an edit button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.edit_button).getVisibility());
        // The delete button on this row opens a dialog holding an EditText.
        row.findViewById(R.id.delete_button).performClick();
        idle(100);
        assertNotNull(shownDialog());
        EditText email = shownDialog().findViewById(2131755465);
        assertNotNull(email);
        shownDialog().findViewById(2131755432).performClick();

        discoverRow(main, position).findViewById(R.id.edit_button).performClick();
        idle(500);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof CustomJourneyFragment);
        // The editor receives the journey's id under the "id" argument.
        assertEquals("c-1", shown.getArguments().getString("id"));
    }

    private static Journey protectedJourney(String id, String name, String password) {
        // A protected journey with a password and one phase whose hz holds two comma-joined
        // values.
        Journey journey = new Journey(id, name, 1L);
        journey.setProtected(true);
        journey.setPassword(password);
        journey.addPhase(new JourneyPhase("Secret", "111,222", 0));
        return journey;
    }

    /** The text FreshDownloadView draws. */
    private static String drawnText(View view) {
        // Draws the view on a 100 × 100 canvas that records every string passed to this drawText
        // overload. Text drawn through other overloads is not recorded.
        StringBuilder drawn = new StringBuilder();
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text);
            }
        });
        return drawn.toString();
    }
}
