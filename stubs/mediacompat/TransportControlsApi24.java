// SKELETON
package mediacompat;

public class TransportControlsApi24 {
}
