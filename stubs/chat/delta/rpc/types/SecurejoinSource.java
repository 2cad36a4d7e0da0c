// Stand-in for the chat core's JSON-RPC types (chat.delta.rpc.types), which no registry serves.
package chat.delta.rpc.types;

/** Where a secure-join QR code came from. */
public enum SecurejoinSource {
    Scan
}
