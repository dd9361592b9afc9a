/*
 * Stores lookup results in one SQLite table of vehicle number and page HTML, through Android's
 * SQLiteOpenHelper. addRecent calls isExists, then deleteRecord when a match is found, then
 * inserts the new row. isExists and deleteRecord each open and close their own database handle
 * before addRecent opens another. getData reads every row back with no ORDER BY, so the order is
 * whatever SQLite returns.
 */
package online.dalvinor.vehicleinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Stores recent lookups in one table. addRecent replaces any existing row for the same vehicle
 * number, so each number is kept at most once.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run on existing installs, and onUpgrade drops and
     * recreates the table.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "vehicleinformation.db";
    private static final String TABLE_RECENT = "Recent";


    private static final String ID = "ID";
    private static final String VEHICLE_NO = "VEHICLE_NO";
    private static final String HTML = "HTML";


    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID is an autoincrement key that getData selects but never passes to Recent. VEHICLE_NO
        // has no UNIQUE constraint, so only addRecent keeps numbers from repeating.
        String CREATE_RECENT_TABLE = "CREATE TABLE " + TABLE_RECENT + "(" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                VEHICLE_NO + " TEXT, " +
                HTML + " TEXT )";

        db.execSQL(CREATE_RECENT_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade discards all stored recents instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT);
        onCreate(db);
    }

    public boolean isExists(String vehicleNo) {

        SQLiteDatabase db = this.getReadableDatabase();
        // Only the row count matters here. The number is bound through the ? placeholder, not
        // spliced into the SQL text.
        Cursor cursor = db.query(TABLE_RECENT, new String[]{VEHICLE_NO},
                VEHICLE_NO + "=?", new String[]{vehicleNo}, null, null, null, null);
        boolean isVehicleExists;
        if (cursor != null && cursor.getCount() > 0) {
            db.close();
            isVehicleExists = true;

        } else {
            db.close();
            isVehicleExists = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return isVehicleExists;
    }

    public boolean deleteRecord(String vehicleNo) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with that number; true when at least one row went.
        int deleted = db.delete(TABLE_RECENT, VEHICLE_NO + " = ?", new String[]{vehicleNo});
        db.close();
        return deleted > 0;
    }


    public boolean addRecent(Recent recent) {

        // A repeat lookup is a delete followed by an insert, so the re-added number gets a new,
        // higher ID.
        if (isExists(recent.getVehicle_no())) {
            deleteRecord(recent.getVehicle_no());
        }

        ContentValues values = new ContentValues();
        values.put(HTML, recent.getHtml());
        values.put(VEHICLE_NO, recent.getVehicle_no());

        SQLiteDatabase db = this.getWritableDatabase();
        // insert returns -1 on failure, which is reported as false.
        long id = db.insert(TABLE_RECENT, null, values);
        return id != -1;
    }


    public ArrayList<Recent> getData() {
        Recent recent;
        ArrayList<Recent> returnArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = {ID, VEHICLE_NO, HTML};
        Cursor cursor = db.query(TABLE_RECENT, columns, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Log.d("gggggggggg", "fdfd");
                // Indexes 1 and 2 follow the columns array (VEHICLE_NO, HTML); reordering that
                // array would swap the two values.
                String vehicle_no = cursor.getString(1);
                String html = cursor.getString(2);

                recent = new Recent(vehicle_no, html);
                returnArrayList.add(recent);
            }
            cursor.close();
        }
        return returnArrayList;
    }


}
