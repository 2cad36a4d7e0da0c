// SKELETON
package channels;

public class ChannelHelper {
}
