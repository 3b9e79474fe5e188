/*
 * Displays a single photo, whose path is read from the static FileAdapter.selectedPhotoPath,
 * loading it with Glide into an ImageView. The activity finishes itself on the first pause, with a
 * closing animation, so leaving it in any way ends it.
 */
package com.melmemex.sender.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import app.videos.list.FileAdapter;

import com.melmemex.sender.R;

public class ViewPhotoDialogActivity extends Activity {

    private ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_photo_dialog_activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        photoView = findViewById(R.id.imageView);
        // The path comes from the static FileAdapter.selectedPhotoPath, which must be set before
        // this activity starts.
        loadPhoto(FileAdapter.selectedPhotoPath);
    }

    /**
     * Finishing here means a home press or a screen switch closes the viewer instead of keeping it
     * in the back stack.
     */
    @Override
    public void onPause() {
        super.onPause();
        finish();
        overridePendingTransition(R.anim.photo_activity_constant, R.anim.photo_activity_close);
    }

    private void loadPhoto(String path) {
        // Prefixes the path to make a file URI string, which Glide loads into photoView.
        String url = "file:///" + path;
        Glide.with(this).load(url).into(photoView);
    }
}
