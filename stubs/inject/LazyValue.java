// Stand-in for the Firebase component provider (Firebase is not served): gives a value on demand.
package inject;

public interface LazyValue {
    Object get();
}
