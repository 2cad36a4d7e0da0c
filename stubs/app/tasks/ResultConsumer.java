// Stand-in for the bundled media library: receives each parsed result.
package app.tasks;

public interface ResultConsumer {
    void accept(Object result);
}
