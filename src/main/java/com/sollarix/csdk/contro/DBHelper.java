/*
 * Process-wide singleton around a SQLite database with one row per account, holding its token, age
 * and the time it was last saved. init must run before saveUser or getLastUser, because both go
 * through the helper that init creates. destroy closes that helper and sets it back to null.
 * LoginController saves each successful login, and reads the latest account to prefill the login
 * screen.
 */
package com.sollarix.csdk.contro;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollarix.csdk.bean.UserBean;

/**
 * The SDK's database: the users that logged in on this device.
 */
public class DBHelper {

    private static DBHelper instance;
    private SQLiteOpenHelper helper;

    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            instance = new DBHelper();
        }
        return instance;
    }

    public void init(Activity activity) {
        // Built on the application context at version 1, with an empty onUpgrade, so the table is
        // only made when the database is new.
        helper = new SQLiteOpenHelper(activity.getApplicationContext(), "sollarix_csdk.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE user (account TEXT PRIMARY KEY, token TEXT, age INTEGER, login_time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void saveUser(UserBean user) {
        ContentValues values = new ContentValues();
        values.put("account", user.getAccount());
        values.put("token", user.getToken());
        values.put("age", user.getAge());
        values.put("login_time", System.currentTimeMillis());
        // CONFLICT_REPLACE on the account primary key replaces an earlier row for the same
        // account, so a repeat login refreshes its token and login_time instead of failing.
        helper.getWritableDatabase().insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The user that logged in last, or null.
     */
    public UserBean getLastUser() {
        // Ordered by login_time descending with a limit of "1", so only the most recent save is
        // read; try-with-resources closes the cursor.
        try (Cursor c = helper.getReadableDatabase().query("user", new String[]{"account", "token", "age"},
                null, null, null, null, "login_time DESC", "1")) {
            return c.moveToFirst() ? new UserBean(c.getString(0), c.getString(1), c.getInt(2)) : null;
        }
    }

    public void destroy() {
        if (helper != null)
            helper.close();
        helper = null;
    }
}
