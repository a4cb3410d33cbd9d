/*
 * Shows one video in a player fragment under a toolbar whose up arrow closes the screen. The video
 * id comes from the launching intent's "videoId" extra. On first creation the id is passed to
 * YouTubeFragment, which is added to the fragment container. Back and the up arrow both finish the
 * activity directly.
 */
package com.briririx.betterguide.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.briririx.betterguide.controls.YouTubeFragment;

import com.briririx.betterguide.R;

public class YouTubePlayerActivity extends AppCompatActivity
{

    private String videoId;
    private FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(2130968611);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Valid right after setSupportActionBar, because the toolbar then serves as the action
        // bar. The up arrow it shows is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("BetterGuide Tutorials");

        fragmentManager = getSupportFragmentManager();

        videoId = getIntent().getStringExtra("videoId");
        // Without a video id there is nothing to play, so the activity closes at once.
        // A recreated activity gets its player fragment back from the saved state.
        if (videoId == null)
        {
            finish();
        }
        else if (savedInstanceState == null)
        {
            YouTubeFragment fragment = YouTubeFragment.newInstance(videoId);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The transaction goes onto the back stack, but onBackPressed below finishes the
            // activity instead of popping it. One Back press closes the player rather than first
            // leaving an empty container.
            transaction.addToBackStack("youTubeFragment");
            transaction.add(R.id.fragmentContainer, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the up arrow is reported as handled. Any other item returns false, so the
        // framework's normal handling continues.
        boolean handled = false;
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }
        return handled;
    }
}
