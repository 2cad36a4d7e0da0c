// Stand-in for the Firebase component container (not served) passed to a component factory.
package components;

public interface TaskRequest {
}
