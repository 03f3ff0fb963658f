/*
 * Accumulates the video count and byte total of one directory, one video at a time, alongside its
 * name, path and a mutable selected flag.
 */
package com.quarolor.hdvideoplayer.Model;

/**
 * A folder that holds videos, with their count and total size.
 */
public class Folder {
    private String name;
    private String path;
    private int totalVideos;
    private long totalSize;
    private boolean selected;

    public Folder(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /**
     * Called once per video; both totals start at zero, so a folder that never gets a call reports
     * 0 videos and 0 bytes.
     */
    public void addVideo(long size) {
        totalVideos++;
        totalSize += size;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
