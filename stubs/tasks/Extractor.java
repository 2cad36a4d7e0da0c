// Stand-in for the Play services task continuation and Firebase component factory the push code
// implements (neither library is served): reads a finished task, makes a component.
package tasks;

import java.io.IOException;

import components.TaskRequest;

public interface Extractor {
    /** Reads the result of a finished task. */
    Object awaitResult(PendingTask task) throws IOException;

    /** Makes a component from the container. */
    Object extractId(TaskRequest container);
}
