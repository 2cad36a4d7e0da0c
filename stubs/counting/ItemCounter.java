// Stand-in for a marker interface of the bundled libraries (no members).
package counting;

public interface ItemCounter {
}
