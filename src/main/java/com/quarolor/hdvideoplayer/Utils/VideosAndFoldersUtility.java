/*
 * Runs media-store queries over external video rows, turns each row into a Video sorted by display
 * name, and groups or deletes those videos. fetchAllVideos stores its result in videos, which
 * fetchAllFolders then walks, so the folders stay empty until a fetchAllVideos call and reflect
 * the store as it was at that call. Deleting a folder resolves its path to the videos directly
 * inside it, then deletes each video's file and then its row.
 */
package com.quarolor.hdvideoplayer.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.quarolor.hdvideoplayer.Model.Folder;
import com.quarolor.hdvideoplayer.Model.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and deletes videos through the media store; fetchAllFolders groups the videos that
 * fetchAllVideos read last.
 */
public class VideosAndFoldersUtility {
    private ContentResolver resolver;
    /**
     * Empty until fetchAllVideos runs, and replaced rather than merged on each call.
     */
    private List<Video> videos = new ArrayList<>();

    public VideosAndFoldersUtility(Context context) {
        resolver = context.getContentResolver();
    }

    public List<Video> fetchAllVideos() {
        videos = query(null, null);
        return videos;
    }

    /** Only the videos directly in the folder; LIKE also matches its subfolders, which are dropped. */
    public List<Video> fetchVideosByFolder(String path) {
        // For /sdcard/Movies the pattern is /sdcard/Movies/%, which also matches
        // /sdcard/Movies/Trips/a.mp4; the loop below narrows the result.
        List<Video> list = query(MediaStore.Video.Media.DATA + " LIKE ?", new String[]{path + "/%"});
        for (Iterator<Video> it = list.iterator(); it.hasNext(); ) {
            // For /sdcard/Movies/Trips/a.mp4 the parent is /sdcard/Movies/Trips, which is not
            // equal to the path, so that row is removed.
            if (!path.equals(new File(it.next().getData()).getParent())) {
                it.remove();
            }
        }
        return list;
    }

    public List<Folder> fetchAllFolders() {
        // Keyed by parent path. LinkedHashMap keeps the folders in the order their first video
        // appears, which follows the query's display-name sort.
        Map<String, Folder> folders = new LinkedHashMap<>();
        for (Video video : videos) {
            File parent = new File(video.getData()).getParentFile();
            Folder folder = folders.get(parent.getPath());
            if (folder == null) {
                folder = new Folder(parent.getName(), parent.getPath());
                folders.put(parent.getPath(), folder);
            }
            // Each video adds 1 to its folder's count and its size to the total; for example,
            // videos of 100 and 250 bytes in one folder give 2 videos and 350 bytes.
            folder.addVideo(video.getSize());
        }
        return new ArrayList<>(folders.values());
    }

    public void deleteVideos(List<Video> list) {
        for (Video video : list) {
            // The file is deleted first, then the row by _ID; the row is deleted whatever
            // File.delete returns.
            new File(video.getData()).delete();
            resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=?",
                    new String[]{String.valueOf(video.get_ID())});
        }
    }

    public void deleteFolders(List<String> paths) {
        for (String path : paths) {
            // Subfolders are left in place, because fetchVideosByFolder keeps only the direct
            // children.
            deleteVideos(fetchVideosByFolder(path));
        }
    }

    private List<Video> query(String selection, String[] args) {
        List<Video> list = new ArrayList<>();
        // The order of this column list fixes the indexes 0 to 9 read below; adding or moving a
        // column means changing both.
        Cursor c = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATE_ADDED},
                selection, args, MediaStore.Video.Media.DISPLAY_NAME);
        // A null cursor gives an empty list.
        if (c != null) {
            while (c.moveToNext()) {
                list.add(new Video(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getLong(4),
                        c.getInt(5), c.getInt(6), c.getLong(7), c.getString(8), c.getLong(9)));
            }
            c.close();
        }
        return list;
    }
}
