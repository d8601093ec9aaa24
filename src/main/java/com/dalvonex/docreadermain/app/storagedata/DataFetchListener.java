/*
 * Defines the two callbacks a caller receives when a storage scan finishes and when storage
 * permission is granted.
 */
package com.dalvonex.docreadermain.app.storagedata;

public interface DataFetchListener {
    public abstract void onDataRefreshComplete();

    public abstract void onPermissionGranted(String sourceString);
}
