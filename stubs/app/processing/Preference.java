// Stand-in for WorkManager's Preference row (androidx.work is not in the build): a key and its
// long value.
package app.processing;

public final class Preference {
    public final String key;
    public final Long value;

    public Preference(String key, Long value) {
        this.key = key;
        this.value = value;
    }
}
