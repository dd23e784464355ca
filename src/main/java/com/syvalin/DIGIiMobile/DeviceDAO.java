/*
 * Runs the SQL for the Device table. Each method opens the database through its own helper, runs
 * one statement and closes it again, so no connection is kept between calls. Positions are 0-based
 * indexes into the rows sorted by rank. The write methods report success only as the absence of an
 * SQLException.
 */
package com.syvalin.DIGIiMobile;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DeviceDAO {

    private DatabaseHelper mDatabaseHelper;

    public DeviceDAO(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
    }

    public int count() {
        int count = 0;

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        String sql = "SELECT COUNT(*) FROM Device";
        Cursor cursor = db.rawQuery(sql, null);
        // COUNT(*) always yields exactly one row, so moving to the first row cannot miss.
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();

        db.close();

        return count;
    }

    public int maxRowid() {
        int maxRowid = 0;

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        String sql = "SELECT MAX(ROWID) FROM Device";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        // On an empty table, MAX returns NULL, which getInt reads as 0; Math.max below also clamps
        // any negative result to 0.
        maxRowid = cursor.getInt(0);
        cursor.close();

        db.close();

        return Math.max(maxRowid, 0);
    }

    public Device deviceAtIndex(int index) {
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        Device device = new Device();

        // LIMIT offset, 1 picks the row at the 0-based index after sorting by rank; for example,
        // index 2 skips two rows and returns the third. The index must be below count(), because
        // an empty cursor has no first row to read.
        String sql = "SELECT devid, name, host, username, password, nchannels, rank " +
                "FROM Device ORDER BY rank LIMIT ?, 1";
        String[] args = {Integer.toString(index)};
        Cursor cursor = db.rawQuery(sql, args);
        cursor.moveToFirst();

        device.mDevid = cursor.getInt(0);
        device.mName = cursor.getString(1);
        // Goes through setHost so that mHostname and mPort are parsed from the stored "host:port"
        // string.
        device.setHost(cursor.getString(2));
        device.mUsername = cursor.getString(3);
        device.mPassword = cursor.getString(4);
        device.mChannelCount = cursor.getInt(5);
        device.mRank = cursor.getInt(6);

        cursor.close();
        db.close();

        return device;
    }

    public boolean insertDevice(Device device) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        // devid is not supplied here, and the passed Device's mDevid keeps its old value after the
        // insert.
        String sql = "INSERT INTO Device(name, host, username, password, nchannels, rank) " +
                "VALUES(?, ?, ?, ?, ?, ?)";
        String[] args = {
                device.mName, device.mHost, device.mUsername, device.mPassword,
                Integer.toString(device.mChannelCount), Integer.toString(device.mRank)
        };

        try {
            db.execSQL(sql, args);
        } catch (SQLException e) {
            db.close();
            return false;
        }

        db.close();

        return true;
    }

    public boolean updateDevice(Device device) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        // A device whose mDevid matches no row changes nothing and still returns true, because
        // execSQL does not report how many rows it touched.
        String sql = "UPDATE Device SET name = ?, host = ?, username = ?, " +
                "password = ?, nchannels = ?, rank = ? WHERE devid = ?";
        String[] args = {
                device.mName, device.mHost, device.mUsername, device.mPassword,
                Integer.toString(device.mChannelCount), Integer.toString(device.mRank),
                Integer.toString(device.mDevid)
        };

        try {
            db.execSQL(sql, args);
        } catch (SQLException e) {
            db.close();
            return false;
        }

        db.close();

        return true;
    }

    public boolean deleteDevice(Device device) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        String sql = "DELETE FROM Device WHERE devid = ?";
        String[] args = {Integer.toString(device.mDevid)};
        try {
            db.execSQL(sql, args);
        } catch (SQLException e) {
            db.close();
            return false;
        }

        db.close();

        return true;
    }

    public boolean rankUp(int r1, int r2) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        // Both bounds are inclusive: rankUp(2, 4) turns ranks 2, 3 and 4 into 3, 4 and 5, and a
        // range with r1 > r2 matches no row.
        String sql = "UPDATE Device SET rank = rank + 1 WHERE rank >= ? AND rank <= ?";
        String[] args = {Integer.toString(r1), Integer.toString(r2)};

        try {
            db.execSQL(sql, args);
        } catch (SQLException e) {
            db.close();
            return false;
        }

        db.close();

        return true;
    }

    public boolean rankDown(int r1, int r2) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        // Mirrors rankUp: rankDown(3, 5) turns ranks 3, 4 and 5 into 2, 3 and 4.
        String sql = "UPDATE Device SET rank = rank - 1 WHERE rank >= ? AND rank <= ?";
        String[] args = {Integer.toString(r1), Integer.toString(r2)};

        try {
            db.execSQL(sql, args);
        } catch (SQLException e) {
            db.close();
            return false;
        }

        db.close();

        return true;
    }

}
