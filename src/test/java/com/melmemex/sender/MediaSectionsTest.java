/*
 * Robolectric tests of the music, photo and video sections of MainActivity, run against rows and
 * files seeded with the Fixtures helpers row and fileOfSize. list(position) builds the activity
 * once, reuses it, switches the ViewPager to a page and returns that page's RecyclerView, so
 * seeding must happen before the first list call. Click tests take the intent the activity started
 * and build the dialog activity from it, then check what it shows or plays. Setting the activity
 * field back to null makes the next list call build a fresh activity.
 */
package com.melmemex.sender;

import static com.melmemex.sender.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melmemex.sender.activities.MainActivity;
import com.melmemex.sender.activities.PlayMusicDialogActivity;
import com.melmemex.sender.activities.PlayVideoDialogActivity;
import com.melmemex.sender.activities.ViewPhotoDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaSectionsTest {

    /**
     * Built lazily by list and shared by every call in one test; a test sets it to null to get a
     * new activity.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        Fixtures.setUp();
        // Storage is granted before any activity exists, because list builds MainActivity and its
        // sections only after seeding.
        grantStorage();
    }

    /**
     * Pages are 1 for music, 2 for photos and 3 for videos. The tag "android:switcher:<pager
     * id>:<position>" is the one FragmentPagerAdapter gives its page fragments, which is how the
     * page's fragment is found.
     */
    private RecyclerView list(int position) {
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(position, false);
        // Idling lets the page fragment create its view before it is looked up; without it getView
        // could still be missing.
        idle();
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position)
                .getView().findViewById(R.id.recyclerView);
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own intent only.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void musicIsSortedByTitleWithArtistAndSize() throws Exception {
        // The rows are seeded out of order (beat, Anthem, cello), so the expected title order
        // comes from sorting.
        row("audio", "beat", "Band B", fileOfSize("beat.mp3", 1023 * 1024).getPath());
        row("audio", "Anthem", "Band A", fileOfSize("anthem.mp3", 1024 * 1024).getPath());
        row("audio", "cello", "Band C", fileOfSize("cello.mp3", 1317011).getPath());
        RecyclerView music = list(1);
        assertEquals(List.of("Anthem", "beat", "cello"), texts(music, R.id.music_title));
        assertEquals(List.of("Band A", "Band B", "Band C"), texts(music, R.id.music_artist));
        // 1024*1024 bytes is exactly 1 MB ("1.0 MB"), 1023*1024 stays in KB ("1023.0 KB"), and
        // 1317011 / 1048576 = 1.25599… is rounded to "1.26 MB".
        assertEquals(List.of("1.0 MB", "1023.0 KB", "1.26 MB"), texts(music, R.id.fileSize));
    }

    @Test
    public void aSecondScanReplacesTheListedPaths() throws Exception {
        String song = fileOfSize("song.mp3", 10).getPath();
        String photo = fileOfSize("photo.png", 10).getPath();
        String clip = fileOfSize("clip.mp4", 10).getPath();
        row("audio", "Song", "Singer", song);
        row("images", photo, "100");
        row("video", "Clip", "1000", clip);
        for (int run = 0; run < 2; run++) {
            activity = null;
            // Two full builds run against the same seeded rows; each static list still holds one
            // path, so a later scan replaces the lists instead of adding to them.
            list(3);
        }
        // The path lists are static on MainActivity, so they are still readable after the
        // activities are gone.
        assertEquals(List.of(song), MainActivity.musicPaths);
        assertEquals(List.of(photo), MainActivity.photoPaths);
        assertEquals(List.of(clip), MainActivity.videoPaths);
    }

    @Test
    public void anEmptySectionSaysSo() {
        RecyclerView music = list(1);
        // With nothing seeded the music list is empty, and the hint is a TextView next to the
        // RecyclerView in its parent.
        TextView hint = ((View) music.getParent()).findViewById(R.id.textView);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(activity.getString(R.string.empty), hint.getText().toString());
    }

    @Test
    public void videosAreSortedByTitleWithDurationAndSize() throws Exception {
        row("video", "zoo", "3600000", fileOfSize("zoo.mp4", 2048).getPath());
        row("video", "Ant", "59999", fileOfSize("ant.mp4", 512).getPath());
        row("video", "mid", null, fileOfSize("mid.mp4", 0).getPath());
        RecyclerView videos = list(3);
        assertEquals(List.of("Ant", "mid", "zoo"), texts(videos, R.id.video_title));
        // 3600000 ms is one hour ("01:00:00"). 59999 ms shows "00:00:59", so partial seconds are
        // dropped rather than rounded. A null duration gives the unpadded "0:0:0".
        assertEquals(List.of("00:00:59", "0:0:0", "01:00:00"), texts(videos, R.id.video_duration));
        // 512 bytes is "0.5 KB", 0 bytes "0.0 KB" and 2048 bytes "2.0 KB".
        assertEquals(List.of("0.5 KB", "0.0 KB", "2.0 KB"), texts(videos, R.id.fileSize));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosAreNewestFirstAndOpenInTheViewerUntilPaused() throws Exception {
        File older = fileOfSize("older.png", 0);
        // Only the newer file gets a real image, an 8×8 red PNG; the older one stays empty.
        File newer = fileOfSize("newer.png", 0);
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(newer)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The third values, 100 and 200, decide the order: clicking the first row shows red, so
        // the row with 200 is listed first.
        row("images", older.getPath(), "100");
        row("images", newer.getPath(), "200");
        List<View> photos = rows(list(2));
        assertEquals(2, photos.size());
        assertNotNull(photos.get(0).findViewById(R.id.checkBox));

        photos.get(0).findViewById(R.id.photo_icon).performClick();
        Intent open = started();
        assertEquals(ViewPhotoDialogActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ViewPhotoDialogActivity> viewer =
                Robolectric.buildActivity(ViewPhotoDialogActivity.class, open).setup();
        ImageView photo = viewer.get().findViewById(R.id.imageView);
        // The photo is set on the ImageView after setup, so the test polls for the drawable
        // instead of reading it at once.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.RED, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0));

        // Pausing the viewer is enough to finish it.
        viewer.pause();
        assertTrue(viewer.get().isFinishing());
    }

    @Test
    public void thumbnailsOpenTheMusicAndVideoPlayers() throws Exception {
        String song = fileOfSize("song.mp3", 10).getPath();
        String clip = fileOfSize("clip.mp4", 10).getPath();
        row("audio", "Song", "Singer", song);
        row("video", "Clip", "1000", clip);
        // The song is registered with the shadow player as 1000 ms long with no preparation delay,
        // so the music dialog can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A one-element array holds the shadow, because the lambda can only write through an
        // effectively final reference.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((MediaPlayer created, ShadowMediaPlayer shadow) -> player[0] = shadow);

        rows(list(1)).get(0).findViewById(R.id.music_thumbnail).performClick();
        Intent play = started();
        assertEquals(PlayMusicDialogActivity.class.getName(), play.getComponent().getClassName());
        ActivityController<PlayMusicDialogActivity> music =
                Robolectric.buildActivity(PlayMusicDialogActivity.class, play).setup();
        assertEquals("Song", ((TextView) music.get().findViewById(R.id.textView)).getText().toString());
        assertEquals(DataSource.toDataSource(song), player[0].getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        music.pause();
        // Pausing the music dialog takes the player to END, that is released, and finishes the
        // dialog.
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
        assertTrue(music.get().isFinishing());

        // The same activity is reused; list(3) only switches the pager to the videos page.
        rows(list(3)).get(0).findViewById(R.id.video_thumbnail).performClick();
        Intent watch = started();
        assertEquals(PlayVideoDialogActivity.class.getName(), watch.getComponent().getClassName());
        VideoView video = Robolectric.buildActivity(PlayVideoDialogActivity.class, watch).setup().get()
                .findViewById(R.id.videoView);
        assertEquals(clip, shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
