/*
 * Defines the plain file record that lists and tools pass around, plus one static list shared
 * across the process.
 */
package com.dalvonex.docreadermain.app;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds the file entries shown by the file lists. ITEMS is the shared starting list the adapters
 * are built on before their real data is loaded.
 */
public class FileInstanceContent {

    /**
     * Static and mutable, so anything added to or removed from it is seen by every holder of this
     * reference.
     */
    public static final ArrayList<FileInstance> ITEMS = new ArrayList<FileInstance>();

    /**
     * One document: its name, its path as the source gave it, its size in bytes and its
     * modification time in milliseconds. Serializable so a selection can travel in an intent.
     */
    public static class FileInstance implements Serializable {
        public String title;
        public String path;
        public double size;
        public long dateModified;
        /**
         * Starts false; toggleSelected flips it, so two calls restore the original state.
         */
        public boolean isSelected = false;

        public FileInstance(String title, String path, double size, long dateModified) {
            this.title = title;
            this.path = path;
            this.size = size;
            this.dateModified = dateModified;
        }

        public void toggleSelected() {
            isSelected = !isSelected;
        }
    }
}
