/*
 * Drives MainActivity's All Videos and Folders lists under Robolectric over four videos added
 * before each test: two in Movies, one in Camera and one in Movies/Old. Tests check rows, fire
 * action items and dialogs, and compare what is shown with the durations and sizes passed to
 * addVideo. Deletes are checked on disk, through a fresh stored-video count and through the
 * adapter.
 */
package com.quarolor.hdvideoplayer;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.quarolor.hdvideoplayer.Activities.MainActivity;
import com.quarolor.hdvideoplayer.Utils.TheUtility;
import com.quarolor.hdvideoplayer.Utils.VideosAndFoldersUtility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LibraryTest extends Fixture {
    private File beach, hills, cat, old;

    @Before
    public void library() throws Exception {
        // Arguments are a relative path, a duration in ms and a size in bytes: beach is 1 MiB and
        // hills 2 MiB, so the two together show as 3.0 MB.
        beach = addVideo("Movies/beach.mp4", 65000, 1048576);
        hills = addVideo("Movies/hills.mp4", 3723000, 2097152);
        cat = addVideo("Camera/cat.mp4", 12000, 2048);
        old = addVideo("Movies/Old/old.mp4", 1000, 100);
    }

    /**
     * Builds a fresh row view with nothing to recycle, so the color read reflects the current
     * checked state.
     */
    private static int rowColor(ListView list, int position) {
        return ((ColorDrawable) list.getAdapter().getView(position, null, list).findViewById(R.id.background).getBackground()).getColor();
    }

    /**
     * Reads storage through a new VideosAndFoldersUtility, so the count does not depend on what
     * the list shows.
     */
    private static int storedVideos() {
        return new VideosAndFoldersUtility(RuntimeEnvironment.getApplication()).fetchAllVideos().size();
    }

    /**
     * Confirms a delete and checks the last row while it runs; until its result is back on the UI
     * thread, the list and its adapter agree.
     */
    private static void confirmDelete(ListView list) {
        // Background work is queued, not run, so the OK click starts the delete without finishing
        // it.
        List<Runnable> background = holdBackground();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        list.setItemChecked(list.getCount() - 1, true);
        background.forEach(Runnable::run);
        assertEquals(list.getCount(), list.getAdapter().getCount());
        idle();
    }

    @Test
    public void listsLoadWhenTheScreenTurnsWhileLoading() {
        // Each pair is an entry's view id and its expected rows: 4 videos, or 3 folders because
        // Movies/Old is listed apart from Movies.
        int[][] entries = {{R.id.all_videos, 4}, {R.id.folders, 3}};
        for (int[] entry : entries) {
            List<Runnable> background = holdBackground();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            click(controller.get(), entry[0]);
            // The recreate happens while the load is held, as when the screen turns mid-load;
            // controller.get() then returns the new activity.
            controller.recreate();
            background.forEach(Runnable::run);
            idle();
            assertEquals(entry[1], list(controller.get()).getAdapter().getCount());
        }
    }

    @Test
    public void allVideosListsEveryVideo() {
        ListView list = list(openEntry(R.id.all_videos));
        assertEquals(4, list.getAdapter().getCount());
        // With these videos row 2 is hills.mp4; its 3723000 ms is 3723 s, or 1 h 2 min 3 s, shown
        // as 1:02:03.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("hills.mp4", text(row, R.id.name));
        assertEquals("1:02:03", text(row, R.id.duration));
        assertEquals("1280x720", text(row, R.id.resolution));
        assertNotNull(row.findViewById(R.id.thumb).getBackground());
    }

    @Test
    public void foldersListTheirVideosAndBackReturns() {
        MainActivity activity = openEntry(R.id.folders);
        ListView list = list(activity);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Movies", text(row, R.id.name));
        // Movies counts 2, not 3, because old.mp4 sits in its own Movies/Old folder.
        assertEquals("Videos : 2", text(row, R.id.videoCount));

        // Tapping a folder shows its videos in the same activity under the folder's name; back
        // then restores the folder list rather than the home screen.
        tap(list, 0);
        assertEquals("Movies", activity.getTitle().toString());
        assertEquals(2, list(activity).getAdapter().getCount());

        activity.onBackPressed();
        idle();
        assertEquals("Folders", activity.getTitle().toString());
        assertEquals(3, list(activity).getAdapter().getCount());
    }

    @Test
    public void videoDetailsForOneAndSeveral() {
        ListView list = list(openEntry(R.id.all_videos));
        list.setItemChecked(2, true);
        assertEquals(0xFF5170FF, rowColor(list, 2));
        assertEquals(Color.TRANSPARENT, rowColor(list, 0));
        clickAction(list, R.id.info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertEquals("hills", text(root, R.id.video_title));
        assertEquals("hills.mp4", text(root, R.id.video_name));
        assertEquals(hills.getPath(), text(root, R.id.video_path));
        assertFalse(text(root, R.id.video_date_added).isEmpty());
        assertEquals("video/mp4", text(root, R.id.video_mime));
        assertEquals("1280x720", text(root, R.id.video_resolution));
        assertEquals("1:02:03", text(root, R.id.video_duration));
        assertEquals("2.0 MB", text(root, R.id.video_size));
        dialog.findViewById(R.id.btn_ok).performClick();

        // Row 2 stays checked, so two videos are selected and the dialog shows a count and their
        // summed size, 1 MiB + 2 MiB.
        list.setItemChecked(0, true);
        clickAction(list, R.id.info);
        root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("2", text(root, R.id.total_selected));
        assertEquals("3.0 MB", text(root, R.id.video_size));
    }

    @Test
    public void deleteVideosOnlyAfterOk() {
        ListView list = list(openEntry(R.id.all_videos));
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        clickAction(list, R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(beach.exists());
        assertEquals(4, storedVideos());

        // No rows are checked again: rows 0 and 1, beach and cat, are still selected after Cancel
        // and are deleted this time.
        clickAction(list, R.id.delete);
        confirmDelete(list);
        assertFalse(beach.exists());
        assertFalse(cat.exists());
        assertEquals(2, storedVideos());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void folderDetailsForOneAndSeveral() {
        ListView list = list(openEntry(R.id.folders));
        // Row 0 is Movies: 1048576 + 2097152 bytes gives 3.0 MB.
        list.setItemChecked(0, true);
        assertEquals(0xFF5170FF, rowColor(list, 0));
        assertEquals(Color.TRANSPARENT, rowColor(list, 1));
        clickAction(list, R.id.menu_details);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Movies", text(root, R.id.folder_name));
        assertEquals(beach.getParent(), text(root, R.id.folder_path));
        assertEquals("2", text(root, R.id.total_videos));
        assertEquals("3.0 MB", text(root, R.id.size));

        // Row 1 is Camera; adding cat's 2048 bytes gives 3147776, which still shows as 3.0 MB.
        list.setItemChecked(1, true);
        clickAction(list, R.id.menu_details);
        root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("2", text(root, R.id.total_selected));
        assertEquals("3.0 MB", text(root, R.id.video_size));
    }

    @Test
    public void deleteFoldersPickedTopToBottom() {
        ListView list = list(openEntry(R.id.folders));
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        clickAction(list, R.id.menu_delete);
        confirmDelete(list);
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(hills.exists());
        assertFalse(cat.exists());
        // old.mp4 survives though its path is under Movies: deleting a folder removes its own
        // videos, not those in subfolders.
        assertTrue(old.exists());
        assertEquals(1, storedVideos());
    }

    @Test
    public void byteCountsAndTimes() {
        // With false the unit is 1024, so 1000 stays in bytes; with true 1000 reaches 1.0 KB; 1536
        // / 1024 is 1.5 and 5 << 30 is 5 × 1024³.
        assertEquals("1023 B", TheUtility.humanReadableByteCount(1023, false));
        assertEquals("1000 B", TheUtility.humanReadableByteCount(1000, false));
        assertEquals("1.0 KB", TheUtility.humanReadableByteCount(1000, true));
        assertEquals("1.5 KB", TheUtility.humanReadableByteCount(1536, false));
        assertEquals("5.0 GB", TheUtility.humanReadableByteCount(5L << 30, false));
        // 999 ms truncates to 0 s; 65000 ms shows without hours as 1:05, 3600000 ms with them as
        // 1:00:00.
        assertEquals("0:00", TheUtility.stringForTime(999));
        assertEquals("1:05", TheUtility.stringForTime(65000));
        assertEquals("1:00:00", TheUtility.stringForTime(3600000));
    }
}
