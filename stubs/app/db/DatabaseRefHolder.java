// Stand-in for the AndroidX SQLite open helper's holder of the current database wrapper.
package app.db;

public class DatabaseRefHolder {
    public WrappedDatabase wrapped;
}
