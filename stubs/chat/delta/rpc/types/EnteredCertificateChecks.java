// Stand-in for the chat core's JSON-RPC types (chat.delta.rpc.types), which no registry serves.
package chat.delta.rpc.types;

/** How strictly the servers' TLS certificates are checked. */
public enum EnteredCertificateChecks {
    automatic,
    strict,
    acceptInvalidCertificates
}
