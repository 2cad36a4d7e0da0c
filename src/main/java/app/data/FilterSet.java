package app.data;

import app.collect.ValueList;
import app.dispatch.ActionDispatcher;

import java.util.Objects;

/**
 * Equality and hashing depend only on values. The other hash inputs are constants, so equal sets
 * always hash equally.
 */
public final class FilterSet {
    public static final FilterSet DEFAULT;
    public final ValueList values;

    static {
        ActionDispatcher o = new ActionDispatcher(5, false);
        // DEFAULT wraps a ValueList built from {1, 5} and handed over through the dispatcher's
        // target.
        o.target = ValueList.fromArray(new Object[]{1, 5}, 2);
        DEFAULT = new FilterSet(o);
    }

    /**
     * The dispatcher's target must be a ValueList, or the cast throws ClassCastException.
     */
    public FilterSet(ActionDispatcher o) {
        this.values = (ValueList) o.target;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof FilterSet) {
            FilterSet filterSet = (FilterSet) o;
            if (this.values.equals(filterSet.values)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Boolean bool = Boolean.TRUE;
        return Objects.hash(this.values, (Object) null, (Object) null, bool, bool, bool, bool);
    }
}
