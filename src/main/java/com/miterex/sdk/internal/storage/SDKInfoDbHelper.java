/*
 * Keeps SDK data in a local SQLite database with two tables: a string key-value table, and a table
 * of promoted apps keyed by package name. get and set give upsert-style access to the first table.
 * The promotion methods insert a row once per package, update selected columns in place, and
 * rebuild a PromotionApp from a row by column position. Every method opens the database through
 * SQLiteOpenHelper, which creates the tables on first use and runs onUpgrade when the version
 * rises.
 */
package com.miterex.sdk.internal.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.model.local.dao.PromotionApp;

public class SDKInfoDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "AndroidSDK.db";

    public static final String HASHTABLE_TABLE_NAME = "HashTable";
    public static final String HASHTABLE_COLUMN_KEY = "key";
    public static final String HASHTABLE_COLUMN_VALUE = "value";

    public static final String TABLE_APP_PROMOTION = "AppPromotion";
    public static final String APP_PACKAGE = "APP_PACKAGE";
    public static final String INSTALLED = "INSTALLED";
    public static final String CLAIMED = "CLAIMED";
    public static final String GAME_ID = "GAME_ID";
    public static final String CONDITION_ID = "CONDITION_ID";
    public static final String PROMOTION_ID = "PROMOTION_ID";
    public static final String USER_CLICKED = "USER_CLICKED";
    public static final String TIME_USER_CLICKED = "TIME_USER_CLICKED";
    public static final String UTM_SOURCE = "UTM_SOURCE";

    public SDKInfoDbHelper(Context context) {
        // This is schema version 6; raising it runs onUpgrade on existing databases, which wipes
        // both tables.
        super(context, DATABASE_NAME, null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key column is the primary key, so each key has at most one row, which get and set
        // rely on.
        db.execSQL(
                "CREATE TABLE " + HASHTABLE_TABLE_NAME + " (" + HASHTABLE_COLUMN_KEY + " TEXT PRIMARY KEY, "
                        + HASHTABLE_COLUMN_VALUE + " TEXT)"
        );
        // Column order here is the order that getPromotionAppByPackageName reads by index 0 to 8,
        // so adding or moving a column must be matched there. TIME_USER_CLICKED is TEXT even
        // though it holds a number.
        db.execSQL("CREATE TABLE " + TABLE_APP_PROMOTION + " (" + APP_PACKAGE + " TEXT PRIMARY KEY, "
                + INSTALLED + " INTEGER," + CLAIMED + " INTEGER," + GAME_ID + " TEXT," + CONDITION_ID + " TEXT," + PROMOTION_ID + " TEXT," + USER_CLICKED
                + " INTEGER," + TIME_USER_CLICKED + " TEXT," + UTM_SOURCE + " TEXT" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and recreating both tables discards all stored keys and promotion rows on every
        // upgrade, whatever the old version was.
        db.execSQL("DROP TABLE IF EXISTS " + HASHTABLE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_PROMOTION);
        onCreate(db);
    }

    public String get(String key) {
        String value = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String[] arr = {key};
            // The bound ? parameter keeps the key out of the SQL text. A missing key gives a count
            // of 0 and a null value, and any error is logged and also gives null, so null does not
            // tell "absent" apart from "failed".
            cursor = db.rawQuery(
                    "SELECT " + HASHTABLE_COLUMN_VALUE + " FROM " + HASHTABLE_TABLE_NAME
                            + " WHERE " + HASHTABLE_COLUMN_KEY + "=?", arr
            );

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = cursor.getString(cursor.getColumnIndex(HASHTABLE_COLUMN_VALUE));
            }

        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
        } finally {
            // Closing in finally releases the cursor even when the query or the read throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return value;
    }

    public boolean set(String key, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(HASHTABLE_COLUMN_KEY, key);
        contentValues.put(HASHTABLE_COLUMN_VALUE, value);
        // CONFLICT_REPLACE turns the insert into an upsert: setting an existing key replaces its
        // row. The insert's result is not checked, so the method returns true in every case.
        db.insertWithOnConflict(HASHTABLE_TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        return true;
    }

    /**
     * Stores the app only if it is not in the DB yet.
     * @param appPromotion
     * @return true if the app was inserted
     */
    public boolean addPromotionApp(PromotionApp appPromotion) {
        // A duplicate package name returns false and leaves the existing row, including its claim
        // and click data, untouched. Because checkAppExists uses String.valueOf, a null package
        // name looks up the text "null".
        if (!checkAppExists(appPromotion.packageName)) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(APP_PACKAGE, appPromotion.packageName);
            contentValues.put(INSTALLED, appPromotion.installed);
            contentValues.put(CLAIMED, appPromotion.claimed);
            contentValues.put(GAME_ID, appPromotion.gameId);
            contentValues.put(CONDITION_ID, appPromotion.conditionId);
            contentValues.put(PROMOTION_ID, appPromotion.promotionId);
            contentValues.put(USER_CLICKED, appPromotion.userClicked);
            // The click time is stored as decimal text, which getPromotionAppByPackageName parses
            // back with Long.parseLong.
            contentValues.put(TIME_USER_CLICKED, String.valueOf(appPromotion.timeUserClicked));
            contentValues.put(UTM_SOURCE, appPromotion.utmSource);
            db.insertWithOnConflict(TABLE_APP_PROMOTION, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            return true;
        }
        return false;
    }

    /**
     * Only INSTALLED and CLAIMED change; a package with no row matches nothing, so the call has no
     * effect.
     */
    public void updateStatusPromotion(PromotionApp app) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(INSTALLED, app.installed);
        contentValues.put(CLAIMED, app.claimed);
        db.update(TABLE_APP_PROMOTION, contentValues, APP_PACKAGE + "=?", new String[]{String.valueOf(app.packageName)});
    }

    /**
     * Writes only USER_CLICKED and the click time, leaving the install and claim status as they
     * were.
     */
    public void updateTimeUserClickInstallButton(PromotionApp app) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER_CLICKED, app.userClicked);
        contentValues.put(TIME_USER_CLICKED, String.valueOf(app.timeUserClicked));
        db.update(TABLE_APP_PROMOTION, contentValues, APP_PACKAGE + "=?", new String[]{String.valueOf(app.packageName)});
    }

    public boolean checkAppExists(String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur = db.rawQuery("select * from " + TABLE_APP_PROMOTION + " where " + APP_PACKAGE + "=?", new String[]{String.valueOf(packageName)});
        // Any matching row counts, and the primary key allows at most one.
        boolean exists = (cur.getCount() > 0);
        cur.close();
        return exists;
    }

    public PromotionApp getPromotionAppByPackageName(String packageName) {
        PromotionApp promotionApp = null;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur = db.rawQuery("select * from " + TABLE_APP_PROMOTION + " where " + APP_PACKAGE + "=?", new String[]{String.valueOf(packageName)});
        // Returns null when no row matches. Otherwise fields are read by position in CREATE TABLE
        // order, and a TIME_USER_CLICKED value that is not numeric text makes parseLong throw
        // NumberFormatException to the caller.
        if (cur.moveToFirst()) {
            promotionApp = new PromotionApp();
            promotionApp.packageName = cur.getString(0);
            promotionApp.installed = cur.getInt(1) ;
            promotionApp.claimed =  cur.getInt(2)  ;
            promotionApp.gameId = cur.getString(3);
            promotionApp.conditionId = cur.getString(4);
            promotionApp.promotionId = cur.getString(5);
            promotionApp.userClicked = cur.getInt(6) ;
            promotionApp.timeUserClicked = Long.parseLong( cur.getString(7));
            promotionApp.utmSource =  cur.getString(8)  ;
        }
        cur.close();

        return promotionApp;
    }
}
