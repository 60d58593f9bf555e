/*
 * Shares one SQLiteOpenHelper for the app database, built the first time it is needed from the
 * application context. When the database is first created, it creates the ExceptionApp table. On a
 * version increase, it passes the upgrade to ExceptionAppDB. reloadInstance closes the current
 * helper and builds a new one, and does nothing when none exists yet.
 */
package com.privenex.boostify.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privenex.boostify.App;

public class DbHelper extends SQLiteOpenHelper {
    public static String TAG = "DbHelper";

    private Context mContext;
    private static DbHelper sInstance;

    public static final String DATABASE_NAME = "tafayorboostify";

    // Database Version
    public static final int DATABASE_VERSION = 2;

    public static synchronized DbHelper i() {
        if (sInstance == null) {
            sInstance = new DbHelper(App.getContext());
        }
        return sInstance;

    }

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ExceptionAppDB.getCreateQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            ExceptionAppDB.onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * After a reload, callers must call i() again, because a reference kept from before points at
     * the closed helper.
     */
    public static synchronized void reloadInstance() {
        if (null != sInstance) {
            sInstance.release();
            sInstance = null;
            System.gc();

            i();
        }
    }

    public synchronized void release() {
        close();
    }


}
