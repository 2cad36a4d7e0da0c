// SKELETON
package media;

public class AnnouncementPoster {
}
