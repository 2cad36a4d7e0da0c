// Stand-in for the chat core's JSON-RPC client (chat.delta.rpc), which no registry serves:
// the calls the app makes, answered by the in-memory core of com.b44t.messenger.
package chat.delta.rpc;

import chat.delta.rpc.types.EnteredLoginParam;
import chat.delta.rpc.types.VcardContact;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContact;
import com.b44t.messenger.DcContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * JSON-RPC calls on the accounts. Every call names its account; an unknown account, or a call
 * the account refuses, throws RpcException with the reason.
 */
public class Rpc {
    private final DcAccounts accounts;

    public Rpc(DcAccounts accounts) {
        this.accounts = accounts;
    }

    private DcContext account(int accountId) throws RpcException {
        DcContext dc = accounts.getAccount(accountId);
        if (!dc.isOk()) {
            throw new RpcException("Account " + accountId + " does not exist.");
        }
        return dc;
    }

    private static void check(boolean ok, DcContext dc) throws RpcException {
        if (!ok) {
            throw new RpcException(dc.getLastError());
        }
    }

    public int getSelectedAccountId() throws RpcException {
        return accounts.getSelectedAccount().getAccountId();
    }

    public Boolean isConfigured(int accountId) throws RpcException {
        return account(accountId).isConfigured() == 1;
    }

    public void removeAccount(int accountId) throws RpcException {
        if (!accounts.removeAccount(accountId)) {
            throw new RpcException("Account " + accountId + " does not exist.");
        }
    }

    public void stopIo(int accountId) throws RpcException {
        DcContext dc = account(accountId);
        dc.stopOngoingProcess();
        dc.stopIo();
    }

    /** Size of the account's files in bytes. */
    public int getAccountFileSize(int accountId) throws RpcException {
        return (int) Math.min(Integer.MAX_VALUE, account(accountId).getBlobSize());
    }

    /** Adds the transport, or updates the one with its address, and configures the account with it. */
    public void addOrUpdateTransport(int accountId, EnteredLoginParam param) throws RpcException {
        DcContext dc = account(accountId);
        check(dc.addOrUpdateTransport(param), dc);
    }

    public List<EnteredLoginParam> listTransports(int accountId) throws RpcException {
        return account(accountId).listTransports();
    }

    public void deleteTransport(int accountId, String addr) throws RpcException {
        DcContext dc = account(accountId);
        check(dc.deleteTransport(addr), dc);
    }

    /** Creates the contact, or renames the one with this address; returns its id. */
    public int createContact(int accountId, String addr, String name) throws RpcException {
        DcContext dc = account(accountId);
        int id = dc.createContact(addr, name);
        check(id != 0, dc);
        return id;
    }

    public void changeContactName(int accountId, int contactId, String name) throws RpcException {
        DcContext dc = account(accountId);
        check(dc.changeContactName(contactId, name), dc);
    }

    /** Marks the chat unread by making its newest incoming message fresh again. */
    public void markfreshChat(int accountId, int chatId) throws RpcException {
        DcContext dc = account(accountId);
        check(dc.markfreshChat(chatId), dc);
    }

    /** Offers the account to another device; returns once it was taken, throws when stopped. */
    public void provideBackup(int accountId) throws RpcException {
        DcContext dc = account(accountId);
        check(dc.provideBackup(), dc);
    }

    /** The QR code of the running provideBackup, waiting until it is ready. */
    public String getBackupQr(int accountId) throws RpcException {
        DcContext dc = account(accountId);
        String qr = dc.getBackupQr();
        check(qr != null, dc);
        return qr;
    }

    /** Receives into the (unconfigured) account the backup offered by the QR code. */
    public void getBackup(int accountId, String qrText) throws RpcException {
        DcContext dc = account(accountId);
        check(dc.receiveBackup(qrText), dc);
    }

    /** Starts a call in a one-to-one chat with the SDP offer; returns the call message id. */
    public int placeOutgoingCall(int accountId, int chatId, String offerSdp) throws RpcException {
        DcContext dc = account(accountId);
        int msgId = dc.placeOutgoingCall(chatId, offerSdp);
        check(msgId != 0, dc);
        return msgId;
    }

    /** Accepts the incoming call of the message with the SDP answer. */
    public void acceptIncomingCall(int accountId, int msgId, String answerSdp) throws RpcException {
        DcContext dc = account(accountId);
        check(dc.acceptIncomingCall(msgId, answerSdp), dc);
    }

    public void endCall(int accountId, int msgId) throws RpcException {
        DcContext dc = account(accountId);
        check(dc.endCall(msgId), dc);
    }

    /**
     * The contacts of a vCard text: FN gives the name, EMAIL the address, PHOTO (base64) the
     * image; the colour comes from the address. A text without any card throws.
     */
    public List<VcardContact> parseVcard(String vcard) throws RpcException {
        List<VcardContact> contacts = new ArrayList<>();
        VcardContact current = null;
        for (String rawLine : vcard.replace("\r\n ", "").replace("\n ", "").split("\r?\n")) {
            String line = rawLine.trim();
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String property = line.substring(0, colon).toUpperCase(Locale.ROOT);
            String name = property.contains(";") ? property.substring(0, property.indexOf(';')) : property;
            String value = line.substring(colon + 1).trim();
            if (name.equals("BEGIN") && value.equalsIgnoreCase("VCARD")) {
                current = new VcardContact();
            } else if (current == null) {
                continue;
            } else if (name.equals("FN")) {
                current.displayName = value;
            } else if (name.equals("EMAIL")) {
                current.addr = value;
            } else if (name.equals("PHOTO")) {
                current.profileImage = value.startsWith("data:") && value.contains(",")
                        ? value.substring(value.indexOf(',') + 1) : value;
            } else if (name.equals("END") && value.equalsIgnoreCase("VCARD")) {
                if (current.addr == null) {
                    throw new RpcException("vCard without e-mail address");
                }
                if (current.displayName == null || current.displayName.isEmpty()) {
                    current.displayName = current.addr;
                }
                current.color = String.format("#%06x", DcContact.colorFor(current.addr));
                contacts.add(current);
                current = null;
            }
        }
        if (contacts.isEmpty()) {
            throw new RpcException("No vCard found.");
        }
        return contacts;
    }
}
