// Stand-in for androidx.work.impl.WorkDatabase (no androidx.work or Room artifact is in the build):
// WorkManager's SQLite database, with Room's transaction and query calls.
package androidx.work.impl;

import android.content.Context;
import android.database.Cursor;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.impl.model.WorkSpec;

import java.util.ArrayList;
import java.util.List;

/** WorkManager's database: its key-value Preference table and the stored work specs. */
public class WorkDatabase {
    private static final String NAME = "androidx.work.workdb";

    private final SQLiteOpenHelper openHelper;

    public WorkDatabase(Context context) {
        this.openHelper = new SQLiteOpenHelper(context.getApplicationContext(), NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `Preference` (`key` TEXT NOT NULL, "
                        + "`long_value` INTEGER, PRIMARY KEY(`key`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `WorkSpec` (`id` TEXT NOT NULL, `state` INTEGER NOT NULL, "
                        + "`schedule_requested_at` INTEGER NOT NULL DEFAULT -1, "
                        + "`required_network_type` INTEGER NOT NULL DEFAULT 0, "
                        + "`requires_charging` INTEGER NOT NULL DEFAULT 0, "
                        + "`requires_battery_not_low` INTEGER NOT NULL DEFAULT 0, "
                        + "`requires_storage_not_low` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Room refuses blocking database calls on the main thread outside a transaction. */
    public void assertNotSuspendingTransaction() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread() && !inTransaction()) {
            throw new IllegalStateException("Cannot access database on the main thread since it may potentially "
                    + "lock the UI for a long period of time.");
        }
    }

    public boolean inTransaction() {
        return openHelper.getWritableDatabase().inTransaction();
    }

    public void beginTransaction() {
        openHelper.getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        openHelper.getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        openHelper.getWritableDatabase().endTransaction();
    }

    /** Runs a query with its arguments bound in order. */
    public Cursor query(String sql, String[] args) {
        return openHelper.getWritableDatabase().rawQuery(sql, args);
    }

    /**
     * Enqueued work (state 0) that no scheduler has yet, oldest first, up to the limit less the
     * work already handed out and not finished.
     */
    public List<WorkSpec> getEligibleWorkForScheduling(int schedulerLimit) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        List<WorkSpec> result = new ArrayList<>();
        long scheduled;
        try (Cursor count = db.rawQuery("SELECT COUNT(*) FROM WorkSpec WHERE state NOT IN (2, 3, 5) "
                + "AND schedule_requested_at <> -1", null)) {
            scheduled = count.moveToFirst() ? count.getLong(0) : 0;
        }
        long limit = Math.max(0, schedulerLimit - scheduled);
        try (Cursor cursor = db.rawQuery("SELECT id, required_network_type, requires_charging, "
                + "requires_battery_not_low, requires_storage_not_low FROM WorkSpec WHERE state = 0 "
                + "AND schedule_requested_at = -1 ORDER BY rowid LIMIT ?", new String[] {String.valueOf(limit)})) {
            while (cursor.moveToNext()) {
                Constraints constraints = new Constraints(NetworkType.values()[cursor.getInt(1)],
                        cursor.getInt(2) != 0, cursor.getInt(3) != 0, cursor.getInt(4) != 0);
                result.add(new WorkSpec(cursor.getString(0), constraints));
            }
        }
        return result;
    }

    /** Records when the work was handed to the schedulers. */
    public void markWorkSpecScheduled(String id, long startTime) {
        ContentValues values = new ContentValues();
        values.put("schedule_requested_at", startTime);
        openHelper.getWritableDatabase().update("WorkSpec", values, "id = ?", new String[] {id});
    }

    /** Runs a Room query with its bound arguments. */
    public Cursor query(sqlite.BoundQuery query) {
        return openHelper.getWritableDatabase().rawQuery(query.sql, query.args);
    }

    /** Runs a statement with its arguments bound in order. */
    public void execSQL(String sql, Object[] args) {
        openHelper.getWritableDatabase().execSQL(sql, args);
    }
}
