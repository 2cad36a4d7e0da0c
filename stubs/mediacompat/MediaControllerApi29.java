// SKELETON
package mediacompat;

public class MediaControllerApi29 {
}
