// Stand-in for the chat core's JSON-RPC types (chat.delta.rpc.types), which no registry serves.
package chat.delta.rpc.types;

/** How a mail server connection is secured. */
public enum Socket {
    automatic,
    ssl,
    starttls,
    plain
}
