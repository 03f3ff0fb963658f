/*
 * Holds one video's media-store columns as raw values and formats them for display on request: the
 * duration as a clock string, the dimensions as WIDTHxHEIGHT, the added date in the default
 * locale's format and the size in 1024-based units. Only the selected flag changes after
 * construction.
 */
package com.quarolor.hdvideoplayer.Model;

import com.quarolor.hdvideoplayer.Utils.TheUtility;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/**
 * One row of the media store's video table; Serializable because the list travels to the player in
 * a Bundle.
 */
public class Video implements Serializable {
    private long id;
    private String data;
    private String title;
    private String name;
    private long duration;
    private int width;
    private int height;
    private long size;
    private String mime;
    private long dateAdded;
    private boolean selected;

    public Video(long id, String data, String title, String name, long duration, int width, int height,
                 long size, String mime, long dateAdded) {
        this.id = id;
        this.data = data;
        this.title = title;
        this.name = name;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.size = size;
        this.mime = mime;
        this.dateAdded = dateAdded;
    }

    /**
     * The row's _ID, which deleteVideos uses to match the media-store row it removes.
     */
    public long get_ID() {
        return id;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    /**
     * The duration is held in milliseconds and formatted again on each call.
     */
    public String getDuration() {
        return TheUtility.stringForTime(duration);
    }

    public String getResolution() {
        return width + "x" + height;
    }

    /** date_added is in seconds. */
    public String getDateAdded() {
        // Multiplying by 1000 turns the stored seconds into the milliseconds Date expects; the
        // product is a long, so it cannot overflow.
        return DateFormat.getDateTimeInstance().format(new Date(dateAdded * 1000));
    }

    public String getMime() {
        return mime;
    }

    public long getSize() {
        return size;
    }

    /**
     * Uses binary units: 1048576 bytes is divided by 1024 twice to give 1.0 with the unit letter
     * M, so the result is "1.0 MB".
     */
    public String getSizeReadable() {
        return TheUtility.humanReadableByteCount(size, false);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
