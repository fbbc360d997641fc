package com.evdedex.messaging.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.evdedex.infra.database.BaseDao;
import com.evdedex.infra.database.DatabaseExecutor;
import com.evdedex.infra.database.DbCommand;
import com.evdedex.infra.database.model.files.LoadStatus;
import com.evdedex.infra.log.AppLogger;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Data access for the "files" table; each row belongs to one message through relatedMessageRowID,
 * and the local-path queries reach a dialog through the messages and dialogs tables.
 */
public class FileDao extends BaseDao {

  private static final String TAG = "AmsFiles";

  private final MessagingStore messages;

  public FileDao(MessagingStore messages) {
    super("files");
    this.messages = messages;
  }

  public DbCommand<Long> addFileAsync(final long messageId, final FileEntry fileEntry) {
    return new DbCommand<>(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        return insertFile(fileEntry, messageId);
      }
    });
  }

  /**
   * The localUrl and its timestamp are written together, so a row without a local path also has no
   * timestamp and never counts as the oldest path.
   */
  private Long insertFile(FileEntry fileEntry, long messageId) {
    AppLogger.instance.debug(TAG, "Adding file: " + fileEntry.getLocalUrl() + " type: " + fileEntry.getFileType());
    ContentValues values = new ContentValues();
    values.put("preview", fileEntry.getPreview());
    if (fileEntry.getLocalUrl() != null) {
      values.put("localUrl", fileEntry.getLocalUrl());
      values.put("localUrlTimestamp", System.currentTimeMillis());
    }
    values.put("fileType", fileEntry.getFileType());
    // The load status is stored as its enum ordinal, so reordering LoadStatus would change the
    // meaning of rows that are already saved.
    values.put("loadStatus", fileEntry.getLoadStatus().ordinal());
    values.put("swiftPath", fileEntry.getSwiftPath());
    values.put("relatedMessageRowID", messageId);
    // Returns the row id that insert gives back, and that id is the key used by the update and
    // fetch methods below.
    return getTable().insert(values);
  }

  /**
   * Set the swift path of a file
   * @param id the id of the file
   * @param shortUrl the short URL to store
   */
  public void setSwiftPath(final Long id, final String shortUrl) {
    // Runs later on the database executor, so the swift path has not been written yet when this
    // method returns.
    DatabaseExecutor.execute(new Runnable() {
      @Override
      public void run() {
        updateSwiftPath(shortUrl, id);
      }
    });
  }

  /**
   * Update a file in the database with a short URL
   * @param shortUrl the short URL to store
   * @param id the id of the file to update
   */
  private void updateSwiftPath(String shortUrl, Long id) {
    ContentValues values = new ContentValues();
    values.put("swiftPath", shortUrl);

    String selection = "_id" + " =? ";
    getTable().update(values, selection, new String[]{String.valueOf(id)});
  }

  /**
   * Record how many bytes of a file have been uploaded
   * @param uploadedBytes the bytes uploaded so far
   * @param id the id of the file
   */
  public DbCommand<Void> update(final long uploadedBytes, final long id) {
    return new DbCommand<>(() -> {
      ContentValues values = new ContentValues();
      values.put("uploadedBytes", uploadedBytes);
      getTable().update(values, "_id" + " =? ", new String[]{String.valueOf(id)});
      return null;
    });
  }

  /**
   * Set the load status for a file
   * @param id the id of the file
   * @param status the status of the file
   */
  public void setLoadStatus(final long id, final LoadStatus status) {
    // Runs later on the database executor, so callers cannot read the new status back straight
    // after this call.
    DatabaseExecutor.execute(new Runnable() {
      @Override
      public void run() {
        updateLoadStatus(status, id);
      }
    });
  }

  /**
   * Update a file in the database with a given load status
   * @param status the status to set
   * @param id the id of the file to update
   */
  private void updateLoadStatus(LoadStatus status, long id) {
    ContentValues values = new ContentValues();
    values.put("loadStatus", status.ordinal());

    String selection = "_id" + " =? ";
    getTable().update(values, selection, new String[]{String.valueOf(id)});

    AppLogger.instance.debug(TAG, "updateStatus :" + status + " file:" + id);
  }

  /**
   * Set the local URL for a file
   * @param id the id of the file
   * @param localUrl the local URL
   */
  public DbCommand<Void> setLocalUrl(final long id, final String localUrl) {
    return new DbCommand<>(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        return updateLocalUrl(localUrl, id);
      }
    });
  }

  /**
   * Update a file in the database with a local URL
   * @param localUrl the local URL to set
   * @param id the id of the file to update
   */
  private Void updateLocalUrl(String localUrl, long id) {
    ContentValues values = new ContentValues();
    values.put("localUrl", localUrl);
    // The timestamp is renewed on every local URL change, which is the order that
    // queryOldestLocalPaths sorts by.
    values.put("localUrlTimestamp", System.currentTimeMillis());

    String selection = "_id" + " =? ";
    getTable().update(values, selection, new String[]{String.valueOf(id)});

    return null;
  }

  /**
   * Get a list of the oldest accessed paths in the specified dialog
   * @param dialogId the dialog
   * @param limit the number of values to return
   * @param filter the file type filter
   * @return the paths
   */
  public DbCommand<ArrayList<String>> getOldestLocalPaths(final String dialogId, final int limit, final String filter) {
    return new DbCommand<>(new Callable<ArrayList<String>>() {
      @Override
      public ArrayList<String> call() throws Exception {
        return queryOldestLocalPaths(dialogId, filter, limit);
      }
    });
  }

  /**
   * Query the database for the oldest accessed file paths in a conversation
   * @param dialogId the dialog
   * @param filter the file type filter
   * @param limit the number of values to return
   * @return the paths
   */
  private ArrayList queryOldestLocalPaths(String dialogId, String filter, int limit) {
    ArrayList<String> oldestLocalPaths = new ArrayList<>();

    // Build query
    StringBuilder sb = new StringBuilder();
    sb.append("select ");
    sb.append("localUrl");
    sb.append(" from ");
    sb.append("files");
    sb.append(", ");
    sb.append("messages");
    sb.append(", ");
    sb.append("dialogs");
    sb.append(" where ");
    sb.append("dialogs");
    sb.append(".");
    sb.append("target_id");
    sb.append("=");
    sb.append("?");
    sb.append(" and ");
    sb.append("localUrl");
    // An empty localUrl means the file has no local copy; removeLocalUrl writes exactly that
    // value.
    sb.append(" <> '' ");
    if (filter != null) {
      sb.append(" and LOWER(");
      sb.append("files");
      sb.append(".");
      sb.append("fileType");
      sb.append(") in (");
      sb.append(filter);
      sb.append(") ");
    }
    sb.append(" and ");
    sb.append("dialogs");
    sb.append(".");
    sb.append("dialog_id");
    sb.append("=");
    sb.append("messages");
    sb.append(".");
    sb.append("dialogId");
    sb.append(" and ");
    sb.append("files");
    sb.append(".");
    sb.append("relatedMessageRowID");
    sb.append("=");
    sb.append("messages");
    sb.append(".");
    sb.append("_id");
    // The sort is ascending by timestamp, so the least recently set paths come first; a limit of 3
    // gives the three oldest paths.
    sb.append(" order by ");
    sb.append("localUrlTimestamp");
    sb.append(" limit ");
    sb.append(limit);
    sb.append(";");

    String query = sb.toString();
    AppLogger.instance.debug(TAG, "query: " + query);
    Cursor cursor = getTable().rawQuery(query, dialogId);
    try {
      if ((cursor != null) && (cursor.moveToFirst())) {
        do {
          String path = cursor.getString(0);
          AppLogger.instance.debug(TAG, "getMultipleOldestLocalPathFromDB: Add to list old file with local url: " + path);
          oldestLocalPaths.add(path);
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return oldestLocalPaths;
  }

  public DbCommand<Integer> removeLocalUrlAsync(final String localUrl) {
    return new DbCommand<>(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        return removeLocalUrl(localUrl);
      }
    });
  }

  /**
   * Remove a localUrl from all files in the database
   * @param localUrl the local URL to remove
   * @return the number of files that were changed
   */
  private Integer removeLocalUrl(String localUrl) {
    // Clears every row that has this path, not only one row, and sets it back to NOT_STARTED so
    // the file can be loaded again.
    AppLogger.instance.debug(TAG, "query: searching and removing localUrl: " + localUrl);
    ContentValues values = new ContentValues();
    values.put("localUrl", "");
    values.put("loadStatus", LoadStatus.NOT_STARTED.ordinal());
    // The row is read before the update, because after the update the path no longer matches and
    // the message id could not be found.
    FileEntry fileEntry = getFileByLocalUrl(localUrl);
    // When no row has this path, -1 is passed on to refreshFileMessage.
    long id = fileEntry!=null?fileEntry.getRelatedMessageRowId():-1;
    int res = getTable().update(values,"localUrl" + "=?", new String[]{localUrl});
    messages.refreshFileMessage(id);
    AppLogger.instance.debug(TAG, "query: removed " + res + " records");
    return res;
  }

  public DbCommand<Integer> countLocalFiles(final String dialogId, final String filter) {
    return new DbCommand<>(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        return queryLocalFileCount(dialogId, filter);
      }
    });
  }

  /**
   * Get the number of files that have a local URL set
   * @param dialogId the dialog
   * @param filter the file type filter
   * @return the number of files
   */
  private Integer queryLocalFileCount(String dialogId, String filter) {
    int result = 0;

    // Build query
    StringBuilder sb = new StringBuilder();
    sb.append("select count(*) from ");
    sb.append("files");
    sb.append(", ");
    sb.append("messages");
    sb.append(", ");
    sb.append("dialogs");
    sb.append(" where ");
    sb.append("dialogs");
    sb.append(".");
    sb.append("target_id");
    sb.append("=");
    sb.append("?");
    sb.append(" and ");
    sb.append("localUrl");
    sb.append(" <> '' ");
    if (filter != null) {
      sb.append(" and LOWER(");
      sb.append("files");
      sb.append(".");
      sb.append("fileType");
      sb.append(") in (");
      sb.append(filter);
      sb.append(") ");
    }
    sb.append(" and ");
    sb.append("dialogs");
    sb.append(".");
    sb.append("dialog_id");
    sb.append("=");
    sb.append("messages");
    sb.append(".");
    sb.append("dialogId");
    sb.append(" and ");
    sb.append("files");
    sb.append(".");
    sb.append("relatedMessageRowID");
    sb.append("=");
    sb.append("messages");
    sb.append(".");
    sb.append("_id");

    String query = sb.toString();
    Cursor cursor = getTable().rawQuery(query, dialogId);

    try {
      if (cursor != null && cursor.moveToFirst()) {
        result = cursor.getInt(0);
        AppLogger.instance.debug(TAG, "query: number of records with localUrl: " + result);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * Get a file from the database
   * @param id the id of the file
   * @return the file
   */
  public FileEntry getFileById(long id) {
    FileEntry fileEntry = null;
    String selectQuery = "SELECT * FROM " + "files" + " WHERE " + "_id" + "=? ";
    Cursor cursor = getTable().rawQuery(selectQuery, String.valueOf(id));

    try {
      if (cursor != null && cursor.moveToFirst()) {
        fileEntry = FileEntry.fromCursor(cursor);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return fileEntry;
  }

  private FileEntry fetchFile(long id) {
    return getFileById(id);
  }

  /**
   * Get a file from the database by its ID
   * @param id the ID of the file to query for
   * @return the file, or null if not found
   */
  public DbCommand<FileEntry> fetchFileAsync(final long id) {
    return new DbCommand<>(new Callable<FileEntry>() {
      @Override
      public FileEntry call() throws Exception {
        return fetchFile(id);
      }
    });
  }

  /**
   * Get a file from the database
   * @param messageId the messageId of the file
   * @return the file
   */
  public FileEntry getFileByMessageId(long messageId) {
    FileEntry fileEntry = null;
    String selectQuery = "SELECT * FROM " + "files" + " WHERE " + "relatedMessageRowID" + "=? ";
    Cursor cursor = getTable().rawQuery(selectQuery, String.valueOf(messageId));

    try {
      if (cursor != null && cursor.moveToFirst()) {
        fileEntry = FileEntry.fromCursor(cursor);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return fileEntry;
  }

  /**
   * Get a file from the database by its local URL
   * @return the file, or null if not found
   */
  private FileEntry getFileByLocalUrl(String localUrl) {
    FileEntry oldestFileEntry = null;

    Cursor cursor = getTable().query(null, "localUrl" +"=? ", new String[]{localUrl}, null, null, null);
    try {
      if (cursor!= null && cursor.moveToFirst()) {
        oldestFileEntry = FileEntry.fromCursor(cursor);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return oldestFileEntry;
  }
}
