/*
 * A mutable record. Callers set the public fields directly or through the six-argument
 * constructor. A folder entry carries its children in a list that setItems replaces and
 * getAlbumItems returns.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model;

import java.util.ArrayList;

/**
 * One photo or video, or (isFolder) one vault album holding its items.
 */
public class MediaItem {
    public long id;
    public String name;
    public String path;
    public String parentPath;
    public String folderPath;
    public String albumName;
    public String albumPath;
    public String newPath;
    public long size;
    public boolean isFolder;
    public boolean isSelected;
    /**
     * The list starts empty, so getAlbumItems returns a list until setItems is given something
     * else. setItems keeps the caller's list itself.
     */
    private ArrayList<MediaItem> items = new ArrayList<>();

    public MediaItem() {
    }

    /**
     * The fields not set here (folderPath, albumName, albumPath, size and isFolder) keep their
     * defaults.
     */
    public MediaItem(long id, String name, String path, String newPath, String parentPath, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.newPath = newPath;
        this.parentPath = parentPath;
        this.isSelected = isSelected;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items = items;
    }

    public ArrayList<MediaItem> getAlbumItems() {
        return items;
    }
}
