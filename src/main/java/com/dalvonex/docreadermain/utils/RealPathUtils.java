package com.dalvonex.docreadermain.utils;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Second way to a file system path: a document Uri whose id ends in a MediaStore row number
 * ("image:12", "msf:34", "34") is looked up in the MediaStore files table, which holds every
 * media and download row. Callers try it after PathUtils.getPath, which already resolves file
 * Uris. Returns null when nothing is found.
 */
public class RealPathUtils {

    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String id = docId.substring(docId.lastIndexOf(':') + 1);
            if (!id.matches("\\d+")) {
                return null;
            }
            return PathUtils.getDataColumn(context, MediaStore.Files.getContentUri("external"), "_id=?", new String[]{id});
        }
        return null;
    }
}
