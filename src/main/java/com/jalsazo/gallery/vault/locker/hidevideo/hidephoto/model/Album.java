/*
 * Has public fields, no constructor and no checks, so every field is null or false until a caller
 * sets it. selected carries the album's multi-select state.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model;

import java.util.ArrayList;

/**
 * One MediaStore bucket: its name, cover, folder and item paths.
 */
public class Album {
    public String bucketId;
    public String name;
    public String coverPath;
    public String folderPath;
    public ArrayList<String> paths;
    public boolean selected;
}
