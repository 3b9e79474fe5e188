/*
 * Loads VideoAdapter.selectedPath into the layout's VideoView and starts it at once, so the path
 * must be set before launch.
 */
package com.melmemex.sender.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import app.videos.list.VideoAdapter;

import com.melmemex.sender.R;

/**
 * Plays the video last tapped in the videos list, and closes when paused.
 */
public class PlayVideoDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_video_dialog_activity);
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoPath(VideoAdapter.selectedPath);
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After finishing, a new launch is needed to watch again; playback never resumes.
        finish();
    }
}
