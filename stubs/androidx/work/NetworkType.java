// Stand-in for androidx.work.NetworkType (no androidx.work artifact is in the build).
package androidx.work;

/** The kind of network a piece of work needs. */
public enum NetworkType {
    NOT_REQUIRED,
    CONNECTED,
    UNMETERED,
    NOT_ROAMING,
    METERED,
    TEMPORARILY_UNMETERED
}
