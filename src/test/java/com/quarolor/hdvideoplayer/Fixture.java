/*
 * Prepares the Robolectric host that the app's tests run on: a content provider under the "media"
 * authority, AsyncTask work run on the calling thread, and media players that report the fixture's
 * video size. Subclasses add videos with addVideo, which writes the file, its row and the player's
 * media info. They then drive screens with the helpers, each of which idles the main looper so
 * posted work has finished before the test checks. Player tests go through play or playIndex,
 * which send by hand the surface and size callbacks a device would send.
 */
package com.quarolor.hdvideoplayer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarolor.hdvideoplayer.Activities.MainActivity;
import com.quarolor.hdvideoplayer.Activities.VideoPlayerActivity;
import com.quarolor.hdvideoplayer.Utils.VideosAndFoldersUtility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mediastore.MediaStoreStub;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The host as the app meets it: the media store stand-in, videos on disk, and the player's media. */
@RunWith(RobolectricTestRunner.class)
public abstract class Fixture {
    /**
     * A fresh directory for each test; every addVideo path is resolved under it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set these before play to choose the size every new player reports, which play also passes to
     * onVideoSizeChanged.
     */
    protected int videoWidth = 1280;
    protected int videoHeight = 720;

    @Before
    public void setUpHost() {
        // "media" is the authority of the MediaStore content Uris, so the app's queries and
        // inserts reach MediaStoreStub.
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        // AsyncTask work runs at once on the calling thread unless a test calls holdBackground.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The fields are read when each player is created, so a change to videoWidth or
        // videoHeight made before play takes effect.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", videoWidth);
            ReflectionHelpers.setField(shadow, "videoHeight", videoHeight);
        });
    }

    /** A file under the temporary folder, its media-store row, and media that the player can play. */
    protected File addVideo(String path, int duration, long size) throws Exception {
        File file = new File(folder.getRoot(), path);
        // Creates the parent directories, so nested paths such as a/b/c.mp4 work.
        file.getParentFile().mkdirs();
        file.createNewFile();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        // The title is the name without .mp4; for example, clip.mp4 gives clip.
        values.put(MediaStore.Video.Media.TITLE, file.getName().replace(".mp4", ""));
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.DURATION, duration);
        // The row always records 1280 by 720; the size a player reports comes from videoWidth and
        // videoHeight instead.
        values.put(MediaStore.Video.Media.WIDTH, 1280);
        values.put(MediaStore.Video.Media.HEIGHT, 720);
        values.put(MediaStore.Video.Media.SIZE, size);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_ADDED, 1764547200L);
        // Inserted through the application's resolver, so the row lands in the provider registered
        // above; the returned Uri names the new row.
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // Registers media info keyed by the row's Uri, with the given duration and a preparation
        // delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
        return file;
    }

    /** Background work waits in the returned list until the test runs it, as a slow device would. */
    protected static List<Runnable> holdBackground() {
        List<Runnable> background = new ArrayList<>();
        // Replaces the immediate executor set in setUpHost for this test; run the list's entries
        // to let the work finish.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        return background;
    }

    protected static void idle() {
        // Runs every task that is due on the main looper, such as posts and fragment commits.
        shadowOf(getMainLooper()).idle();
    }

    protected static MainActivity openEntry(int entryId) {
        // setup takes the activity through create, start and resume before the click.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(entryId).performClick();
        idle();
        return activity;
    }

    protected static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listview);
    }

    protected static void tap(ListView list, int position) {
        // Builds a fresh row view for the position and clicks it through the list's item-click
        // path.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    /** An action of the list's action mode, as its action bar item would run it. */
    protected static void clickAction(ListView list, int itemId) {
        // The action mode must already be open; both fields are read by name through reflection.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        ActionMode.Callback callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        callback.onActionItemClicked(mode, mode.getMenu().findItem(itemId));
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Starts the player and creates its surface, and reports the video's size, as the device does. */
    protected VideoPlayerActivity play(Intent intent) {
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.videoSurface);
        // Iterates over a copy, so a callback that changes the holder's callback list during
        // surfaceCreated does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        idle();
        // Sends by hand, with a null player, the size report a device gives after preparing.
        activity.onVideoSizeChanged(null, videoWidth, videoHeight);
        idle();
        return activity;
    }

    /** Plays the store's videos as the list hands them on, from the given index. */
    protected VideoPlayerActivity playIndex(int index) {
        Bundle videoInfo = new Bundle();
        videoInfo.putInt("video_index", index);
        // The same list, in the same display-name order, that fetchAllVideos gives the app, so
        // index counts in that order.
        videoInfo.putSerializable("video_list", (Serializable) new VideosAndFoldersUtility(RuntimeEnvironment.getApplication()).fetchAllVideos());
        return play(new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video_info", videoInfo));
    }

    protected static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // There is a single move event, so the whole distance arrives at once and a drag past the
        // slop chooses its gesture and applies its value in one step.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
        // The up ends the gesture; a drag that never passed the slop would count as a tap here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    protected static void click(Activity activity, int id) {
        // performClick runs the view's click listener directly; idle then lets any posted work
        // finish.
        activity.findViewById(id).performClick();
        idle();
    }
}
