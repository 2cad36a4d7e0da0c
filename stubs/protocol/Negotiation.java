// SKELETON
package protocol;

public class Negotiation {
}
