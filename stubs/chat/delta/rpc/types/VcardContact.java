// Stand-in for the chat core's JSON-RPC types (chat.delta.rpc.types), which no registry serves.
package chat.delta.rpc.types;

/** One contact parsed from a vCard. */
public class VcardContact {
    public String addr;
    public String displayName;
    /** The avatar as base64 image data, or null. */
    public String profileImage;
    /** The contact's colour as "#rrggbb". */
    public String color;
}
