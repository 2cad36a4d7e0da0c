// Stand-in for the bundled media library: a consumer of one value.
package app.tasks;

public interface ValueConsumer {
    void accept(Object value);
}
