/*
 * Shares a single database helper and a single open database handle across every instance and
 * subclass through static fields. The first constructor call creates the helper at schema version
 * 24. getDB() returns null until open() has been called once.
 */
package net.selsavan.eisdigital.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseService {
    private static MyDatabaseHelper helper;
    private static SQLiteDatabase db;

    public BaseService(Context context) {
        if (helper == null) {
            helper = new MyDatabaseHelper(context, 24);
        }
    }

    public void open() {
        if (db == null) {
            db = helper.getWritableDatabase();
        }
    }

    public MyDatabaseHelper getMyDatabaseHelper() {
        return helper;
    }

    public SQLiteDatabase getDB() {
        return db;
    }
}
