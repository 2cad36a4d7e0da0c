// Stand-in for the bundled media library: an executor that runs each task at once on the calling thread.
package n5;

import java.util.concurrent.Executor;

public enum q_2 implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
