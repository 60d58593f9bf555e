/*
 * Reads and writes the ExceptionApp table, whose rows hold only an integer id and a package name,
 * through the shared DbHelper connection. Every query method is static synchronized on this class,
 * so they run one at a time. Each catches and logs exceptions and returns a fallback (null, an
 * empty list, 0 or false) instead of throwing. readCursor and getContentValues map rows to
 * AppEntity using only the id and package, so titles, icons and uninstall dates are not stored.
 * The Loader holder builds one shared instance the first time i(context) is called.
 */
package com.privenex.boostify.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class ExceptionAppDB {
    public static final String TABLE_NAME = "ExceptionApp";
    private static final String COL_ID = "id";
    private static final String COL_PACKAGE = "package";
    public static String TAG = "ExceptionAppDB";

    private SQLiteDatabase mDB;
    private Context mContext;

    public static ExceptionAppDB i(Context context) {
        // Each call overwrites the stored context, so the most recent caller's context is the one
        // held.
        Loader.INSTANCE.setContext(context);
        return Loader.INSTANCE;
    }

    public void setContext(Context context) {
        mContext = context;
    }


    public static synchronized void add(AppEntity appEntity) {

        try {
            // A package that already has a row is skipped, and the entity's id is left unchanged.
            // Both methods lock the class, so no other insert from here can slip in between the
            // check and the insert.
            if(exists(appEntity.getPackage())){
                return;
            }

            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            long id = db.insert(TABLE_NAME, null, getContentValues(appEntity));
            // insert returns the new row id, or -1 on failure, and that value is narrowed to int
            // here.
            appEntity.setId((int)id);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    public static synchronized AppEntity getOne(int id) {
        SQLiteDatabase db = DbHelper.i().getReadableDatabase();

        AppEntity entity = null;
        Cursor cursor;
        try {

            cursor = db.query(TABLE_NAME, null, COL_ID + "=?", new String[]{""+id}, null, null, null, null);
            // Only the first matching row is read. When nothing matches, null is returned.
            if (cursor.moveToFirst()) {
                entity = new AppEntity();
                readCursor(cursor, entity);
            }
            cursor.close();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return entity;
    }

    public static synchronized AppEntity getOneByPackage(String packageName) {
        // A null package returns null without querying.
        if(packageName == null)
            return null;

        return getOne(COL_PACKAGE, packageName);

    }

    public static synchronized AppEntity getOne(String column, String data) {
        SQLiteDatabase db = DbHelper.i().getReadableDatabase();

        AppEntity entity = null;
        Cursor cursor;
        try {

            // The column name is concatenated into the selection while the value is bound as an
            // argument, so column must be a real column of this table.
            cursor = db.query(TABLE_NAME, null, column+"=?", new String[]{data}, null, null, null, null);
            if (cursor.moveToFirst()) {
                entity = new AppEntity();
                readCursor(cursor, entity);
            }
            cursor.close();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return entity;
    }

    public static synchronized List<AppEntity> getAll() {
        List<AppEntity> entityList = new ArrayList<>();
        Cursor cursor;
        try {
            // Select All Query
            String selectQuery = "SELECT  * FROM " + TABLE_NAME;

            SQLiteDatabase db = DbHelper.i().getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            // On an empty table moveToFirst is false, and an empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    AppEntity entity = new AppEntity();
                    readCursor(cursor, entity);
                    entityList.add(entity);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return entityList;
    }


    public static synchronized int getCount() {

        int count = 0;
        Cursor cursor;
        try {
            // Select All Query
            String selectQuery = "SELECT  * FROM " + TABLE_NAME;
            SQLiteDatabase db = DbHelper.i().getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            // A failed query also yields 0, so a zero count does not prove the table is empty.
            count = cursor.getCount();

            cursor.close();
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return count;
    }


    /**
     * Rows are matched by id, so the entity needs the id set by add or by a read. Only the package
     * column is rewritten. When no row has that id, nothing changes.
     */
    public static synchronized void update(AppEntity appEntity) {
        try {
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            // updating row
            db.update(TABLE_NAME, getContentValues(appEntity), COL_ID + " = ?",
                    new String[]{String.valueOf(appEntity.getId())});
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }


    public static synchronized void delete(String packageName) {
        // Finds the row by package first, and an unknown package deletes nothing. Synchronized
        // locks are reentrant, so calling getOneByPackage while holding the class lock does not
        // block.
        AppEntity item = ExceptionAppDB.getOneByPackage(packageName);
        if(item != null){
            try {
                SQLiteDatabase db = DbHelper.i().getWritableDatabase();
                db.delete(TABLE_NAME, COL_ID + " = ?",
                        new String[]{String.valueOf(item.getId())});
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    public static synchronized void delete(AppEntity appEntity) {
        delete(appEntity, true);
    }

    public static synchronized void delete(AppEntity appEntity, boolean delBackup) {
        try {
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            db.delete(TABLE_NAME, COL_ID + " = ?",
                    new String[]{String.valueOf(appEntity.getId())});
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    public static synchronized void delete(int id) {
        try {
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            db.delete(TABLE_NAME, COL_ID + " = ?",
                    new String[]{String.valueOf(id)});
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    public static synchronized void deleteAll() {
        try {
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    public static synchronized boolean exists(String packageName) {
        // True when at least one row has this package. A failed query reports false.
        return colExists(COL_PACKAGE, packageName);
    }

    public static synchronized boolean colExists(String column, String data) {
        boolean value = false;
        try {
            SQLiteDatabase db = DbHelper.i().getReadableDatabase();

            Cursor cursor = db.query(TABLE_NAME, null, column+"=?", new String[]{data}, null, null, null);
            if (cursor.getCount() > 0) {
                value = true;
            }

            cursor.close();
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return value;
    }

    private static void readCursor(Cursor cursor, AppEntity entity) {
        // Only id and package are filled in, and the entity's other fields keep their defaults.
        entity.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
        entity.setPackage(cursor.getString(cursor.getColumnIndex(COL_PACKAGE)));
    }

    private static ContentValues getContentValues(AppEntity entity) {
        // The id is left out, so on insert SQLite assigns it and on update the row keeps its id.
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE, entity.getPackage());
        return values;
    }

    private static class Loader {
        /**
         * The JVM initializes this holder class on first access, which makes creation of the
         * shared instance lazy and thread-safe.
         */
        private static final ExceptionAppDB INSTANCE = new ExceptionAppDB();
    }


    public static String[] getColumns() {
        return new String[]{
                COL_ID,
        COL_PACKAGE
        };
    }
    public static String getCreateQuery() {
        // An INTEGER PRIMARY KEY column is an alias for the rowid, so the value insert returns
        // (and add stores) is this id.
        return "CREATE TABLE " + TABLE_NAME +
                "("
                + COL_ID + " INTEGER PRIMARY KEY,"
                + COL_PACKAGE + " TEXT"
                +")";

    }


    public static String getTableName() {
        return TABLE_NAME;
    }


    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){

    }




}
