/*
 * Plays one 60-second video and drives the player by clicking its buttons and dragging on the
 * video surface, then checks the overlay message, the surface's layout size, the requested
 * orientation and the system brightness and volume.
 */
package com.quarolor.hdvideoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.quarolor.hdvideoplayer.Activities.VideoPlayerActivity;
import com.quarolor.hdvideoplayer.VideoPlayer.ResizeSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A 1280x720 video on the host's 320x470 pixel screen. */
public class PlayerControlsTest extends Fixture {
    private VideoPlayerActivity player;
    private View surface;

    @Before
    public void playing() throws Exception {
        addVideo("Movies/a.mp4", 60000, 10);
        player = playIndex(0);
        surface = player.findViewById(R.id.videoSurface);
    }

    /**
     * The R.id.info text is the overlay message each control shows, such as a size name or zoom
     * percent.
     */
    private String info() {
        return text(player.getWindow().getDecorView(), R.id.info);
    }

    private void assertSurface(int width, int height) {
        assertEquals(width, surface.getLayoutParams().width);
        assertEquals(height, surface.getLayoutParams().height);
    }

    @Test
    public void lockIgnoresAllButUnlocking() {
        click(player, R.id.lock);
        assertEquals(View.GONE, player.findViewById(R.id.controls).getVisibility());
        assertEquals("Unlock", text(player.getWindow().getDecorView(), R.id.lock));
        // A drag that does not move acts as a tap; while locked it does not bring the controls
        // back, and back does not finish the player.
        drag(surface, 100, 100, 100, 100);
        assertEquals(View.GONE, player.findViewById(R.id.controls).getVisibility());
        player.onBackPressed();
        assertFalse(player.isFinishing());

        click(player, R.id.lock);
        assertEquals(View.VISIBLE, player.findViewById(R.id.controls).getVisibility());
    }

    @Test
    public void rotateTurnsTheScreen() {
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        click(player, R.id.rotate);
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        click(player, R.id.rotate);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void screenSizeStepsThroughTheSizes() {
        // Fit Screen scales 1280x720 by 320 / 1280 to 320x180; Stretch fills all 320x470; 100% is
        // the native 1280x720, then the cycle returns to Fit Screen.
        assertSurface(320, 180);
        click(player, R.id.screen_size);
        assertEquals("Stretch", info());
        assertSurface(320, 470);
        click(player, R.id.screen_size);
        assertEquals("100%", info());
        assertSurface(1280, 720);
        click(player, R.id.screen_size);
        assertEquals("Fit Screen", info());
        assertSurface(320, 180);
    }

    @Test
    public void zoomStepsAndStopsAtItsBounds() {
        // One step in gives 110% of the fitted size, 320x180 to 352x198; the second zoom-out
        // leaves 100% unchanged, so zoom does not go below it.
        click(player, R.id.zoom_in);
        assertEquals("110%", info());
        assertSurface(352, 198);
        click(player, R.id.zoom_out);
        click(player, R.id.zoom_out);
        assertEquals("100%", info());
        assertSurface(320, 180);
    }

    @Test
    public void unknownVideoSizeLeavesTheSurface() {
        // Passing 0 for the video's width and height leaves the 10x20 params unchanged.
        ResizeSurfaceView view = new ResizeSurfaceView(player, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(10, 20));
        view.adjustSize(320, 470, 0, 0, "Fit Screen");
        assertEquals(10, view.getLayoutParams().width);
        assertEquals(20, view.getLayoutParams().height);
    }

    @Test
    public void dragsChangeBrightnessVolumeAndPosition() {
        Context app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        // Brightness starts at 100 of 255; an upward 90 px drag on the left raises it to 227, and
        // 227 / 255 is 0.89, so 89% is shown.
        drag(surface, 40, 150, 40, 60);
        assertEquals(227, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(227 / 255f, player.getWindow().getAttributes().screenBrightness, 0.001);
        assertEquals("Brightness : 89%", info());

        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The same upward drag on the right raises volume from 5 by half its maximum, rounded, as
        // brightness rose by 127, about half of 255.
        drag(surface, 280, 150, 280, 60);
        assertEquals(5 + Math.round(max / 2f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(info().startsWith("Volume : "));

        // A 160 px horizontal drag, half the 320-wide surface, seeks to about half of 60000 ms and
        // leaves the controls hidden.
        drag(surface, 40, 90, 200, 90);
        assertTrue(Math.abs(player.getCurrentPosition() - 30000) < 100);
        assertEquals(View.GONE, player.findViewById(R.id.controls).getVisibility());
    }
}
