/*
 * Tests the journey import reached from the search box on the main screen. `search` types the
 * text, taps the search icon and lets the app run. Picking a result and confirming must store it
 * in Realm as a custom journey, list it in Discover and write its first phase's track file. The
 * second test covers the validation messages for blank and short text, and the no-result message.
 */
package com.briririx.betterguide;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.fragments.DiscoverFragment;
import com.briririx.betterguide.helpers.FileUtils;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.database.JourneyRealmHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ImportJourneyTest extends JourneysTest {

    /**
     * Returns the input so the caller can watch its suggestion popup.
     */
    private static AutoCompleteTextView search(MainActivity main, String text) {
        AutoCompleteTextView input = main.findViewById(R.id.et_search);
        input.setText(text);
        main.findViewById(R.id.iv_search).performClick();
        idle(100);
        return input;
    }

    @Test
    public void pickedResultIsImportedAndListedInDiscover() throws Exception {
        MainActivity main = signedIn(newEmail());
        AutoCompleteTextView input = search(main, "calm");
        // Results arrive asynchronously, so the test waits for the suggestion popup.
        waitFor(input::isPopupShowing);
        assertEquals(1, input.getAdapter().getCount());
        assertEquals("Calm Evening", input.getAdapter().getItem(0));

        ListView results = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // The click goes to the popup's own list, as a finger would, which leads to the
        // confirmation message.
        results.performItemClick(results.getChildAt(0), 0, 0);
        idle(100);
        assertEquals("Do you really want to import this journey?", dialogMessage());
        dialogOk();
        // Both conditions are waited on together, because the switch to Discover and the listing
        // of the new journey may land in different looper turns.
        waitFor(() -> shown(main) instanceof DiscoverFragment && discoverHas(main, "Calm Evening"));

        Journey imported = null;
        // If several journeys share the name, the last one found is the one checked.
        for (Journey journey : JourneyRealmHelper.getAllJourneys()) {
            if (journey.getJourneyName().equals("Calm Evening")) {
                imported = journey;
            }
        }
        assertNotNull(imported);
        assertTrue(imported.isCustom());
        assertEquals(2, imported.getPhases().size());
        assertEquals("432", imported.getPhases().get(0).getHz());
        // The first phase lasts 300 s, with an exact match since the delta is 0.
        assertEquals(300, imported.getPhases().get(0).getLengthSecondsTotal(), 0);
        File track = new File(FileUtils.getTracksDirectory(), FileUtils.getCoilFileName(imported, "Phase 1", null));
        // The file is complete when its length is 44 + 300 * 44100 * 2 = 26,460,044 bytes, so the
        // wait ends only once the whole 300-second phase has been written.
        waitFor(() -> track.length() == 44 + 300 * 44100 * 2);
    }

    @Test
    public void searchNeedsThreeCharactersAndSaysWhenNothingIsFound() throws Exception {
        MainActivity main = signedIn(newEmail());
        // Two spaces count as no text and get the empty-input message.
        search(main, "  ");
        assertEquals("Please enter text to Import Journey.", dialogMessage());
        dialogOk();
        search(main, "ca");
        // The expected text has a double space before "to"; it must match the app's message
        // exactly.
        assertEquals("Please enter at least 3 characters  to Import Journey.", dialogMessage());
        dialogOk();
        search(main, "zzz");
        // Three characters pass validation; the reply for a term with no match is awaited, since
        // it comes asynchronously.
        waitFor(() -> "No result Found.".equals(dialogMessage()));
    }
}
