// Stand-in for the chat core's JSON-RPC types (chat.delta.rpc.types), which no registry serves.
package chat.delta.rpc.types;

/** Login parameters of one transport (mail account) as the user entered them; unset fields are null. */
public class EnteredLoginParam {
    public String addr;
    public String password;
    public String imapServer;
    public Integer imapPort;
    public Socket imapSecurity;
    public String imapUser;
    public String imapFolder;
    public String smtpServer;
    public Integer smtpPort;
    public Socket smtpSecurity;
    public String smtpUser;
    public String smtpPassword;
    public EnteredCertificateChecks certificateChecks;
}
