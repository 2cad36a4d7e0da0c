// SKELETON
package icons;

public class IconResource {
}
