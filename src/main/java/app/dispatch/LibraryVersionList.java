/*
 * Builds a space-separated summary of "name/version" entries once, at construction. On each
 * describe() call it adds whatever versions the shared ActionDispatcher's set holds at that
 * moment. The summary is fixed, while the dispatcher's set is read fresh each time.
 */
package app.dispatch;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class LibraryVersionList {
    public final ActionDispatcher cache;
    public final String summary;

    public LibraryVersionList(Set set, ActionDispatcher actionDispatcher) {
        this.summary = joinVersions(set);
        this.cache = actionDispatcher;
    }

    /**
     * Writes each element as name/version with one space between entries and no trailing space.
     * For example, {a/1, b/2} gives "a/1 b/2" in the set's iteration order, and an empty set gives
     * "". Any element that is not a LibraryVersion throws ClassCastException.
     */
    public static String joinVersions(Set set) {
        StringBuilder sb = new StringBuilder();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            LibraryVersion libraryVersion = (LibraryVersion) it.next();
            sb.append(libraryVersion.libraryName);
            sb.append('/');
            sb.append(libraryVersion.version);
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    public final String describe() {
        Set unmodifiableSet;
        ActionDispatcher actionDispatcher = this.cache;
        // Holds the lock on the dispatcher's target HashSet while wrapping it in an unmodifiable
        // view.
        synchronized ((HashSet) actionDispatcher.target) {
            unmodifiableSet = Collections.unmodifiableSet((HashSet) actionDispatcher.target);
        }
        // An empty dispatcher set returns the bare summary, so no trailing space is added.
        if (unmodifiableSet.isEmpty()) {
            return summary;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(summary);
        sb.append(" ");
        // The dispatcher's entries follow a single space, so "a/1" plus a set holding c/3 gives
        // "a/1 c/3".
        sb.append(joinVersions(actionDispatcher.getUnmodifiableSet()));
        return sb.toString();
    }
}
