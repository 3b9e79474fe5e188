/*
 * Shows MusicAdapter.selectedTitle and plays MusicAdapter.selectedPath, so both must be set before
 * launch. The MediaPlayer is prepared synchronously in onCreate and released in onPause, which
 * also ends the activity.
 */
package com.melmemex.sender.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;

import app.videos.list.MusicAdapter;

import com.melmemex.sender.R;

import java.io.IOException;

/**
 * Plays the track last tapped in the music list. Like the photo viewer it closes when paused.
 */
public class PlayMusicDialogActivity extends Activity {

    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_music_dialog_activity);
        TextView title = findViewById(R.id.textView);
        title.setText(MusicAdapter.selectedTitle);
        player = new MediaPlayer();
        try {
            player.setDataSource(MusicAdapter.selectedPath);
            // prepare() blocks until the file is ready to play.
            player.prepare();
            player.start();
        } catch (IOException e) {
            // On an IOException only the stack trace is printed, and the dialog stays open without
            // sound.
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A released player cannot be used again, which is why the activity finishes instead of
        // resuming.
        player.release();
        finish();
    }
}
