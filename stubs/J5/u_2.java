// Stand-in for the bundled media library: the controllers connected to a session (binder, allowed commands,
// sequence numbers), and the results delivered to them. Fields b, c, X and s hold extra objects for callers
// that use this holder as a plain container.
package J5;

import android.os.IBinder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class u_2 {
    /** One connected controller. */
    public static final class Connection {
        public final IBinder binder;
        public final z1.Z0_2 sessionCommands;
        public final media.common.PlayerCommandSet playerCommands;
        public final media.session.SequenceCounter sequencer = new media.session.SequenceCounter();

        Connection(IBinder binder, z1.Z0_2 sessionCommands, media.common.PlayerCommandSet playerCommands) {
            this.binder = binder;
            this.sessionCommands = sessionCommands;
            this.playerCommands = playerCommands;
        }
    }

    /** Guards the results; also a container slot. */
    public Object b = new Object();
    public Object c;
    public Object X;
    public Object s;
    public final Map<z1.j0_2, Connection> connections = new LinkedHashMap<>();
    public final List<z1.f_2> results = new ArrayList<>();

    /** Adds (or replaces) a connected controller. */
    public synchronized void b(IBinder binder, z1.j0_2 controller, z1.Z0_2 sessionCommands, media.common.PlayerCommandSet playerCommands) {
        connections.put(controller, new Connection(binder, sessionCommands, playerCommands));
    }

    public synchronized boolean B(z1.j0_2 controller) {
        return connections.containsKey(controller);
    }

    /** The controller's sequence numbers, or null when it is not connected. */
    public synchronized media.session.SequenceCounter w(z1.j0_2 controller) {
        Connection connection = connections.get(controller);
        return connection == null ? null : connection.sequencer;
    }

    public synchronized void i(Object controller) {
        connections.remove(controller);
    }

    /** Records a delivered result; callers hold b while calling. */
    public void j(z1.f_2 result) {
        results.add(result);
    }
}
