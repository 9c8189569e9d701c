package com.solsalio.lychee.gallery.migration.legacy.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.PreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Utility class that handles reading old files.
 * <p/>
 * It reads the old database and filenames as they were stored in the legacy library and performs
 * the file path and database queries.
 */
class MigrationHelper {

    /**
     * These keys store progress in the default preferences, so migration state survives process
     * restarts.
     */
    private static String totalSizeKey = "migration_total_size";
    private static String alreadyImportedKey = "migration_total_size_already_imported";
    private static String completedKey = "migration_completed";
    private static String miscFilesKey = "miscelaneous_files";

    private static String tableName = "F_TABLE";
    private static String directoryColumn = "DIRECTORY";
    private static String nameColumn = "NAME";
    private static String idColumn = "_id";
    private static String tempSuffix = "t";

    /**
     * Retrieves a list of relevant items.
     *
     * @return the list of items, or null if there are none
     */
    public List<MigrationItem> listPrimaryItems(Context context) {
        return queryItems(context, true);
    }

    /**
     * Retrieves a list of secondary files.
     *
     * @return the list of items, or null if there are none
     */
    public List<MigrationItem> listSecondaryItems(Context context) {
        return queryItems(context, false);
    }

    /**
     * Deletes a migration item: the row in the database and the corresponding files.
     */
    public void deleteItem(Context context, MigrationItem item) {
        // Files are removed only after the row is deleted, so a file is never lost while its row
        // still refers to it.
        if (this.deleteRowById(context, item.getId())) {
            File file = new File(item.getSourcePath());
            boolean deleted;
            if (file.exists()) {
                deleted = file.delete();
            }
            if (item.getTempPath() != null) {
                File file2 = new File(item.getTempPath());
                if (file2.exists()) {
                    deleted = file2.delete();
                }
            }
        }
    }

    /**
     * Deletes a row from the database using the entry identifier.
     *
     * @param id the identifier of this row
     * @return true if the deleted successfully, false otherwise
     */
    private boolean deleteRowById(Context context, int id) {
        MigrationDbHelper dbHelper = new MigrationDbHelper(context, MigrationService.databaseName, null, 2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The id is a Java int formatted with Locale.US, so the digits are always ASCII and no
        // string input reaches the clause.
        String whereClause = String.format(Locale.US, "%s = %d", idColumn, id);
        int deleted = db.delete(tableName, whereClause, null);
        dbHelper.close();
        return deleted > 0;
    }

    public static int getTotalSize(Context context) {
        SharedPreferences sharedPrefs = PreferenceHelper.getDefaultPreferences(context);
        return sharedPrefs.getInt(totalSizeKey, 0);
    }

    public static void setTotalSize(Context context, int totalSize) {
        SharedPreferences sharedPrefs = PreferenceHelper.getDefaultPreferences(context);
        SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
        sharedPrefsEditor.putInt(totalSizeKey, totalSize);
        sharedPrefsEditor.commit();
    }

    public static int getAlreadyImported(Context context) {
        SharedPreferences sharedPrefs = PreferenceHelper.getDefaultPreferences(context);
        return sharedPrefs.getInt(alreadyImportedKey, 0);
    }

    public static void setAlreadyImported(Context context, int alreadyImported) {
        SharedPreferences sharedPrefs = PreferenceHelper.getDefaultPreferences(context);
        SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
        sharedPrefsEditor.putInt(alreadyImportedKey, alreadyImported);
        sharedPrefsEditor.commit();
    }

    public static void markMiscFilesDone(Context context) {
        SharedPreferences sharedPrefs = PreferenceHelper.getDefaultPreferences(context);
        SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
        sharedPrefsEditor.putBoolean(miscFilesKey, true);
        sharedPrefsEditor.commit();
    }

    /**
     * Deletes the legacy database no matter what value is passed; only the stored flag follows the
     * argument.
     */
    static void setCompleted(Context context, boolean completed) {
        // delete database
        context.deleteDatabase(MigrationService.databaseName);

        // update completed flag
        SharedPreferences sharedPrefs = PreferenceHelper.getDefaultPreferences(context);
        SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
        sharedPrefsEditor.putBoolean(completedKey, completed);
        sharedPrefsEditor.commit();
    }

    public static boolean isCompleted(Context context) {
        SharedPreferences sharedPrefs = PreferenceHelper.getDefaultPreferences(context);
        return sharedPrefs.getBoolean(completedKey, false);
    }

    /**
     * Checks if the migration database still exists.
     *
     * @param name the name of the database to check
     * @return true if exists, false otherwise
     */
    private boolean databaseExists(Context context, String name) {
        File file = context.getDatabasePath(name);
        return file.exists();
    }

    /**
     * Queries the database for items.
     *
     * @param primary true for the primary item types, false for the secondary item types
     * @return the list of items in the database, or null if the database does not exist or has no matching rows
     */
    private List<MigrationItem> queryItems(Context context, boolean primary) {
        List<MigrationItem> items = null;

        // Primary items are TYPE 0 and 1 and go to the media directory. Secondary items are TYPE
        // 2, 3 and 4 and go to the export directory. Rows with a null directory are skipped in
        // both cases.
        String selectionQuery = "(TYPE=0 OR TYPE=1) AND " + directoryColumn + " IS NOT NULL";
        String outputDirectory = AndroidUtils.getMediaDirectory(LycheeApplication.getAppContext());
        if (!primary) {
            selectionQuery = "(TYPE=2 OR TYPE=3 OR TYPE=4) AND " + directoryColumn + " IS NOT NULL";
            outputDirectory = AndroidUtils.getExportDirectory(context);
        }
        // When the database is missing, no helper is opened, which avoids creating an empty
        // database file under this name.
        if (this.databaseExists(context, MigrationService.databaseName)) {
            MigrationDbHelper dbHelper = new MigrationDbHelper(context, MigrationService.databaseName, null, 2);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor dbCursor = db.query(
                    tableName,           // table to query
                    null,                // columns to return (null returns all)
                    selectionQuery,      // the WHERE clause
                    null,                // values for the WHERE clause
                    null,                // group the rows
                    null,                // filter by row groups
                    null                 // sort order
            );

            if (dbCursor.getCount() > 0) {
                items = new ArrayList<MigrationItem>(dbCursor.getCount());
                dbCursor.moveToFirst();
                // move to first item
                dbCursor.moveToFirst();
                while (!dbCursor.isAfterLast()) {
                    String directory = dbCursor.getString(dbCursor.getColumnIndex(directoryColumn));
                    int id = dbCursor.getInt(dbCursor.getColumnIndex(idColumn));
                    String name = dbCursor.getString(dbCursor.getColumnIndex(nameColumn));
                    // Each file on disk is named by its row id, and the temporary copy adds the
                    // "t" suffix. For example, directory "/d" and id 12 give "/d/12" and "/d/12t".
                    String sourcePath = directory + File.separator + id;
                    String tempPath = directory + File.separator + id + tempSuffix;
                    items.add(new MigrationItem(id, sourcePath, name, tempPath, outputDirectory));
                    dbCursor.moveToNext();
                }
            }
            dbCursor.close();
            dbHelper.close();
        }

        return items;
    }

}
