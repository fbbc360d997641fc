/*
 * One shared SQLiteOpenHelper over evdedex_messaging.db at schema version 1. getInstance builds it
 * lazily from InfraCore's application context, and BaseDao.Table asks it for the writable database
 * on every operation. onCreate runs each CREATE TABLE in TABLES once, when the file is first made,
 * and onUpgrade changes nothing. uniqueKey tells insertOrUpdate which column to update by when its
 * insert is ignored.
 */
package com.evdedex.infra.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdedex.infra.InfraCore;

/**
 * The SDK database: the tables and columns that the data access objects read and write.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String NAME = "evdedex_messaging.db";
    private static final int VERSION = 1;
    private static DatabaseHelper instance;

    /**
     * users.originatorId and dialogs.dialog_id are the only UNIQUE columns besides _id, so only
     * those tables can hit the conflict that insertOrUpdate turns into an update. Columns with a
     * DEFAULT take it when the inserted values omit them.
     */
    private static final String[] TABLES = {
            "CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, originatorId TEXT UNIQUE, userType INTEGER,"
                    + " brandId TEXT, firstName TEXT, lastName TEXT, nickname TEXT, profileImage TEXT, description TEXT,"
                    + " email TEXT, phoneNumber TEXT, encryptVer INTEGER, requestId INTEGER)",
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, preview TEXT, localUrl TEXT, localUrlTimestamp INTEGER,"
                    + " fileType TEXT, loadStatus INTEGER, swiftPath TEXT, relatedMessageRowID INTEGER, uploadedBytes INTEGER)",
            "CREATE TABLE conversations (_id INTEGER PRIMARY KEY AUTOINCREMENT, target_id TEXT, brand_id TEXT, conversation_id TEXT,"
                    + " state INTEGER, request_id INTEGER, ttr_type INTEGER DEFAULT -1, csat_status INTEGER DEFAULT -1,"
                    + " end_timestamp INTEGER DEFAULT -1, close_reason INTEGER DEFAULT -1, unread_msg_count INTEGER DEFAULT 0,"
                    + " start_timestamp INTEGER DEFAULT 0, concurrent_requests_counter INTEGER DEFAULT 0)",
            "CREATE TABLE dialogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, target_id TEXT, brand_id TEXT, conversation_id TEXT,"
                    + " dialog_id TEXT UNIQUE, state INTEGER, dialog_type INTEGER, channel_type INTEGER, agent_id TEXT,"
                    + " request_id INTEGER, close_reason INTEGER DEFAULT -1, start_timestamp INTEGER, end_timestamp INTEGER DEFAULT -1,"
                    + " last_sequence INTEGER DEFAULT -1)",
            "CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, eventId TEXT, dialogId TEXT, originatorId TEXT,"
                    + " text TEXT, contentType TEXT, messageType INTEGER, status INTEGER, timeStamp INTEGER, serverSequence INTEGER,"
                    + " encryptVer INTEGER, metadata TEXT)"
    };

    /**
     * Private, so getInstance is the only way to get the helper.
     */
    private DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * Synchronized so that concurrent first callers share one helper rather than opening two.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(InfraCore.instance.getApplicationContext());
        }
        return instance;
    }

    /**
     * The column that insertOrUpdate matches an existing row by.
     */
    static String uniqueKey(String table) {
        // Any table other than users yields dialog_id, the unique column of dialogs; for example
        // "users" gives originatorId and "dialogs" gives dialog_id.
        return table.equals("users") ? "originatorId" : "dialog_id";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate inside a transaction, so a failing statement leaves none
        // of the tables behind.
        for (String table : TABLES) {
            db.execSQL(table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
