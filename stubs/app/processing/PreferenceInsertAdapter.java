// Stand-in for WorkManager's Room insert adapter of Preference rows (androidx.work is not in the
// build): a row with the same key is replaced.
package app.processing;

import androidx.work.impl.WorkDatabase;

public final class PreferenceInsertAdapter {
    private final WorkDatabase database;

    public PreferenceInsertAdapter(WorkDatabase database) {
        this.database = database;
    }

    public void insert(Preference preference) {
        database.execSQL("INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)",
                new Object[] {preference.key, preference.value});
    }
}
