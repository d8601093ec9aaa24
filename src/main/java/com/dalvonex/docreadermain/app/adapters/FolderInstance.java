/*
 * Plain data for one folder row, filled by the caller; nothing here checks that count and size
 * agree.
 */
package com.dalvonex.docreadermain.app.adapters;

/**
 * A folder holding known documents: its name, its path, how many documents it holds and their
 * size.
 */
public class FolderInstance {
    public String title;
    public String path;
    public int count;
    public long size;

    public FolderInstance(String title, String path, int count, long size) {
        this.title = title;
        this.path = path;
        this.count = count;
        this.size = size;
    }
}
