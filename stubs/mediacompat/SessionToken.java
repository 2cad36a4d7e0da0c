// SKELETON
package mediacompat;

public class SessionToken {
}
