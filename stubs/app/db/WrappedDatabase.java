// Stand-in for the AndroidX SQLite framework wrapper around a platform database.
package app.db;

import android.database.sqlite.SQLiteDatabase;

public class WrappedDatabase {
    public final SQLiteDatabase delegate;

    public WrappedDatabase(SQLiteDatabase delegate) {
        this.delegate = delegate;
    }
}
