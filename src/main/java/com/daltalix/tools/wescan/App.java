/*
 * Keeps the running Application in a static so helpers can reach a context without being passed
 * one, and creates the SQLite helper for wescan.db with its config and history tables. Both
 * statics are set in onCreate, so getContext and getCacheManager work only after the app has
 * started. Before that, getContext throws on the null instance and getCacheManager returns null.
 */
package com.daltalix.tools.wescan;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the application context and the local database.
 */
public class App extends Application {
    private static App instance;
    private static SQLiteOpenHelper cacheManager;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        // Constructing the helper does not open the file. The tables are created by the onCreate
        // below on the first getReadableDatabase or getWritableDatabase call, at version 1.
        cacheManager = new SQLiteOpenHelper(this, "wescan.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The id columns are TEXT primary keys, so inserting a second row with an existing
                // id fails.
                db.execSQL("CREATE TABLE CONFIG_TABLE (id TEXT PRIMARY KEY, createTime INTEGER, isbuy INTEGER,"
                        + " appId TEXT, androidId TEXT, appPkgName TEXT, play INTEGER, gId TEXT, paykey TEXT,"
                        + " buy_tip1 TEXT, buy_tip2 TEXT, must_pay INTEGER, token TEXT, uid TEXT, usrName TEXT)");
                db.execSQL("CREATE TABLE HISTORY_TABLE (id TEXT PRIMARY KEY, createTime INTEGER, content TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * The helper of the config and history tables.
     */
    public static SQLiteOpenHelper getCacheManager() {
        return cacheManager;
    }
}
