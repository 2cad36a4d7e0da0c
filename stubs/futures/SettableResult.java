// Stand-in for WorkManager's settable future (androidx.work is not in the build).
package futures;

public class SettableResult extends concurrent.BaseFuture {
}
