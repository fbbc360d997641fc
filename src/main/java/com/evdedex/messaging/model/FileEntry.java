/*
 * Holds one stored file's type, preview, local path, remote path and load status. The constructor
 * leaves both row ids at -1, while fromCursor builds an entry from a files-table row and also
 * fills in the row id of the entry and of its message.
 */
package com.evdedex.messaging.model;

import android.database.Cursor;

import com.evdedex.infra.database.model.files.LoadStatus;

/**
 * One row of the files table: a file shared in a message.
 */
public class FileEntry {

    private final String fileType;
    private final String preview;
    private final String localUrl;
    private final String swiftPath;
    private final LoadStatus loadStatus;
    /**
     * Row id of the message that carries this file. The constructor takes no ids, so this stays -1
     * unless fromCursor reads it from the row.
     */
    private long relatedMessageRowId = -1;
    private long rowId = -1;

    public FileEntry(String fileType, String preview, String localUrl, String swiftPath, LoadStatus loadStatus) {
        this.fileType = fileType;
        this.preview = preview;
        this.localUrl = localUrl;
        this.swiftPath = swiftPath;
        this.loadStatus = loadStatus;
    }

    /**
     * The cursor must already be positioned on a row. A missing column throws
     * IllegalArgumentException from getColumnIndexOrThrow rather than yielding a default.
     */
    public static FileEntry fromCursor(Cursor cursor) {
        FileEntry entry = new FileEntry(cursor.getString(cursor.getColumnIndexOrThrow("fileType")),
                cursor.getString(cursor.getColumnIndexOrThrow("preview")),
                cursor.getString(cursor.getColumnIndexOrThrow("localUrl")),
                cursor.getString(cursor.getColumnIndexOrThrow("swiftPath")),
                LoadStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow("loadStatus"))]);
        entry.relatedMessageRowId = cursor.getLong(cursor.getColumnIndexOrThrow("relatedMessageRowID"));
        entry.rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        return entry;
    }

    public String getFileType() {
        return fileType;
    }

    public String getPreview() {
        return preview;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getSwiftPath() {
        return swiftPath;
    }

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }

    public long getRelatedMessageRowId() {
        return relatedMessageRowId;
    }

    /** The row's id in the files table; -1 for an entry not read from it. */
    public long getRowId() {
        return rowId;
    }
}
