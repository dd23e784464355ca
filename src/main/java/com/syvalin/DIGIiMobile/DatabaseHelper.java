/*
 * Provides the app's SQLite database by copying a prebuilt file from the app's assets to the app's
 * database path the first time it is needed. After that, the open helper just opens the copied
 * file. createDatabase has to run before the first query that expects the bundled tables, because
 * onCreate and onUpgrade leave the schema untouched.
 */
package com.syvalin.DIGIiMobile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "TouchCMS.sqlite";
    private final Context mContext;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        mContext = context;
    }

    public void createDatabase() throws IOException {
        boolean databaseExist = doesDatabaseExist();
        if (!databaseExist) {
            // Opening the database first makes the helper create the file and its folder at the
            // target path, which copyDatabase then overwrites with the asset's bytes.
            this.getReadableDatabase();
            try {
                copyDatabase();
            } catch (IOException e) {
                // A copy failure is rethrown as an Error, so callers see an unchecked error rather
                // than the declared IOException.
                throw new Error("Copying database failed.");
            }
        }
    }

    /**
     * Returns true only if a file at the database path opens read-write; a missing or unopenable
     * file raises SQLiteException, which leaves checkDB null and gives false.
     */
    private boolean doesDatabaseExist() {
        SQLiteDatabase checkDB = null;
        try {
            String mypath = mContext.getDatabasePath(DATABASE_NAME).getPath();
            checkDB = SQLiteDatabase.openDatabase(mypath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    private void copyDatabase() throws IOException {
        String fileToCopy = mContext.getDatabasePath(DATABASE_NAME).getPath();
        InputStream myInput = mContext.getAssets().open(DATABASE_NAME);
        OutputStream myOutput = new FileOutputStream(fileToCopy);

        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the stream, which ends the loop; each pass writes only the
        // bytes actually read.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public void onCreate(SQLiteDatabase db) {
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
