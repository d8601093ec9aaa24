/*
 * Room turns these declarations into queries on FileInstanceDB, most recent access first; getAll
 * caps the result at 20 rows, getTop at 3.
 */
package com.dalvonex.docreadermain.app.data;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FileInstanceDAO {

    @Query("SELECT * FROM fileinstancedb ORDER BY time_accessed desc LIMIT 20")
    List<FileInstanceDB> getAll();

    @Query("SELECT * FROM fileinstancedb ORDER BY time_accessed desc LIMIT 3")
    List<FileInstanceDB> getTop();

    /**
     * REPLACE overwrites a row with the same file_path instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(FileInstanceDB... fileInstances);

    @Delete
    void delete(FileInstanceDB fileInstance);
}
