/*
 * Checks navigation between the home screen and its list entries: each entry leaves home and sets
 * its title, back returns home with the Video Player title, and a back pressed at home finishes
 * the activity.
 */
package com.quarolor.hdvideoplayer;

import android.view.View;

import com.quarolor.hdvideoplayer.Activities.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends Fixture {
    @Test
    public void homeEntriesOpenTheirListsAndBackReturnsHome() {
        MainActivity activity = openEntry(R.id.all_videos);
        assertFalse(activity.isHome);
        assertEquals("All Videos", activity.getTitle().toString());

        activity.onBackPressed();
        idle();
        assertTrue(activity.isHome);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home).getVisibility());
        assertEquals("Video Player", activity.getTitle().toString());

        activity.findViewById(R.id.folders).performClick();
        idle();
        assertEquals("Folders", activity.getTitle().toString());
        activity.onBackPressed();
        idle();
        assertTrue(activity.isHome);
        assertFalse(activity.isFinishing());

        // The earlier back from a list returned home without finishing; this back, pressed at
        // home, finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
