// Stand-in for the chat core's JSON-RPC types (chat.delta.rpc.types), which no registry serves.
package chat.delta.rpc.types;

/** One transport of an account in a transport listing. */
public class TransportListEntry {
    public EnteredLoginParam param;
    /** Whether the transport is left out of what the account tells its contacts. */
    public Boolean isUnpublished;
}
