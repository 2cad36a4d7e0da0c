// Stand-in for an obfuscated bundled library type: updates an element, returning it unchanged
// when it already holds the wanted value, else a new one.
package P7;

public interface p_2 {
    q_2 a(q_2 original);
}
