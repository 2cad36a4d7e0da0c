// Stand-in for an obfuscated bundled library type: an element that an updater may replace.
package P7;

public interface q_2 {
}
