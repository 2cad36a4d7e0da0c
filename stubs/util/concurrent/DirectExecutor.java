// Stand-in for the bundled media library: an executor that runs each task at once on the calling thread.
package util.concurrent;

import java.util.concurrent.Executor;

public enum DirectExecutor implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
