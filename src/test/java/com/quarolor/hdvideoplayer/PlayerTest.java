/*
 * Plays three 60-second videos a, b and c from Movies, opened from the list, by index or by a view
 * intent from another app, and checks state after advancing the main looper's clock. Tests cover
 * starting playback, the write-settings permission check, orientation and surface size for a
 * portrait video, the controller's timing, seeking and pausing, the end of a video, next and
 * previous, a video that fails to open, and releasing the player on leaving.
 */
package com.quarolor.hdvideoplayer;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import com.quarolor.hdvideoplayer.Activities.MainActivity;
import com.quarolor.hdvideoplayer.Activities.VideoPlayerActivity;
import com.quarolor.hdvideoplayer.Utils.ExtractThumbUtility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends Fixture {
    /**
     * Kept to build a content Uri for the view intent.
     */
    private File a;

    @Before
    public void library() throws Exception {
        a = addVideo("Movies/a.mp4", 60000, 10);
        addVideo("Movies/b.mp4", 60000, 10);
        addVideo("Movies/c.mp4", 60000, 10);
    }

    @Test
    public void tappedVideoPlays() {
        MainActivity main = openEntry(R.id.all_videos);
        // Row 1 is b; the player is built from the intent MainActivity started.
        tap(list(main), 1);
        VideoPlayerActivity player = play(shadowOf(main).getNextStartedActivity());
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.loading).getVisibility());
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals("b", text(player.getWindow().getDecorView(), R.id.title));
        assertEquals("Pause", text(player.getWindow().getDecorView(), R.id.pause));
    }

    @Test
    public void withoutWriteSettingsTheAppAsksAndCloses() {
        Context app = RuntimeEnvironment.getApplication();
        // Setting the write-settings app op to MODE_ERRORED leaves the app without that
        // permission, so tapping a video asks for it instead of playing.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity main = openEntry(R.id.all_videos);
        tap(list(main), 0);
        assertEquals("Permission is required", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.getAction());
        // Cancelling the settings screen closes MainActivity.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void videoFromAnotherAppPlays() {
        videoWidth = 720;
        videoHeight = 1280;
        VideoPlayerActivity player = play(new Intent(Intent.ACTION_VIEW,
                ExtractThumbUtility.getVideoContentUri(RuntimeEnvironment.getApplication(), a)));
        assertTrue(player.isPlaying());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        View surface = player.findViewById(R.id.videoSurface);
        // The 720x1280 video fits the 470 px height, so its width is 720 × 470 / 1280 = 264.375,
        // kept as 264.
        assertEquals(264, surface.getLayoutParams().width);
        assertEquals(470, surface.getLayoutParams().height);
    }

    @Test
    public void controllerShowsFollowsSeeksAndPauses() {
        VideoPlayerActivity player = playIndex(0);
        View root = player.getWindow().getDecorView();
        View controls = player.findViewById(R.id.controls);
        View surface = player.findViewById(R.id.videoSurface);
        // A drag that does not move is a tap, which shows the controls.
        drag(surface, 100, 100, 100, 100);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // After 2500 ms the current time shows 0:02, seconds truncated, and the end 1:00 for 60000
        // ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("0:02", text(root, R.id.time_current));
        assertEquals("1:00", text(root, R.id.time_end));

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekbar);
        // Calls the seek bar's listener as a user change; the progress value 30000 seeks to 30000
        // ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        idle();
        assertEquals(30000, player.getCurrentPosition());

        click(player, R.id.pause);
        assertFalse(player.isPlaying());
        assertEquals("Play", text(root, R.id.pause));
        click(player, R.id.pause);
        assertTrue(player.isPlaying());

        // Four seconds without a touch after resuming is enough for the controls to hide.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, controls.getVisibility());
    }

    @Test
    public void endOfVideoOffersReplayFromTheStart() {
        VideoPlayerActivity player = playIndex(0);
        // 61 s passes the 60 s end, so the video completes with the controls shown and the button
        // reading Play.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(player.isComplete());
        assertEquals(View.VISIBLE, player.findViewById(R.id.controls).getVisibility());
        assertEquals("Play", text(player.getWindow().getDecorView(), R.id.pause));

        // Play after completion restarts from the start, under 1000 ms in.
        click(player, R.id.pause);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() < 1000);
    }

    @Test
    public void nextWrapsAndPreviousStopsAtTheFirst() {
        // Index 2 is c, the last video: next wraps to a, previous at a stays on a, and from b
        // previous returns to a.
        VideoPlayerActivity player = playIndex(2);
        View root = player.getWindow().getDecorView();
        click(player, R.id.next);
        assertEquals("a", text(root, R.id.title));
        assertTrue(player.isPlaying());
        click(player, R.id.previous);
        assertEquals("a", text(root, R.id.title));
        click(player, R.id.next);
        assertEquals("b", text(root, R.id.title));
        click(player, R.id.previous);
        assertEquals("a", text(root, R.id.title));
    }

    @Test
    public void aVideoThatCannotBeOpenedClosesThePlayer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File broken = addVideo("Movies/d.mp4", 60000, 10);
        // Setting the data source for d's content Uri throws IOException; opened as index 3 d
        // fails, and reaching it by next from c closes the player too.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, ExtractThumbUtility.getVideoContentUri(app, broken)), new IOException());
        assertTrue(playIndex(3).isFinishing());
        VideoPlayerActivity player = playIndex(2);
        click(player, R.id.next);
        assertTrue(player.isFinishing());
    }

    @Test
    public void exitAndBackReleaseAndLeave() {
        VideoPlayerActivity player = playIndex(0);
        click(player, R.id.exit);
        assertTrue(player.isFinishing());
        // The field is read by name through reflection, so renaming mMediaPlayer breaks this
        // check.
        assertNull(ReflectionHelpers.getField(player, "mMediaPlayer"));

        player = playIndex(0);
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertNull(ReflectionHelpers.getField(player, "mMediaPlayer"));
    }
}
