// Stand-in for androidx.work.impl.WorkDatabase (no androidx.work or Room artifact is in the build):
// WorkManager's SQLite database, with Room's transaction and query calls.
package androidx.work.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

/** WorkManager's database; only its key-value Preference table is created here. */
public class WorkDatabase {
    private static final String NAME = "androidx.work.workdb";

    private final SQLiteOpenHelper openHelper;

    public WorkDatabase(Context context) {
        this.openHelper = new SQLiteOpenHelper(context.getApplicationContext(), NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `Preference` (`key` TEXT NOT NULL, "
                        + "`long_value` INTEGER, PRIMARY KEY(`key`))");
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
}
