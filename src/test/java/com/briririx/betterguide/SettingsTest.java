/*
 * Opens the settings on the main screen of an account with a chosen profile, checks the settings
 * list's section header and volume-mode row, and changes the mode through the row's choice dialog.
 */
package com.briririx.betterguide;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.fragments.SettingsFragment;
import com.briririx.betterguide.manager.SettingsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends ChosenProfileTest {

    @Test
    public void settingsListTheVolumeModeAndStoreTheModeChosen() throws Exception {
        MainActivity main = chooseProfile("ann@mail.example");
        // no menu item opens the settings: the activity's own method does
        Method openSettings = MainActivity.class.getDeclaredMethod("openSettings");
        // getDeclaredMethod also finds non-public methods, and setAccessible lets the test call
        // openSettings regardless of its access level.
        openSettings.setAccessible(true);
        openSettings.invoke(main);
        // The idle lets the fragment transaction commit before the container is queried.
        idle(500);
        Fragment settings = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(settings instanceof SettingsFragment);
        RecyclerView list = settings.getView().findViewById(R.id.recycler);
        // The list has exactly two items: the General section header and the volume row.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("General", ((TextView) row(list, 0).findViewById(R.id.section_text)).getText().toString());
        View volume = row(list, 1);
        assertEquals("Volume Mode", ((TextView) volume.findViewById(R.id.primaryText)).getText().toString());
        // The volume row hides its toggle and opens a dialog when clicked.
        assertEquals(View.GONE, volume.findViewById(R.id.toggle).getVisibility());

        volume.findViewById(R.id.container).performClick();
        MaterialDialog modes = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Select Volume Mode", modes.getTitleView().getText().toString());
        // Before any choice is made, index 0 is selected.
        assertEquals(0, modes.getSelectedIndex());
        // The dialog's list is given time to lay out before row 1 is clicked.
        idle(100);
        row(modes.getRecyclerView(), 1).performClick();
        modes.getActionButton(DialogAction.POSITIVE).performClick();
        // After the positive button, the picked index, 1 here, is what SettingsManager reports as
        // the volume key mode.
        assertEquals(1, SettingsManager.getInstance().getVolumeKeyMode());

        // the dialog opens again on the mode stored
        volume.findViewById(R.id.container).performClick();
        assertEquals(1, ((MaterialDialog) ShadowDialog.getLatestDialog()).getSelectedIndex());
    }
}
