/*
 * Defines twelve TagKind constants that carry no state, so they can be told apart only by
 * reference identity. The implicit public constructor still allows more instances to be created
 * elsewhere.
 */
package tags;

public final class TagKind {
    public static final TagKind kindA = new TagKind();
    public static final TagKind kindB = new TagKind();
    public static final TagKind kindC = new TagKind();
    public static final TagKind kindD = new TagKind();
    public static final TagKind kindE = new TagKind();
    public static final TagKind kindF = new TagKind();
    public static final TagKind kindG = new TagKind();
    public static final TagKind kindH = new TagKind();
    public static final TagKind kindI = new TagKind();
    public static final TagKind kindJ = new TagKind();
    public static final TagKind kindK = new TagKind();
    public static final TagKind kindL = new TagKind();
}
