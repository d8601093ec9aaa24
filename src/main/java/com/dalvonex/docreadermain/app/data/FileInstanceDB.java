/*
 * Maps one row of the FileInstanceDB table; each field is one column, named by its ColumnInfo.
 */
package com.dalvonex.docreadermain.app.data;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One opened (or newly found) file. The path is the key, so opening a file again replaces its
 * row with the new access time.
 */
@Entity
public class FileInstanceDB {

    @ColumnInfo(name = "file_name")
    public String fileName;

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "file_path")
    public String filePath;

    @ColumnInfo(name = "file_size")
    public double fileSize;

    /**
     * The DAO sorts on this value, highest first, to pick the most recent rows.
     */
    @ColumnInfo(name = "time_accessed")
    public long timeAccessed;
}
