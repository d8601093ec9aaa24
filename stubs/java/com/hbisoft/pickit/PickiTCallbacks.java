/**
 * Small replacement for the PickiT library (not served here): the steps of turning a picked Uri
 * into a file path.
 */
package com.hbisoft.pickit;

public interface PickiTCallbacks {

    /** A copy of the file is about to be made (only when the Uri has no readable path). */
    void PickiTonUriReturned();

    /** The copy has started. */
    void PickiTonStartListener();

    /** Percent of the copy done, when the size is known. */
    void PickiTonProgressUpdate(int progress);

    void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String reason);
}
