// SKELETON
package mediacompat;

public class MediaControllerApi21 {
}
