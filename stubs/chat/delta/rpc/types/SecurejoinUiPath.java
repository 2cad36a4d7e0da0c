// Stand-in for the chat core's JSON-RPC types (chat.delta.rpc.types), which no registry serves.
package chat.delta.rpc.types;

/** Which screen element started a secure join. */
public enum SecurejoinUiPath {
    QrIcon
}
