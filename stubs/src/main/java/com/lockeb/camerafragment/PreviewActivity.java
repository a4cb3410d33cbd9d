// Stands in for com.lockeb.camerafragment.PreviewActivity (a fork of florent37's CameraFragment, not
// served): shows a captured photo; Confirm returns RESULT_OK with its path, Retake deletes it.
package com.lockeb.camerafragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

public class PreviewActivity extends Activity {
    public static final String FILE_PATH_ARG = "file_path_arg";

    public static Intent newIntentPhoto(Context context, String filePath) {
        return new Intent(context, PreviewActivity.class).putExtra(FILE_PATH_ARG, filePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String filePath = getIntent().getStringExtra(FILE_PATH_ARG);

        ImageView image = new ImageView(this);
        image.setImageBitmap(BitmapFactory.decodeFile(filePath));
        Button confirm = new Button(this);
        confirm.setText("Confirm");
        confirm.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(FILE_PATH_ARG, filePath));
            finish();
        });
        Button retake = new Button(this);
        retake.setText("Retake");
        retake.setOnClickListener(v -> {
            new File(filePath).delete();
            setResult(RESULT_CANCELED);
            finish();
        });

        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(retake, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }
}
