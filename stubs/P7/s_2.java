// Stand-in for an obfuscated bundled library type: an element holding one style resource id.
package P7;

public final class s_2 implements q_2 {
    public int a;
}
