/*
 * Callback interface that hands its listener a list position together with that position's File.
 */
package com.dalvonex.docreadermain.utils;

import java.io.File;

public interface FileListClickInterface {
    public void getPosition(int pos, File file);
}
