package com.solsalio.lychee.gallery.migration.legacy.services;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database left by the legacy library. It is only read and emptied by the migration:
 * its table is never created, changed or dropped here, whatever version the file carries.
 */
class MigrationDbHelper extends SQLiteOpenHelper {

    MigrationDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
