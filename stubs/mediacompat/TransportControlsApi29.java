// SKELETON
package mediacompat;

public class TransportControlsApi29 {
}
