// SKELETON
package mediasession;

public class MediaStyle {
}
