// Stand-in for the chat core's JSON-RPC client (chat.delta.rpc), which no registry serves:
// the error a failed call reports.
package chat.delta.rpc;

/** Thrown when a call to the chat core fails; the message says why. */
public class RpcException extends Exception {
    public RpcException(String message) {
        super(message);
    }
}
