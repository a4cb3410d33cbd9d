/*
 * Holding screen for an account that is waiting for activation. It applies ASSL on narrower
 * screens and sets Open Sans fonts from assets. If Intercom reports unread conversations, it opens
 * their list right away. The single button opens the app link in a viewing app. Back does not
 * leave directly but shows a logout question instead.
 */
package com.briririx.betterguide.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.dialogs.BasicDialog;

import io.intercom.android.sdk.Intercom;

import rmn.androidscreenlibrary.ASSL;

public class AwaitActivationActivity extends Activity implements View.OnClickListener {

    private Button actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_await_activation);

        //*************** RESIZE ACC TO SCREEN SIZE START********************

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        // Only screens narrower than 1536 pixels hand the container to ASSL; wider screens keep
        // the layout as inflated.
        if (screenWidth < 1536) {
            RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
            new ASSL(this, container, 1134, 720, false);
        }
        //*************** RESIZE ACC TO SCREEN SIZE END********************/

        setupViews();

        // The conversation list opens on creation only when the Intercom client has at least one
        // unread conversation.
        if (Intercom.client().getUnreadConversationCount() > 0)
            Intercom.client().displayConversationsList();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves this screen directly; it only shows the logout question through
        // BasicDialog.
        BasicDialog basicDialog = new BasicDialog();
        basicDialog.showDialog(AwaitActivationActivity.this, "Logout Application!",
                "Do you really want to Logout from application?", true, false, 7);
    }

    private void setupViews() {
        TextView welcomeText = (TextView) findViewById(R.id.welcomeText);
        actionButton = (Button) findViewById(R.id.actionButton);

        // Both typefaces are read from the app's assets each time the views are set up.
        Typeface tfLight = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
        welcomeText.setTypeface(tfLight);
        Typeface tfRegular = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        actionButton.setTypeface(tfRegular);
        actionButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.actionButton:
                // Opens the app_link string as an ACTION_VIEW intent, so any app that handles that
                // link may receive it.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.app_link))));
                overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
                break;
        }
    }

}
