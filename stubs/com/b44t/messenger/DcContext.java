// Stand-in for the native chat core's Java binding (com.b44t.messenger), which no registry serves:
// one account of the in-memory core, with its config, contacts, chats, messages and blob files.
package com.b44t.messenger;

import chat.delta.rpc.types.EnteredLoginParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One account. Everything lives in memory except files, which are kept in the account's blob
 * directory. A context for an id that no account has is blank: isOk() is false, reads give empty
 * values and writes change nothing.
 */
public class DcContext {
    public static final int DC_EVENT_ERROR = 400;
    public static final int DC_EVENT_MSGS_CHANGED = 2000;
    public static final int DC_EVENT_CHAT_MODIFIED = 2020;
    public static final int DC_EVENT_CONTACTS_CHANGED = 2030;
    public static final int DC_EVENT_CONFIGURE_PROGRESS = 2041;
    public static final int DC_EVENT_IMEX_PROGRESS = 2051;
    public static final int DC_EVENT_CONNECTIVITY_CHANGED = 2100;
    public static final int DC_EVENT_WEBXDC_STATUS_UPDATE = 2120;
    /** Call events; data1 is the call's message id, data2 the SDP where one comes along. */
    public static final int DC_EVENT_INCOMING_CALL = 2550;
    public static final int DC_EVENT_OUTGOING_CALL_ACCEPTED = 2570;
    public static final int DC_EVENT_CALL_ENDED = 2580;

    public static final int DC_QR_ASK_VERIFYCONTACT = 200;
    public static final int DC_QR_BACKUP2 = 252;
    public static final int DC_QR_PROXY = 271;
    public static final int DC_QR_ADDR = 320;
    public static final int DC_QR_TEXT = 330;
    public static final int DC_QR_URL = 332;
    public static final int DC_QR_WITHDRAW_VERIFYCONTACT = 500;

    /** getChatlist flags. */
    public static final int DC_GCL_ARCHIVED_ONLY = 1;
    public static final int DC_GCL_NO_SPECIALS = 2;
    /** getContacts flags. */
    public static final int DC_GCL_ADD_SELF = 2;
    public static final int DC_GCL_ADDRESS = 4;

    /** Chat ids up to this one are reserved; the archive link stands for all archived chats. */
    public static final int DC_CHAT_ID_ARCHIVED_LINK = 6;
    public static final int DC_CHAT_ID_LAST_SPECIAL = 9;

    static final String BACKUP_QR_PREFIX = "DCBACKUP2:";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Accounts offering a backup, by the token in their backup QR code. */
    private static final Map<String, DcContext> backupProviders = new HashMap<>();

    final DcAccounts accounts;
    private final int accountId;
    private final File dir;
    private final File blobdir;

    private final Map<String, String> config = new HashMap<>();
    private final TreeMap<Integer, DcContact> contacts = new TreeMap<>();
    private final TreeMap<Integer, DcChat> chats = new TreeMap<>();
    private final TreeMap<Integer, DcMsg> msgs = new TreeMap<>();
    private final Map<Integer, List<JSONObject>> webxdcUpdates = new HashMap<>();
    private final Set<String> deviceMsgLabels = new HashSet<>();
    private final List<EnteredLoginParam> transports = new ArrayList<>();
    private int nextContactId = DcContact.DC_CONTACT_ID_LAST_SPECIAL + 1;
    private int nextChatId = DC_CHAT_ID_LAST_SPECIAL + 1;
    private int nextMsgId = 10;
    private int nextWebxdcSerial = 1;
    private String lastError = "";
    private boolean ioRunning;
    /** Own key fingerprint and the two secrets of the own contact QR code. */
    private String fingerprint;
    private String inviteNumber;
    private String authToken;
    /** Raised by stopOngoingProcess; a running process stops once it changes. */
    private int stopCount;
    private String backupToken;
    private boolean backupSent;

    DcContext(DcAccounts accounts, int accountId, File dir) {
        this.accounts = accounts;
        this.accountId = accountId;
        this.dir = dir;
        this.blobdir = dir == null ? null : new File(dir, "dc.db-blobs");
        if (accounts != null) {
            blobdir.mkdirs();
            contacts.put(DcContact.DC_CONTACT_ID_SELF, new DcContact(this, DcContact.DC_CONTACT_ID_SELF));
            DcContact device = new DcContact(this, DcContact.DC_CONTACT_ID_DEVICE);
            device.name = "Device Messages";
            device.addr = "device@localhost";
            contacts.put(DcContact.DC_CONTACT_ID_DEVICE, device);
            fingerprint = randomHex(20).toUpperCase(Locale.ROOT);
            inviteNumber = randomHex(12);
            authToken = randomHex(12);
        }
    }

    /** A hook run from a background runnable; the in-memory core has nothing to prepare there. */
    public static void a() {
    }

    public boolean isOk() {
        return accounts != null;
    }

    public int getAccountId() {
        return accountId;
    }

    /** The blob directory, "<account dir>/dc.db-blobs"; "" for a blank context. */
    public String getBlobdir() {
        return blobdir == null ? "" : blobdir.getAbsolutePath();
    }

    public synchronized String getLastError() {
        return lastError;
    }

    synchronized void setLastError(String error) {
        lastError = error;
        emit(DC_EVENT_ERROR, 0, error);
    }

    void emit(int eventId, int data1, Object data2) {
        if (accounts != null) {
            accounts.emit(new DcEvent(eventId, accountId, data1, data2));
        }
    }

    // ---- config -----------------------------------------------------------------------------

    /** The value of key, or "" when unset. */
    public synchronized String getConfig(String key) {
        String value = config.get(key);
        return value == null ? "" : value;
    }

    /** The value of key as a number; 0 when unset or not a number. */
    public int getConfigInt(String key) {
        try {
            return Integer.parseInt(getConfig(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Sets key to value; null removes it. A "selfavatar" file is copied into the blob directory
     * and the copy's path is stored.
     */
    public synchronized void setConfig(String key, String value) {
        if (!isOk()) {
            return;
        }
        if (value == null) {
            config.remove(key);
        } else if ("selfavatar".equals(key) && !value.isEmpty()) {
            try {
                config.put(key, importBlob(new File(value), new File(value).getName()));
            } catch (IOException e) {
                setLastError("Cannot set avatar: " + e.getMessage());
                return;
            }
        } else {
            config.put(key, value);
        }
        if ("displayname".equals(key) || "selfavatar".equals(key)) {
            emit(DC_EVENT_CONTACTS_CHANGED, DcContact.DC_CONTACT_ID_SELF, null);
        }
    }

    public void setConfigInt(String key, int value) {
        setConfig(key, Integer.toString(value));
    }

    /** 1 once the account is configured (config "configured" is 1), else 0. */
    public int isConfigured() {
        return getConfigInt("configured") == 1 ? 1 : 0;
    }

    /**
     * Configures the account from its "addr", "mail_pw" and server config: these become the
     * configured_* values and the account's first transport, once the mail server accepts the
     * login. Without an address or password, or when the login fails, the account stays
     * unconfigured. Progress is reported as configure events (1000 done, 0 failed).
     */
    public void configure() {
        EnteredLoginParam param = new EnteredLoginParam();
        synchronized (this) {
            param.addr = getConfig("addr");
            param.password = getConfig("mail_pw");
            param.imapUser = getConfig("mail_user");
            param.imapServer = getConfig("mail_server");
            param.smtpServer = getConfig("send_server");
            param.smtpUser = getConfig("send_user");
            param.smtpPassword = getConfig("send_pw");
        }
        String refused = isOk() && mayBeValidAddr(param.addr) && !empty(param.password) ? login(param) : null;
        if (refused != null) {
            setLastError(refused);
            emit(DC_EVENT_CONFIGURE_PROGRESS, 0, refused);
            return;
        }
        addOrUpdateTransport(param);
    }

    /**
     * Logs in at the mail server: the address's domain, or the entered mail server, reached at the
     * base URL its system property "server." + host names (the stub server's POST /login). Returns
     * null once the address and password are accepted, else the error.
     */
    private static String login(EnteredLoginParam param) {
        String host = !empty(param.imapServer) ? param.imapServer : param.addr.substring(param.addr.indexOf('@') + 1);
        host = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        String base = System.getProperty("server." + host);
        if (base == null) {
            return "Cannot connect to " + host + ".";
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "/login").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new JSONObject().put("address", param.addr).put("password", param.password)
                        .toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() == 200) {
                return null;
            }
            try (InputStream in = connection.getErrorStream()) {
                String answer = in == null ? "{}" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return "Cannot login as " + param.addr + ": " + new JSONObject(answer).optString("error", "refused") + ".";
            }
        } catch (IOException | JSONException e) {
            return "Cannot connect to " + host + ": " + e.getMessage();
        }
    }

    /**
     * Adds the transport, or replaces the one with the same address, and configures the account
     * with it. Returns false (with the last error set) when the address is not valid or the
     * password is missing. Used by the JSON-RPC client.
     */
    public boolean addOrUpdateTransport(EnteredLoginParam param) {
        synchronized (this) {
            if (!isOk()) {
                return false;
            }
            if (param == null || !mayBeValidAddr(param.addr) || empty(param.password)) {
                setLastError("Please enter a valid e-mail address and a password.");
                emit(DC_EVENT_CONFIGURE_PROGRESS, 0, lastError);
                return false;
            }
            EnteredLoginParam copy = copyParam(param);
            boolean replaced = false;
            for (int i = 0; i < transports.size(); i++) {
                if (transports.get(i).addr.equalsIgnoreCase(copy.addr)) {
                    transports.set(i, copy);
                    replaced = true;
                }
            }
            if (!replaced) {
                transports.add(copy);
            }
            String server = !empty(copy.imapServer) ? copy.imapServer : copy.addr.substring(copy.addr.indexOf('@') + 1);
            config.put("addr", copy.addr);
            config.put("mail_pw", copy.password);
            config.put("configured_addr", copy.addr);
            config.put("configured_mail_pw", copy.password);
            config.put("configured_mail_user", !empty(copy.imapUser) ? copy.imapUser : copy.addr);
            config.put("configured_mail_server", server);
            config.put("configured_send_server", !empty(copy.smtpServer) ? copy.smtpServer : server);
            config.put("configured", "1");
            if (secretKey == null && keyPacket == null) {
                makeKey(null);
            }
        }
        emit(DC_EVENT_CONFIGURE_PROGRESS, 1000, null);
        return true;
    }

    /** Copies of the account's transports, in the order they were added. Used by the JSON-RPC client. */
    public synchronized List<EnteredLoginParam> listTransports() {
        List<EnteredLoginParam> list = new ArrayList<>();
        for (EnteredLoginParam param : transports) {
            list.add(copyParam(param));
        }
        return list;
    }

    /**
     * Removes the transport with this address; the last transport cannot be removed. Returns
     * false with the last error set when nothing was removed. Used by the JSON-RPC client.
     */
    public synchronized boolean deleteTransport(String addr) {
        for (int i = 0; i < transports.size(); i++) {
            if (transports.get(i).addr.equalsIgnoreCase(addr)) {
                if (transports.size() == 1) {
                    setLastError("Cannot remove the only transport.");
                    return false;
                }
                transports.remove(i);
                return true;
            }
        }
        setLastError("No transport for " + addr + ".");
        return false;
    }

    /** The own address: the configured one, else the entered one. */
    synchronized String getSelfAddr() {
        String addr = getConfig("configured_addr");
        return addr.isEmpty() ? getConfig("addr") : addr;
    }

    /** The own name: the display name, else the address. */
    public String getName() {
        String name = getConfig("displayname");
        return name.isEmpty() ? getSelfAddr() : name;
    }

    /** Sets the own key from a named key pair; the same name always gives the same key. */
    public synchronized boolean preconfigureKeypair(String keyName) {
        if (!isOk() || empty(keyName)) {
            setLastError("No key pair to preconfigure.");
            return false;
        }
        makeKey(java.util.HexFormat.of().parseHex(sha256(keyName)));
        return true;
    }

    /**
     * Makes the own key, an unprotected v4 OpenPGP secret-key packet, from a new Ed25519 key pair
     * of the JDK's provider; a seed gives the one pair it stands for, created at time 0, so the same seed
     * gives the same key. The own fingerprint becomes the key's.
     */
    private synchronized void makeKey(byte[] seed) {
        try {
            java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("Ed25519", "SunEC");
            if (seed != null) {
                generator.initialize(java.security.spec.NamedParameterSpec.ED25519, new SecureRandom() {
                    @Override
                    public void nextBytes(byte[] bytes) {
                        System.arraycopy(seed, 0, bytes, 0, bytes.length);
                    }
                });
            }
            java.security.KeyPair pair = generator.generateKeyPair();
            // The X.509 and PKCS#8 encodings end with the 32 bytes of the public and secret key.
            byte[] pub = pair.getPublic().getEncoded();
            byte[] sec = pair.getPrivate().getEncoded();
            long created = seed == null ? System.currentTimeMillis() / 1000 : 0;
            java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
            body.write(new byte[] {4, (byte) (created >> 24), (byte) (created >> 16), (byte) (created >> 8), (byte) created, 27});
            body.write(pub, pub.length - 32, 32);
            body.write(0);
            body.write(sec, sec.length - 32, 32);
            int sum = 0;
            for (int i = sec.length - 32; i < sec.length; i++) {
                sum += sec[i] & 0xff;
            }
            body.write(sum >> 8);
            body.write(sum);
            keyPacket = packet(5, body.toByteArray());
            secretKey = null;
            fingerprint = keyFingerprint(keyPacket);
        } catch (java.security.GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets what was fetched from the server, so the next fetch starts over. */
    public synchronized boolean resetImapSync() {
        if (isConfigured() != 1) {
            setLastError("Cannot reset the sync state of an unconfigured account.");
            return false;
        }
        config.remove("fetched_existing_msgs");
        return true;
    }

    /** key=value lines describing the account. */
    public synchronized String getInfo() {
        int msgCount = 0;
        for (DcMsg msg : msgs.values()) {
            if (msg.chatId > DC_CHAT_ID_LAST_SPECIAL) {
                msgCount++;
            }
        }
        return "database_dir=" + (dir == null ? "" : dir.getAbsolutePath()) + "\n"
                + "blobdir=" + getBlobdir() + "\n"
                + "configured=" + isConfigured() + "\n"
                + "configured_addr=" + getConfig("configured_addr") + "\n"
                + "number_of_chats=" + chats.size() + "\n"
                + "number_of_chat_messages=" + msgCount + "\n"
                + "number_of_contacts=" + Math.max(0, contacts.size() - 2) + "\n"
                + "number_of_transports=" + transports.size() + "\n"
                + "is_io_running=" + ioRunning + "\n"
                + "fingerprint=" + (fingerprint == null ? "" : fingerprint) + "\n";
    }

    // ---- IO and ongoing processes -------------------------------------------------------------

    synchronized void setIoRunning(boolean running) {
        if (isOk() && ioRunning != running) {
            ioRunning = running;
            emit(DC_EVENT_CONNECTIVITY_CHANGED, 0, null);
        }
    }

    synchronized boolean isIoRunning() {
        return ioRunning;
    }

    /** Stops the account's IO. Used by the JSON-RPC client. */
    public void stopIo() {
        setIoRunning(false);
    }

    /** Stops and starts the account's IO, so changed connection settings take effect. */
    public void restartIo() {
        setIoRunning(false);
        setIoRunning(true);
    }

    /** Stops a running backup transfer. */
    public synchronized void stopOngoingProcess() {
        stopCount++;
        notifyAll();
    }

    // ---- QR codes -----------------------------------------------------------------------------

    /**
     * The own contact QR code for chatId 0: "OPENPGP4FPR:" with the key fingerprint, address,
     * name and the two secrets that prove the code. "" without an address.
     */
    public synchronized String getSecurejoinQr(int chatId) {
        String addr = getSelfAddr();
        if (chatId != 0 || addr.isEmpty()) {
            setLastError(chatId != 0 ? "Only the own contact QR code exists." : "The account has no address.");
            return "";
        }
        return "OPENPGP4FPR:" + fingerprint + "#a=" + urlEncode(addr) + "&n=" + urlEncode(getConfig("displayname"))
                + "&i=" + inviteNumber + "&s=" + authToken;
    }

    /** What the scanned or pasted text is; see the DC_QR_* values. */
    public synchronized DcLot checkQr(String qr) {
        String text = qr == null ? "" : qr.trim();
        String lower = text.toLowerCase(Locale.ROOT);
        if (lower.startsWith("openpgp4fpr:")) {
            int hash = text.indexOf('#');
            String fpr = text.substring("openpgp4fpr:".length(), hash < 0 ? text.length() : hash);
            Map<String, String> params = hash < 0 ? new HashMap<>() : queryParams(text.substring(hash + 1));
            if (fpr.equalsIgnoreCase(fingerprint) && inviteNumber.equals(params.get("i")) && authToken.equals(params.get("s"))) {
                return new DcLot(DC_QR_WITHDRAW_VERIFYCONTACT, getSelfAddr());
            }
            return new DcLot(DC_QR_ASK_VERIFYCONTACT, params.containsKey("a") ? params.get("a") : "");
        }
        if (lower.startsWith("socks5://") || lower.startsWith("ss://") || lower.startsWith("tg://socks?")
                || lower.startsWith("https://t.me/socks?")) {
            return new DcLot(DC_QR_PROXY, text);
        }
        if (text.startsWith(BACKUP_QR_PREFIX)) {
            return new DcLot(DC_QR_BACKUP2, text);
        }
        if (lower.startsWith("mailto:")) {
            String addr = text.substring("mailto:".length());
            int query = addr.indexOf('?');
            return new DcLot(DC_QR_ADDR, query < 0 ? addr : addr.substring(0, query));
        }
        if (mayBeValidAddr(text)) {
            return new DcLot(DC_QR_ADDR, text);
        }
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return new DcLot(DC_QR_URL, text);
        }
        return new DcLot(DC_QR_TEXT, text);
    }

    /**
     * Applies a code: a proxy link is put first in "proxy_url" (one link a line) and enables the
     * proxy; the own contact code withdraws it, so a new one with fresh secrets is made. Other
     * codes set nothing and give false.
     */
    public synchronized boolean setConfigFromQr(String qr) {
        DcLot lot = checkQr(qr);
        if (lot.getState() == DC_QR_PROXY) {
            StringBuilder urls = new StringBuilder(lot.text1);
            for (String url : getConfig("proxy_url").split("\n")) {
                if (!url.isEmpty() && !url.equals(lot.text1)) {
                    urls.append('\n').append(url);
                }
            }
            config.put("proxy_url", urls.toString());
            config.put("proxy_enabled", "1");
            return true;
        }
        if (lot.getState() == DC_QR_WITHDRAW_VERIFYCONTACT) {
            inviteNumber = randomHex(12);
            authToken = randomHex(12);
            return true;
        }
        setLastError("This QR code cannot be applied to the account.");
        return false;
    }

    /**
     * Starts a chat from a scanned contact code (DC_QR_ASK_VERIFYCONTACT) or address (DC_QR_ADDR)
     * and returns the one-to-one chat's id; 0 with the last error set for other codes. When the
     * contact code is the current one of another account of this app, the two accounts verify each
     * other and that account gets the chat too.
     */
    public int joinSecurejoin(String qr) {
        DcLot lot = checkQr(qr);
        if (!isOk() || (lot.getState() != DC_QR_ASK_VERIFYCONTACT && lot.getState() != DC_QR_ADDR)) {
            setLastError("This QR code cannot be used to start a chat.");
            return 0;
        }
        boolean contactCode = lot.getState() == DC_QR_ASK_VERIFYCONTACT;
        int hash = qr.trim().indexOf('#');
        String name = contactCode && hash >= 0 ? queryParams(qr.trim().substring(hash + 1)).get("n") : null;
        int contactId = createContact(lot.text1, name);
        if (contactId == 0) {
            return 0;
        }
        DcContext peer = contactCode ? accounts.findAccountByAddr(lot.text1) : null;
        if (peer != null && peer != this && peer.checkQr(qr).getState() == DC_QR_WITHDRAW_VERIFYCONTACT) {
            // Verification gives both sides each other's key.
            String peerKey = peer.getFingerprint();
            String ownKey = getFingerprint();
            synchronized (this) {
                contacts.get(contactId).verifierId = DcContact.DC_CONTACT_ID_SELF;
                contacts.get(contactId).fingerprint = peerKey;
            }
            emit(DC_EVENT_CONTACTS_CHANGED, contactId, null);
            int selfInPeer = peer.createContact(getSelfAddr(), getConfig("displayname"));
            synchronized (peer) {
                DcContact self = peer.contacts.get(selfInPeer);
                if (self != null && selfInPeer > DcContact.DC_CONTACT_ID_LAST_SPECIAL) {
                    self.verifierId = DcContact.DC_CONTACT_ID_SELF;
                    self.fingerprint = ownKey;
                    peer.addProtectionInfo(peer.createChatByContactId(selfInPeer));
                }
            }
            peer.emit(DC_EVENT_CONTACTS_CHANGED, selfInPeer, null);
            return addProtectionInfo(createChatByContactId(contactId));
        }
        return createChatByContactId(contactId);
    }

    /** Notes in the chat, as an info message, that the verification protects it from now on. */
    private synchronized int addProtectionInfo(int chatId) {
        DcMsg info = storeInfoMsg(chatId, DcMsg.DC_INFO_PROTECTION_ENABLED, "Messages are end-to-end encrypted from now on.");
        emit(DC_EVENT_MSGS_CHANGED, chatId, info.id);
        return chatId;
    }

    /** Stores a new info message of the given type in the chat; the caller emits the change. */
    private synchronized DcMsg storeInfoMsg(int chatId, int infoType, String text) {
        DcMsg info = new DcMsg(this, DcMsg.DC_MSG_TEXT);
        info.text = text;
        info.infoType = infoType;
        info.id = nextMsgId++;
        info.chatId = chatId;
        info.fromId = DcContact.DC_CONTACT_ID_SELF;
        info.timestamp = System.currentTimeMillis();
        info.state = DcMsg.DC_STATE_OUT_DELIVERED;
        msgs.put(info.id, info);
        return info;
    }

    // ---- contacts ---------------------------------------------------------------------------

    /** A plausible address: one "@" with text on both sides, a dot in the domain, no spaces. */
    public boolean mayBeValidAddr(String addr) {
        if (addr == null) {
            return false;
        }
        int at = addr.indexOf('@');
        return at > 0 && at == addr.lastIndexOf('@') && at < addr.length() - 1
                && addr.indexOf('.', at) > at + 1 && !addr.endsWith(".") && !addr.matches(".*\\s.*");
    }

    public synchronized DcContact getContact(int contactId) {
        DcContact contact = contacts.get(contactId);
        return contact != null ? contact : new DcContact(null, 0);
    }

    /**
     * Ids of the listed contacts whose name or address contains query (all for null), sorted by
     * name. Blocked and deleted contacts are left out; DC_GCL_ADDRESS keeps only contacts without
     * a key, DC_GCL_ADD_SELF adds the own contact.
     */
    public synchronized int[] getContacts(int flags, String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<DcContact> found = new ArrayList<>();
        for (DcContact contact : contacts.values()) {
            boolean listed = contact.id > DcContact.DC_CONTACT_ID_LAST_SPECIAL
                    || (contact.id == DcContact.DC_CONTACT_ID_SELF && (flags & DC_GCL_ADD_SELF) != 0);
            if (!listed || contact.blocked || contact.hidden) {
                continue;
            }
            if ((flags & DC_GCL_ADDRESS) != 0 && contact.isKeyContact()) {
                continue;
            }
            if (!q.isEmpty() && !contact.getDisplayName().toLowerCase(Locale.ROOT).contains(q)
                    && !contact.getAddr().toLowerCase(Locale.ROOT).contains(q)) {
                continue;
            }
            found.add(contact);
        }
        return idsByName(found);
    }

    /** The id of the contact with this address (case ignored), or 0. */
    public synchronized int lookupContactIdByAddr(String addr) {
        if (addr == null) {
            return 0;
        }
        if (addr.trim().equalsIgnoreCase(getSelfAddr())) {
            return DcContact.DC_CONTACT_ID_SELF;
        }
        for (DcContact contact : contacts.values()) {
            if (contact.id > DcContact.DC_CONTACT_ID_LAST_SPECIAL && contact.addr.equalsIgnoreCase(addr.trim())) {
                return contact.id;
            }
        }
        return 0;
    }

    /**
     * Creates the contact, or gives the existing one with this address the name (a blank name
     * keeps the old one). Returns its id, or 0 with the last error set for an invalid address.
     * Used by the JSON-RPC client.
     */
    public int createContact(String addr, String name) {
        if (!isOk() || !mayBeValidAddr(addr == null ? null : addr.trim())) {
            setLastError("Invalid e-mail address: " + addr);
            return 0;
        }
        // An address of another account of this app comes with that account's key.
        DcContext peer = accounts.findAccountByAddr(addr.trim());
        String peerFingerprint = peer == null || peer == this ? "" : peer.getFingerprint();
        synchronized (this) {
            int id = lookupContactIdByAddr(addr);
            if (id == DcContact.DC_CONTACT_ID_SELF) {
                return id;
            }
            DcContact contact = id == 0 ? new DcContact(this, nextContactId++) : contacts.get(id);
            if (id == 0) {
                contact.addr = addr.trim();
                contact.fingerprint = peerFingerprint;
                contacts.put(contact.id, contact);
            }
            contact.hidden = false;
            if (name != null && !name.trim().isEmpty()) {
                contact.name = name.trim();
            }
            emit(DC_EVENT_CONTACTS_CHANGED, contact.id, null);
            return contact.id;
        }
    }

    private synchronized String getFingerprint() {
        return fingerprint;
    }


    /** Renames a contact; false with the last error set for special or unknown ids. Used by the JSON-RPC client. */
    public synchronized boolean changeContactName(int contactId, String name) {
        DcContact contact = contacts.get(contactId);
        if (contact == null || contactId <= DcContact.DC_CONTACT_ID_LAST_SPECIAL) {
            setLastError("Cannot rename contact " + contactId + ".");
            return false;
        }
        contact.name = name == null ? "" : name.trim();
        emit(DC_EVENT_CONTACTS_CHANGED, contactId, null);
        return true;
    }

    /** block 1 blocks the contact, 0 unblocks it. */
    public synchronized void blockContact(int contactId, int block) {
        DcContact contact = contacts.get(contactId);
        if (contact == null || contactId <= DcContact.DC_CONTACT_ID_LAST_SPECIAL) {
            return;
        }
        contact.blocked = block != 0;
        emit(DC_EVENT_CONTACTS_CHANGED, contactId, null);
    }

    /** Ids of the blocked contacts, sorted by name. */
    public synchronized int[] getBlockedContacts() {
        List<DcContact> found = new ArrayList<>();
        for (DcContact contact : contacts.values()) {
            if (contact.blocked && contact.id > DcContact.DC_CONTACT_ID_LAST_SPECIAL) {
                found.add(contact);
            }
        }
        return idsByName(found);
    }

    /** The contacts' ids, sorted by display name. */
    private static int[] idsByName(List<DcContact> found) {
        found.sort((a, b) -> a.getDisplayName().compareToIgnoreCase(b.getDisplayName()));
        int[] ids = new int[found.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = found.get(i).id;
        }
        return ids;
    }

    /**
     * Deletes the contact. One that is still a member of a chat is kept for that chat but no
     * longer listed. Special and unknown ids give false.
     */
    public synchronized boolean deleteContact(int contactId) {
        DcContact contact = contacts.get(contactId);
        if (contact == null || contactId <= DcContact.DC_CONTACT_ID_LAST_SPECIAL) {
            return false;
        }
        boolean inChat = false;
        for (DcChat chat : chats.values()) {
            inChat |= chat.contactIds.contains(contactId);
        }
        if (inChat) {
            contact.hidden = true;
        } else {
            contacts.remove(contactId);
        }
        emit(DC_EVENT_CONTACTS_CHANGED, 0, null);
        return true;
    }

    public synchronized String getContactAvatarEtag(int contactId) {
        return getContact(contactId).avatarEtag;
    }

    public synchronized String getContactAvatarAppliedEtag(int contactId) {
        return getContact(contactId).appliedAvatarEtag;
    }

    /**
     * Sets the contact's avatar to a copy of the file (null removes it) and records etag as the
     * applied avatar version. False for special or unknown contacts or an unreadable file.
     */
    public synchronized boolean setContactAvatar(int contactId, String path, String etag) {
        DcContact contact = contacts.get(contactId);
        if (contact == null || contactId <= DcContact.DC_CONTACT_ID_LAST_SPECIAL) {
            setLastError("Cannot set the avatar of contact " + contactId + ".");
            return false;
        }
        if (path == null) {
            contact.profileImage = "";
        } else {
            try {
                contact.profileImage = importBlob(new File(path), new File(path).getName());
            } catch (IOException e) {
                setLastError("Cannot read avatar " + path + ": " + e.getMessage());
                return false;
            }
        }
        contact.appliedAvatarEtag = etag == null ? "" : etag;
        if (contact.avatarEtag.isEmpty()) {
            contact.avatarEtag = contact.appliedAvatarEtag;
        }
        emit(DC_EVENT_CONTACTS_CHANGED, contactId, null);
        return true;
    }

    /**
     * Announces a new own avatar version to the peers of all one-to-one chats with unblocked
     * contacts; peers that are accounts of this app learn it at once. Returns how many notices
     * were sent.
     */
    public int sendAvatarNotices(String etag) {
        List<String> peers = new ArrayList<>();
        String selfAddr;
        synchronized (this) {
            selfAddr = getSelfAddr();
            for (DcChat chat : chats.values()) {
                if (chat.type == DcChat.DC_CHAT_TYPE_SINGLE && chat.contactIds.size() == 1) {
                    DcContact peer = getContact(chat.contactIds.get(0));
                    if (peer.id > DcContact.DC_CONTACT_ID_LAST_SPECIAL && !peer.blocked) {
                        peers.add(peer.addr);
                    }
                }
            }
        }
        for (String addr : peers) {
            DcContext peerAccount = accounts.findAccountByAddr(addr);
            if (peerAccount != null) {
                peerAccount.noteAvatarEtag(selfAddr, etag);
            }
        }
        return peers.size();
    }

    private synchronized void noteAvatarEtag(String addr, String etag) {
        int id = lookupContactIdByAddr(addr);
        if (id > DcContact.DC_CONTACT_ID_LAST_SPECIAL) {
            contacts.get(id).avatarEtag = etag;
            emit(DC_EVENT_CONTACTS_CHANGED, id, null);
        }
    }

    /** Key information of a contact, for showing to the user. */
    public synchronized String getContactEncrInfo(int contactId) {
        DcContact contact = getContact(contactId);
        if (!contact.isKeyContact()) {
            return "No encryption: " + contact.getAddr() + " has no key.";
        }
        return "End-to-end encryption available.\n\n" + getConfig("configured_addr") + ":\n" + formatFingerprint(fingerprint)
                + "\n\n" + contact.getAddr() + ":\n" + formatFingerprint(contact.fingerprint);
    }

    /** Key information of every member of a chat, for showing to the user. */
    public synchronized String getChatEncrInfo(int chatId) {
        DcChat chat = chats.get(chatId);
        if (chat == null) {
            return "";
        }
        StringBuilder info = new StringBuilder(chat.isEncrypted() ? "End-to-end encryption available." : "No encryption.");
        for (int contactId : chat.contactIds) {
            DcContact contact = getContact(contactId);
            String fpr = contactId == DcContact.DC_CONTACT_ID_SELF ? fingerprint : contact.fingerprint;
            info.append("\n\n").append(contact.getAddr()).append(":\n")
                    .append(fpr.isEmpty() ? "(no key)" : formatFingerprint(fpr));
        }
        return info.toString();
    }

    // ---- chats ------------------------------------------------------------------------------

    /** Sets a chat's image to a copy of the file (null removes it); false for unknown chats or unreadable files. */
    public synchronized boolean setChatProfileImage(int chatId, String path) {
        DcChat chat = chats.get(chatId);
        if (chat == null) {
            return false;
        }
        try {
            chat.profileImage = path == null ? "" : importBlob(new File(path), new File(path).getName());
        } catch (IOException e) {
            setLastError("Cannot read image " + path + ": " + e.getMessage());
            return false;
        }
        emit(DC_EVENT_CHAT_MODIFIED, chatId, null);
        return true;
    }

    public synchronized DcChat getChat(int chatId) {
        DcChat chat = chats.get(chatId);
        if (chat != null) {
            return chat;
        }
        if (chatId == DC_CHAT_ID_ARCHIVED_LINK && isOk()) {
            DcChat link = new DcChat(this, accountId, chatId, 0);
            link.name = "Archived chats";
            return link;
        }
        return new DcChat(accountId, 0);
    }

    public synchronized int[] getChatContacts(int chatId) {
        DcChat chat = chats.get(chatId);
        if (chat == null) {
            return new int[0];
        }
        int[] ids = new int[chat.contactIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = chat.contactIds.get(i);
        }
        return ids;
    }

    /** The one-to-one chat with the contact, or 0 when there is none. */
    public synchronized int getChatIdByContactId(int contactId) {
        for (DcChat chat : chats.values()) {
            if (chat.type == DcChat.DC_CHAT_TYPE_SINGLE && chat.contactIds.size() == 1
                    && chat.contactIds.get(0) == contactId) {
                return chat.id;
            }
        }
        return 0;
    }

    /** The one-to-one chat with the contact, created when missing; 0 for unknown contacts. */
    public synchronized int createChatByContactId(int contactId) {
        int existing = getChatIdByContactId(contactId);
        if (existing != 0) {
            chats.get(existing).contactRequest = false;
            return existing;
        }
        if (!contacts.containsKey(contactId)) {
            setLastError("Cannot create a chat with unknown contact " + contactId + ".");
            return 0;
        }
        DcChat chat = new DcChat(this, accountId, nextChatId++, DcChat.DC_CHAT_TYPE_SINGLE);
        chat.contactIds.add(contactId);
        chats.put(chat.id, chat);
        emit(DC_EVENT_CHAT_MODIFIED, chat.id, null);
        return chat.id;
    }

    /** Removes the chat and its messages. */
    public synchronized void deleteChat(int chatId) {
        if (chats.remove(chatId) == null) {
            return;
        }
        msgs.values().removeIf(msg -> msg.chatId == chatId);
        emit(DC_EVENT_MSGS_CHANGED, chatId, 0);
        emit(DC_EVENT_CHAT_MODIFIED, chatId, null);
    }

    /** Removes the contact from a group; removing self leaves it. */
    public synchronized boolean removeContactFromChat(int chatId, int contactId) {
        DcChat chat = chats.get(chatId);
        if (chat == null || !chat.isMultiUser() || !chat.contactIds.remove(Integer.valueOf(contactId))) {
            setLastError("Contact " + contactId + " is not a member of chat " + chatId + ".");
            return false;
        }
        emit(DC_EVENT_CHAT_MODIFIED, chatId, null);
        return true;
    }

    /** Creates a group with self as its only member; 0 with the last error set for a blank name. */
    public synchronized int createGroupChat(String name) {
        if (!isOk() || name == null || name.trim().isEmpty()) {
            setLastError("Please enter a name for the group.");
            return 0;
        }
        DcChat chat = new DcChat(this, accountId, nextChatId++, DcChat.DC_CHAT_TYPE_GROUP);
        chat.name = name.trim();
        chat.contactIds.add(DcContact.DC_CONTACT_ID_SELF);
        chats.put(chat.id, chat);
        emit(DC_EVENT_CHAT_MODIFIED, chat.id, null);
        return chat.id;
    }

    /** Adds a known contact to a group; false with the last error set otherwise. A member already in it stays. */
    public synchronized boolean addContactToChat(int chatId, int contactId) {
        DcChat chat = chats.get(chatId);
        if (chat == null || !chat.isMultiUser() || !contacts.containsKey(contactId) || contactId == DcContact.DC_CONTACT_ID_DEVICE) {
            setLastError("Cannot add contact " + contactId + " to chat " + chatId + ".");
            return false;
        }
        if (!chat.contactIds.contains(contactId)) {
            chat.contactIds.add(contactId);
            emit(DC_EVENT_CHAT_MODIFIED, chatId, null);
        }
        return true;
    }

    /** Renames a group; false with the last error set for other chats or a blank name. */
    public synchronized boolean setChatName(int chatId, String name) {
        DcChat chat = chats.get(chatId);
        if (chat == null || !chat.isMultiUser() || name == null || name.trim().isEmpty()) {
            setLastError("Cannot rename chat " + chatId + ".");
            return false;
        }
        chat.name = name.trim();
        emit(DC_EVENT_CHAT_MODIFIED, chatId, null);
        return true;
    }

    /** Archives (DC_CHAT_VISIBILITY_ARCHIVED), restores or pins a chat. */
    public synchronized void setChatVisibility(int chatId, int visibility) {
        DcChat chat = chats.get(chatId);
        if (chat != null) {
            chat.visibility = visibility;
            emit(DC_EVENT_CHAT_MODIFIED, chatId, null);
        }
    }

    /** Mutes the chat for the given seconds; 0 unmutes, -1 mutes for good. */
    public synchronized void setChatMuteDuration(int chatId, long seconds) {
        DcChat chat = chats.get(chatId);
        if (chat != null) {
            chat.muteUntil = seconds == 0 ? 0 : seconds < 0 ? -1 : System.currentTimeMillis() + seconds * 1000;
            emit(DC_EVENT_CHAT_MODIFIED, chatId, null);
        }
    }

    /**
     * The chats, pinned ones first, then by newest message. Archived chats are left out (and an
     * archive link stands for them unless DC_GCL_NO_SPECIALS is given) or, with
     * DC_GCL_ARCHIVED_ONLY, are the only ones. query filters by name, contactId by member.
     */
    public synchronized DcChatlist getChatlist(int listflags, String query, int contactId) {
        boolean archivedOnly = (listflags & DC_GCL_ARCHIVED_ONLY) != 0;
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<DcChat> found = new ArrayList<>();
        boolean anyArchived = false;
        for (DcChat chat : chats.values()) {
            boolean archived = chat.visibility == DcChat.DC_CHAT_VISIBILITY_ARCHIVED;
            anyArchived |= archived;
            if (archived != archivedOnly) {
                continue;
            }
            if (!q.isEmpty() && !chat.getName().toLowerCase(Locale.ROOT).contains(q)) {
                continue;
            }
            if (contactId != 0 && !chat.contactIds.contains(contactId)) {
                continue;
            }
            if (chat.contactIds.size() == 1 && getContact(chat.contactIds.get(0)).blocked) {
                continue;
            }
            found.add(chat);
        }
        found.sort((a, b) -> {
            boolean pinnedA = a.visibility == DcChat.DC_CHAT_VISIBILITY_PINNED;
            boolean pinnedB = b.visibility == DcChat.DC_CHAT_VISIBILITY_PINNED;
            if (pinnedA != pinnedB) {
                return pinnedA ? -1 : 1;
            }
            return Long.compare(lastActivity(b), lastActivity(a));
        });
        List<DcChatlist.Item> items = new ArrayList<>();
        for (DcChat chat : found) {
            items.add(new DcChatlist.Item(chat.id, lastMsgId(chat.id)));
        }
        if (anyArchived && !archivedOnly && q.isEmpty() && contactId == 0 && (listflags & DC_GCL_NO_SPECIALS) == 0) {
            items.add(new DcChatlist.Item(DC_CHAT_ID_ARCHIVED_LINK, 0));
        }
        return new DcChatlist(this, items);
    }

    private long lastActivity(DcChat chat) {
        DcMsg last = msgs.get(lastMsgId(chat.id));
        return last != null ? last.timestamp : 0;
    }

    private int lastMsgId(int chatId) {
        int last = 0;
        for (DcMsg msg : msgs.values()) {
            if (msg.chatId == chatId) {
                last = msg.id;
            }
        }
        return last;
    }

    // ---- messages ---------------------------------------------------------------------------

    public synchronized DcMsg getMsg(int msgId) {
        DcMsg msg = msgs.get(msgId);
        return msg != null ? msg : new DcMsg(null, 0);
    }

    /** Ids of the chat's messages, oldest first; flags and marker1before are not used here. */
    public int[] getChatMsgs(int chatId, int flags, int marker1before) {
        return getChatMsgIds(chatId);
    }

    /** Ids of the messages, of one chat or (chatId 0) of all, whose text contains query, newest first. */
    public synchronized int[] searchMsgs(int chatId, String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Integer> ids = new ArrayList<>();
        for (DcMsg msg : msgs.values()) {
            if (!q.isEmpty() && (chatId == 0 || msg.chatId == chatId) && !msg.isInfo()
                    && msg.text != null && msg.text.toLowerCase(Locale.ROOT).contains(q)) {
                ids.add(0, msg.id);
            }
        }
        return ids.stream().mapToInt(Integer::intValue).toArray();
    }

    /** Ids of the chat's messages, oldest first. */
    synchronized int[] getChatMsgIds(int chatId) {
        List<Integer> ids = new ArrayList<>();
        for (DcMsg msg : msgs.values()) {
            if (msg.chatId == chatId) {
                ids.add(msg.id);
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /** A readable description of the message: time, sender, type, file and state. */
    public synchronized String getMsgInfo(int msgId) {
        DcMsg msg = msgs.get(msgId);
        if (msg == null) {
            return "Message " + msgId + " not found.";
        }
        StringBuilder info = new StringBuilder();
        info.append(msg.isOutgoing() ? "Sent: " : "Received: ")
                .append(DateFormat.getDateTimeInstance().format(new Date(msg.timestamp))).append('\n');
        info.append("From: ").append(getContact(msg.fromId).getDisplayName()).append('\n');
        info.append("Type: ").append(msg.type).append('\n');
        if (msg.file != null) {
            info.append("File: ").append(msg.filename).append(", ").append(msg.getFilebytes()).append(" bytes, ")
                    .append(msg.filemime).append('\n');
        }
        if (!msg.error.isEmpty()) {
            info.append("Error: ").append(msg.error).append('\n');
        }
        info.append("Message-ID: ").append(msg.id);
        return info.toString();
    }

    /**
     * Stores the message as sent by self in the chat and returns its new id; a file message
     * whose peer is an account of this app also reaches that account. 0 with the last error set
     * when the chat cannot be sent to.
     */
    public int sendMsg(int chatId, DcMsg msg) {
        DcContext peerAccount = null;
        String peerAddr = null;
        synchronized (this) {
            DcChat chat = chats.get(chatId);
            if (chat == null || !chat.canSend()) {
                setLastError("Cannot send to chat " + chatId + ".");
                return 0;
            }
            msg.id = nextMsgId++;
            msg.chatId = chatId;
            msg.fromId = DcContact.DC_CONTACT_ID_SELF;
            msg.timestamp = System.currentTimeMillis();
            msg.rfc724Mid = randomHex(16) + "@" + getSelfAddr().substring(getSelfAddr().indexOf('@') + 1);
            String undeliverable = undeliverableAddr(chat);
            msg.state = undeliverable == null ? DcMsg.DC_STATE_OUT_DELIVERED : DcMsg.DC_STATE_OUT_FAILED;
            msg.error = undeliverable == null ? "" : "Cannot deliver to " + undeliverable + ": the domain does not exist.";
            msgs.put(msg.id, msg);
            if (undeliverable == null && chat.type == DcChat.DC_CHAT_TYPE_SINGLE && !chat.isSelfTalk()) {
                peerAddr = getContact(chat.contactIds.get(0)).addr;
            }
        }
        emit(DC_EVENT_MSGS_CHANGED, chatId, msg.id);
        if (peerAddr != null) {
            peerAccount = accounts.findAccountByAddr(peerAddr);
        }
        if (peerAccount != null && peerAccount != this) {
            peerAccount.receiveMsg(getSelfAddr(), getName(), getFingerprint(), msg);
        }
        return msg.id;
    }

    /**
     * A member address under the special-use top-level domain "invalid" (RFC 6761), whose names
     * never resolve, so no mail reaches it; null when every member can be reached.
     */
    private String undeliverableAddr(DcChat chat) {
        for (int contactId : chat.contactIds) {
            String addr = getContact(contactId).addr;
            if (addr != null && addr.toLowerCase(java.util.Locale.ROOT).endsWith(".invalid")) {
                return addr;
            }
        }
        return null;
    }

    /** Stores a copy of a message another account of this app sent here, as a fresh incoming message. */
    private void receiveMsg(String fromAddr, String fromName, String fromFingerprint, DcMsg sent) {
        int chatId;
        DcMsg msg = new DcMsg(this, sent.type);
        int contactId = createContact(fromAddr, null);
        synchronized (this) {
            DcContact contact = contacts.get(contactId);
            if (contact == null || contact.blocked) {
                return;
            }
            contact.authName = fromName;
            contact.fingerprint = fromFingerprint;
            contact.lastSeen = System.currentTimeMillis();
            chatId = getChatIdByContactId(contactId);
            if (chatId == 0) {
                chatId = createChatByContactId(contactId);
                chats.get(chatId).contactRequest = true;
            }
            msg.text = sent.text;
            msg.rfc724Mid = sent.rfc724Mid;
            msg.width = sent.width;
            msg.height = sent.height;
            if (sent.file != null) {
                msg.setFileAndDeduplicate(sent.file, sent.filename, sent.filemime);
            }
            msg.id = nextMsgId++;
            msg.chatId = chatId;
            msg.fromId = contactId;
            msg.timestamp = System.currentTimeMillis();
            msg.state = DcMsg.DC_STATE_IN_FRESH;
            msgs.put(msg.id, msg);
        }
        emit(DC_EVENT_MSGS_CHANGED, chatId, msg.id);
    }

    /**
     * Adds a message from the device to the device chat, once per label (a null label always
     * adds). Returns the new id, or 0 when the label was used before.
     */
    public synchronized int addDeviceMsg(String label, DcMsg msg) {
        if (!isOk() || (label != null && !deviceMsgLabels.add(label))) {
            return 0;
        }
        int chatId = createChatByContactId(DcContact.DC_CONTACT_ID_DEVICE);
        msg.id = nextMsgId++;
        msg.chatId = chatId;
        msg.fromId = DcContact.DC_CONTACT_ID_DEVICE;
        msg.timestamp = System.currentTimeMillis();
        msg.state = DcMsg.DC_STATE_IN_FRESH;
        msgs.put(msg.id, msg);
        emit(DC_EVENT_MSGS_CHANGED, chatId, msg.id);
        return msg.id;
    }

    public synchronized void deleteMsgs(int[] msgIds) {
        for (int msgId : msgIds) {
            DcMsg msg = msgs.remove(msgId);
            if (msg != null) {
                emit(DC_EVENT_MSGS_CHANGED, msg.chatId, 0);
            }
        }
    }

    /**
     * Sets the own reaction to a message; an empty reaction removes it. Peers of the chat that are
     * accounts of this app receive it on their copy. Returns the message id, or 0 with the last
     * error set for unknown messages.
     */
    public int sendReaction(int msgId, String reaction) {
        DcMsg msg;
        synchronized (this) {
            msg = msgs.get(msgId);
            if (msg == null) {
                setLastError("Message " + msgId + " not found.");
                return 0;
            }
            setReaction(msg, DcContact.DC_CONTACT_ID_SELF, reaction);
        }
        String mid = msg.rfc724Mid;
        for (DcContext peer : peerAccounts(msg.chatId, mid)) {
            peer.receiveReaction(getSelfAddr(), mid, reaction);
        }
        return msgId;
    }

    private synchronized void setReaction(DcMsg msg, int contactId, String reaction) {
        if (reaction == null || reaction.trim().isEmpty()) {
            msg.reactions.remove(contactId);
        } else {
            msg.reactions.put(contactId, reaction.trim());
        }
        emit(DC_EVENT_MSGS_CHANGED, msg.chatId, msg.id);
    }

    /** A reaction another account of this app sent to the message with this Message-ID. */
    private synchronized void receiveReaction(String fromAddr, String mid, String reaction) {
        int contactId = lookupContactIdByAddr(fromAddr);
        for (DcMsg msg : msgs.values()) {
            if (contactId > DcContact.DC_CONTACT_ID_LAST_SPECIAL && mid.equals(msg.rfc724Mid)) {
                setReaction(msg, contactId, reaction);
            }
        }
    }

    /** The reactions to the message by contact id (self is DC_CONTACT_ID_SELF); empty for unknown messages. */
    public synchronized Map<Integer, String> getMsgReactions(int msgId) {
        DcMsg msg = msgs.get(msgId);
        return msg == null ? new HashMap<>() : new HashMap<>(msg.reactions);
    }

    /** The other accounts of this app among the chat's members; none for a message without a Message-ID. */
    private List<DcContext> peerAccounts(int chatId, String mid) {
        List<String> addrs = new ArrayList<>();
        synchronized (this) {
            DcChat chat = chats.get(chatId);
            for (int contactId : chat != null && !mid.isEmpty() ? chat.contactIds : new ArrayList<Integer>()) {
                if (contactId > DcContact.DC_CONTACT_ID_LAST_SPECIAL) {
                    addrs.add(getContact(contactId).addr);
                }
            }
        }
        List<DcContext> peers = new ArrayList<>();
        for (String addr : addrs) {
            DcContext peer = accounts.findAccountByAddr(addr);
            if (peer != null && peer != this) {
                peers.add(peer);
            }
        }
        return peers;
    }

    /** The device's last position as (latitude, longitude, accuracy), or null before the first one. */
    public float[] lastLocation;

    /** Records the device's position reported while a chat streams the location. */
    public synchronized void setLocation(float latitude, float longitude, float accuracy) {
        lastLocation = new float[] {latitude, longitude, accuracy};
    }

    /** Ids of the chat's messages of any of the given types (0 for unused), oldest first. */
    public synchronized int[] getChatMedia(int chatId, int type1, int type2, int type3) {
        List<Integer> ids = new ArrayList<>();
        for (DcMsg msg : msgs.values()) {
            if (msg.chatId == chatId && msg.type != 0 && (msg.type == type1 || msg.type == type2 || msg.type == type3)) {
                ids.add(msg.id);
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /** Sends failed outgoing messages again; here they are delivered at once unless a member still cannot be reached. */
    public void resendMsgs(int[] msgIds) {
        for (int msgId : msgIds) {
            DcMsg msg;
            synchronized (this) {
                msg = msgs.get(msgId);
                if (msg == null || msg.state != DcMsg.DC_STATE_OUT_FAILED
                        || (chats.get(msg.chatId) != null && undeliverableAddr(chats.get(msg.chatId)) != null)) {
                    continue;
                }
                msg.state = DcMsg.DC_STATE_OUT_DELIVERED;
            }
            emit(DC_EVENT_MSGS_CHANGED, msg.chatId, msg.id);
        }
    }

    /**
     * Deletes messages for everyone: here, and as a delete request to the peers of their chats
     * that are accounts of this app, which delete their copies.
     */
    public void sendDeleteRequest(int[] msgIds) {
        for (int msgId : msgIds) {
            DcMsg msg = getMsg(msgId);
            for (DcContext peer : peerAccounts(msg.chatId, msg.rfc724Mid)) {
                peer.receiveDeleteRequest(getSelfAddr(), msg.rfc724Mid);
            }
        }
        deleteMsgs(msgIds);
    }

    /** Deletes the messages with this Message-ID that the account of fromAddr sent here. */
    private synchronized void receiveDeleteRequest(String fromAddr, String mid) {
        int contactId = lookupContactIdByAddr(fromAddr);
        List<Integer> ids = new ArrayList<>();
        for (DcMsg msg : msgs.values()) {
            if (contactId > DcContact.DC_CONTACT_ID_LAST_SPECIAL && msg.fromId == contactId && mid.equals(msg.rfc724Mid)) {
                ids.add(msg.id);
            }
        }
        deleteMsgs(ids.stream().mapToInt(Integer::intValue).toArray());
    }

    /** Fresh messages in chats that are neither muted nor archived, newest first. */
    public synchronized int[] getFreshMsgs() {
        List<Integer> ids = new ArrayList<>();
        for (DcMsg msg : msgs.descendingMap().values()) {
            DcChat chat = chats.get(msg.chatId);
            if (msg.state == DcMsg.DC_STATE_IN_FRESH && chat != null && !chat.isMuted()
                    && chat.visibility != DcChat.DC_CHAT_VISIBILITY_ARCHIVED) {
                ids.add(msg.id);
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    public synchronized int getFreshMsgCount(int chatId) {
        int count = 0;
        for (DcMsg msg : msgs.values()) {
            if (msg.chatId == chatId && msg.state == DcMsg.DC_STATE_IN_FRESH) {
                count++;
            }
        }
        return count;
    }

    /** Marks the chat's fresh messages as noticed. */
    public synchronized void marknoticedChat(int chatId) {
        for (DcMsg msg : msgs.values()) {
            if (msg.chatId == chatId && msg.state == DcMsg.DC_STATE_IN_FRESH) {
                msg.state = DcMsg.DC_STATE_IN_NOTICED;
            }
        }
        emit(DC_EVENT_MSGS_CHANGED, chatId, 0);
    }

    /**
     * Marks the chat's newest incoming message fresh again; a chat without one stays as it is.
     * False with the last error set for unknown chats. Used by the JSON-RPC client.
     */
    public synchronized boolean markfreshChat(int chatId) {
        if (!chats.containsKey(chatId)) {
            setLastError("Chat " + chatId + " does not exist.");
            return false;
        }
        DcMsg last = null;
        for (DcMsg msg : msgs.values()) {
            if (msg.chatId == chatId && !msg.isOutgoing() && !msg.isInfo()) {
                last = msg;
            }
        }
        if (last != null) {
            last.state = DcMsg.DC_STATE_IN_FRESH;
            emit(DC_EVENT_MSGS_CHANGED, chatId, last.id);
        }
        return true;
    }

    /**
     * One JSON object per chat: "key" ("dm:" and the peer's address, "dm:?" without one, "grp:"
     * and the group name), "chat_id", "count" of its messages, "chat" true, "approximate" false.
     */
    public synchronized String getHistorySummary() {
        if (!isOk()) {
            lastError = "No account.";
            return null;
        }
        JSONArray summary = new JSONArray();
        try {
            for (DcChat chat : chats.values()) {
                String key;
                if (chat.isMultiUser()) {
                    key = "grp:" + chat.name;
                } else {
                    String addr = chat.contactIds.isEmpty() ? "" : getContact(chat.contactIds.get(0)).getAddr();
                    key = addr.isEmpty() ? "dm:?" : "dm:" + addr;
                }
                JSONObject entry = new JSONObject();
                entry.put("key", key);
                entry.put("chat_id", chat.id);
                entry.put("count", getHistoryCount(chat.id));
                entry.put("chat", true);
                entry.put("approximate", false);
                summary.put(entry);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return summary.toString();
    }

    /** The number of messages in the chat, info messages left out. */
    public synchronized int getHistoryCount(int chatId) {
        int count = 0;
        for (DcMsg msg : msgs.values()) {
            if (msg.chatId == chatId && !msg.isInfo()) {
                count++;
            }
        }
        return count;
    }

    // ---- webxdc ---------------------------------------------------------------------------

    /**
     * Stores an update of a webxdc app: a JSON object with "payload" and optionally "summary"
     * (shown as the app's summary) and "info" (added as an info message to the chat, with "href").
     * False with the last error set for non-webxdc messages or updates without payload.
     */
    public boolean sendWebxdcStatusUpdate(int msgId, String json) {
        int chatId;
        int serial;
        synchronized (this) {
            DcMsg app = msgs.get(msgId);
            JSONObject update;
            try {
                update = new JSONObject(json);
            } catch (JSONException e) {
                setLastError("Invalid webxdc update: " + e.getMessage());
                return false;
            }
            if (app == null || app.type != DcMsg.DC_MSG_WEBXDC || !update.has("payload")) {
                setLastError(app == null || app.type != DcMsg.DC_MSG_WEBXDC
                        ? "Message " + msgId + " is no webxdc app." : "The update has no payload.");
                return false;
            }
            serial = nextWebxdcSerial++;
            try {
                JSONObject stored = new JSONObject();
                stored.put("payload", update.get("payload"));
                stored.put("serial", serial);
                if (update.has("summary")) {
                    app.webxdcSummary = update.optString("summary");
                    stored.put("summary", app.webxdcSummary);
                }
                if (update.has("info")) {
                    stored.put("info", update.optString("info"));
                    DcMsg info = storeInfoMsg(app.chatId, DcMsg.DC_INFO_WEBXDC_INFO_MESSAGE, update.optString("info"));
                    info.parentId = msgId;
                    info.webxdcHref = update.optString("href", "");
                }
                webxdcUpdates.computeIfAbsent(msgId, k -> new ArrayList<>()).add(stored);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            chatId = app.chatId;
        }
        emit(DC_EVENT_WEBXDC_STATUS_UPDATE, msgId, serial);
        emit(DC_EVENT_MSGS_CHANGED, chatId, 0);
        return true;
    }

    /**
     * The app's updates with a serial above lastKnownSerial as a JSON array, each with "payload",
     * "serial" and "max_serial" (the newest serial).
     */
    public synchronized String getWebxdcStatusUpdates(int msgId, int lastKnownSerial) {
        List<JSONObject> updates = webxdcUpdates.get(msgId);
        JSONArray result = new JSONArray();
        if (updates == null) {
            return result.toString();
        }
        int maxSerial = updates.get(updates.size() - 1).optInt("serial");
        try {
            for (JSONObject update : updates) {
                if (update.optInt("serial") > lastKnownSerial) {
                    JSONObject copy = new JSONObject(update.toString());
                    copy.put("max_serial", maxSerial);
                    result.put(copy);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result.toString();
    }

    // ---- calls ------------------------------------------------------------------------------

    /**
     * Starts a call in a one-to-one chat: stores an outgoing call message with the SDP offer and,
     * when the peer is an account of this app, rings there (an incoming call message and event).
     * Returns the call message's id, or 0 with the last error set. Used by the JSON-RPC client.
     */
    public int placeOutgoingCall(int chatId, String offerSdp) {
        DcMsg call = new DcMsg(this, DcMsg.DC_MSG_CALL);
        String peerAddr;
        synchronized (this) {
            DcChat chat = chats.get(chatId);
            if (chat == null || !chat.canSend() || chat.isMultiUser() || chat.isSelfTalk()) {
                setLastError("Cannot call in chat " + chatId + ".");
                return 0;
            }
            call.text = "Outgoing call";
            call.id = nextMsgId++;
            call.chatId = chatId;
            call.fromId = DcContact.DC_CONTACT_ID_SELF;
            call.timestamp = System.currentTimeMillis();
            call.state = DcMsg.DC_STATE_OUT_DELIVERED;
            msgs.put(call.id, call);
            peerAddr = getContact(chat.contactIds.get(0)).addr;
        }
        emit(DC_EVENT_MSGS_CHANGED, chatId, call.id);
        DcContext peer = accounts.findAccountByAddr(peerAddr);
        if (peer != null && peer != this) {
            peer.ringIncomingCall(this, call, offerSdp);
        }
        return call.id;
    }

    private void ringIncomingCall(DcContext caller, DcMsg outgoing, String offerSdp) {
        int contactId = createContact(caller.getSelfAddr(), null);
        DcMsg call = new DcMsg(this, DcMsg.DC_MSG_CALL);
        synchronized (this) {
            DcContact contact = contacts.get(contactId);
            if (contact == null || contact.blocked) {
                return;
            }
            contact.authName = caller.getName();
            contact.fingerprint = caller.getFingerprint();
            int chatId = getChatIdByContactId(contactId);
            if (chatId == 0) {
                chatId = createChatByContactId(contactId);
                chats.get(chatId).contactRequest = true;
            }
            call.text = "Incoming call";
            call.id = nextMsgId++;
            call.chatId = chatId;
            call.fromId = contactId;
            call.timestamp = System.currentTimeMillis();
            call.state = DcMsg.DC_STATE_IN_FRESH;
            call.callPeer = caller;
            call.callPeerMsgId = outgoing.id;
            msgs.put(call.id, call);
        }
        synchronized (caller) {
            outgoing.callPeer = this;
            outgoing.callPeerMsgId = call.id;
        }
        emit(DC_EVENT_MSGS_CHANGED, call.chatId, call.id);
        emit(DC_EVENT_INCOMING_CALL, call.id, offerSdp);
    }

    /**
     * Accepts an incoming call with the SDP answer, which reaches the caller when it is an
     * account of this app. False with the last error set for messages that are no incoming call.
     * Used by the JSON-RPC client.
     */
    public boolean acceptIncomingCall(int msgId, String answerSdp) {
        DcContext caller;
        int callerMsgId;
        synchronized (this) {
            DcMsg call = msgs.get(msgId);
            if (call == null || call.type != DcMsg.DC_MSG_CALL || call.isOutgoing()) {
                setLastError("Message " + msgId + " is no incoming call.");
                return false;
            }
            call.state = DcMsg.DC_STATE_IN_NOTICED;
            caller = call.callPeer;
            callerMsgId = call.callPeerMsgId;
        }
        if (caller != null) {
            caller.emit(DC_EVENT_OUTGOING_CALL_ACCEPTED, callerMsgId, answerSdp);
        }
        return true;
    }

    /** Ends the call here and, for a peer that is an account of this app, there. Used by the JSON-RPC client. */
    public boolean endCall(int msgId) {
        DcContext peer;
        int peerMsgId;
        synchronized (this) {
            DcMsg call = msgs.get(msgId);
            if (call == null || call.type != DcMsg.DC_MSG_CALL) {
                setLastError("Message " + msgId + " is no call.");
                return false;
            }
            peer = call.callPeer;
            peerMsgId = call.callPeerMsgId;
        }
        emit(DC_EVENT_CALL_ENDED, msgId, null);
        if (peer != null) {
            peer.emit(DC_EVENT_CALL_ENDED, peerMsgId, null);
        }
        return true;
    }

    // ---- backup -----------------------------------------------------------------------------

    /** The newest backup file (a ".tar" with "backup" in its name) in the directory, or null. */
    public String imexHasBackup(String directory) {
        File[] files = directory == null ? null : new File(directory).listFiles();
        File newest = null;
        if (files != null) {
            for (File f : files) {
                String name = f.getName().toLowerCase(Locale.ROOT);
                if (f.isFile() && name.endsWith(".tar") && name.contains("backup")
                        && (newest == null || f.lastModified() > newest.lastModified())) {
                    newest = f;
                }
            }
        }
        return newest == null ? null : newest.getAbsolutePath();
    }

    static final int DC_IMEX_EXPORT_SELF_KEYS = 1;
    static final int DC_IMEX_IMPORT_SELF_KEYS = 2;
    static final int DC_IMEX_EXPORT_BACKUP = 11;
    static final int DC_IMEX_IMPORT_BACKUP = 12;
    /** The own secret key as last imported, so that an export gives it back unchanged; null for a key made here. */
    private String secretKey;
    /** The secret-key packet of the own key made here (makeKey), or null. */
    private byte[] keyPacket;

    /**
     * Import and export. DC_IMEX_EXPORT_SELF_KEYS writes the own secret key into the directory as
     * "private-key-<addr>-<account id>.asc"; DC_IMEX_IMPORT_SELF_KEYS makes the first private key
     * file (".asc") of the directory the own key; DC_IMEX_EXPORT_BACKUP writes the whole account into
     * the directory as "backup-<date>-<account id>.tar"; DC_IMEX_IMPORT_BACKUP restores such a file
     * into this unconfigured account. Reports progress 1000 when done, else 0 with the last error set.
     */
    public void imex(int what, String path) {
        try {
            if (!isOk() || path == null) {
                throw new IOException("No account or no path to import from or export to.");
            }
            File file = new File(path);
            switch (what) {
                case DC_IMEX_EXPORT_SELF_KEYS: exportSelfKey(file); break;
                case DC_IMEX_IMPORT_SELF_KEYS: importSelfKey(file); break;
                case DC_IMEX_EXPORT_BACKUP: exportBackup(file); break;
                case DC_IMEX_IMPORT_BACKUP: importBackup(file); break;
                default: throw new IOException("Unknown import/export mode " + what + ".");
            }
        } catch (IOException | JSONException e) {
            setLastError(e.getMessage() == null ? e.toString() : e.getMessage());
            emit(DC_EVENT_IMEX_PROGRESS, 0, getLastError());
            return;
        }
        emit(DC_EVENT_IMEX_PROGRESS, 1000, null);
    }

    /** Writes the imported key, or the key made here with the user id "name <address>". */
    private synchronized void exportSelfKey(File dir) throws IOException {
        String addr = getSelfAddr();
        if (secretKey == null && keyPacket == null) {
            throw new IOException("The account has no key yet.");
        }
        String key = secretKey;
        if (key == null) {
            byte[] userId = packet(13, (getConfig("displayname") + " <" + addr + ">").trim().getBytes(StandardCharsets.UTF_8));
            byte[] data = java.util.Arrays.copyOf(keyPacket, keyPacket.length + userId.length);
            System.arraycopy(userId, 0, data, keyPacket.length, userId.length);
            // The armour's checksum is the CRC-24 of the data (RFC 4880 section 6.1).
            int crc = pgp.PgpStreams.crc24(data);
            key = "-----BEGIN PGP PRIVATE KEY BLOCK-----\n\n" + java.util.Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(data)
                    + "\n=" + java.util.Base64.getEncoder().encodeToString(new byte[] {(byte) (crc >> 16), (byte) (crc >> 8), (byte) crc})
                    + "\n-----END PGP PRIVATE KEY BLOCK-----\n";
        }
        dir.mkdirs();
        java.nio.file.Files.write(new File(dir, "private-key-" + (addr.isEmpty() ? "self" : addr) + "-" + accountId + ".asc").toPath(),
                key.getBytes(StandardCharsets.UTF_8));
    }

    private void importSelfKey(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File f : files) {
                if (!f.isFile() || !f.getName().toLowerCase(Locale.ROOT).endsWith(".asc")) {
                    continue;
                }
                String key = new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                if (key.contains("PRIVATE KEY BLOCK")) {
                    String keyFingerprint = keyFingerprint(key.getBytes(StandardCharsets.UTF_8));
                    synchronized (this) {
                        secretKey = key;
                        keyPacket = null;
                        fingerprint = keyFingerprint;
                    }
                    emit(DC_EVENT_CONTACTS_CHANGED, DcContact.DC_CONTACT_ID_SELF, null);
                    return;
                }
            }
        }
        throw new IOException("No private key found in " + dir + ".");
    }

    /** An OpenPGP packet of the tag in the new format (RFC 9580 section 4.2). */
    private static byte[] packet(int tag, byte[] body) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(0xC0 | tag);
        int n = body.length;
        if (n < 192) {
            out.write(n);
        } else if (n < 8384) {
            out.write(((n - 192) >> 8) + 192);
            out.write(n - 192);
        } else {
            out.write(255);
            out.writeBytes(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        }
        out.writeBytes(body);
        return out.toByteArray();
    }

    /**
     * The v4 fingerprint of the secret-key packet that the key data, armoured or binary, starts
     * with, in upper-case hex; read by the app's own OpenPGP parser (pgp, pgpio, pgpcrypto).
     */
    private static String keyFingerprint(byte[] key) throws IOException {
        pgpio.PacketStreams.Packet packet = pgpio.PacketStreams.wrap(pgp.PgpStreams.decoderStream(new java.io.ByteArrayInputStream(key))).readPacket();
        if (packet == null || packet.tag != 5) {
            throw new IOException("Not an OpenPGP secret key.");
        }
        byte[] publicBody = java.util.Arrays.copyOf(packet.body, pgp.PgpObjectReader.publicKeyLength(packet.body));
        return java.util.HexFormat.of().withUpperCase().formatHex(new pgpcrypto.KeyCalculator(4).fingerprint(publicBody));
    }

    /** A tar of "backup.json" (the account's state, files named by their blob name) and "blobs/<name>" files. */
    private synchronized void exportBackup(File dir) throws IOException, JSONException {
        JSONObject state = new JSONObject();
        JSONObject conf = new JSONObject();
        for (Map.Entry<String, String> e : config.entrySet()) {
            conf.put(e.getKey(), "selfavatar".equals(e.getKey()) ? blobName(e.getValue()) : e.getValue());
        }
        state.put("config", conf).put("fingerprint", fingerprint).put("inviteNumber", inviteNumber)
                .put("authToken", authToken).put("secretKey", secretKey).put("nextContactId", nextContactId)
                .put("keyPacket", keyPacket == null ? null : java.util.Base64.getEncoder().encodeToString(keyPacket))
                .put("nextChatId", nextChatId).put("nextMsgId", nextMsgId).put("nextWebxdcSerial", nextWebxdcSerial)
                .put("deviceMsgLabels", new JSONArray(deviceMsgLabels));
        JSONArray list = new JSONArray();
        for (EnteredLoginParam p : transports) {
            list.put(new JSONObject().put("addr", p.addr).put("password", p.password).put("imapServer", p.imapServer)
                    .put("imapPort", p.imapPort).put("imapSecurity", p.imapSecurity == null ? null : p.imapSecurity.name())
                    .put("imapUser", p.imapUser).put("imapFolder", p.imapFolder).put("smtpServer", p.smtpServer)
                    .put("smtpPort", p.smtpPort).put("smtpSecurity", p.smtpSecurity == null ? null : p.smtpSecurity.name())
                    .put("smtpUser", p.smtpUser).put("smtpPassword", p.smtpPassword)
                    .put("certificateChecks", p.certificateChecks == null ? null : p.certificateChecks.name()));
        }
        state.put("transports", list);
        list = new JSONArray();
        for (DcContact c : contacts.values()) {
            list.put(new JSONObject().put("id", c.id).put("addr", c.addr).put("name", c.name).put("authName", c.authName)
                    .put("blocked", c.blocked).put("hidden", c.hidden).put("fingerprint", c.fingerprint)
                    .put("verifierId", c.verifierId).put("profileImage", blobName(c.profileImage))
                    .put("avatarEtag", c.avatarEtag).put("appliedAvatarEtag", c.appliedAvatarEtag).put("lastSeen", c.lastSeen));
        }
        state.put("contacts", list);
        list = new JSONArray();
        for (DcChat c : chats.values()) {
            list.put(new JSONObject().put("id", c.id).put("type", c.type).put("name", c.name)
                    .put("contactIds", new JSONArray(c.contactIds)).put("visibility", c.visibility).put("muteUntil", c.muteUntil)
                    .put("contactRequest", c.contactRequest).put("profileImage", blobName(c.profileImage)));
        }
        state.put("chats", list);
        list = new JSONArray();
        for (DcMsg m : msgs.values()) {
            JSONObject reactions = new JSONObject();
            for (Map.Entry<Integer, String> r : m.reactions.entrySet()) {
                reactions.put(r.getKey().toString(), r.getValue());
            }
            list.put(new JSONObject().put("id", m.id).put("chatId", m.chatId).put("type", m.type).put("fromId", m.fromId)
                    .put("text", m.text).put("file", blobName(m.file)).put("filename", m.filename).put("filemime", m.filemime)
                    .put("width", m.width).put("height", m.height).put("timestamp", m.timestamp).put("state", m.state)
                    .put("error", m.error).put("infoType", m.infoType).put("infoContactId", m.infoContactId)
                    .put("parentId", m.parentId).put("webxdcHref", m.webxdcHref).put("webxdcSummary", m.webxdcSummary)
                    .put("quotedMsgId", m.quotedMsgId).put("reactions", reactions).put("rfc724Mid", m.rfc724Mid)
                    .put("webxdcUpdates", new JSONArray(webxdcUpdates.getOrDefault(m.id, new ArrayList<>()))));
        }
        state.put("msgs", list);
        dir.mkdirs();
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        try (OutputStream out = new FileOutputStream(new File(dir, "backup-" + date + "-" + accountId + ".tar"))) {
            tarEntry(out, "backup.json", state.toString().getBytes(StandardCharsets.UTF_8));
            File[] blobs = blobdir.listFiles();
            if (blobs != null) {
                for (File blob : blobs) {
                    if (blob.isFile()) {
                        tarEntry(out, "blobs/" + blob.getName(), java.nio.file.Files.readAllBytes(blob.toPath()));
                    }
                }
            }
            out.write(new byte[1024]);
        }
    }

    /** Restores a backup written by exportBackup; the account's former state is replaced. */
    private void importBackup(File file) throws IOException, JSONException {
        if (isConfigured() == 1) {
            throw new IOException("Cannot import a backup into a configured account.");
        }
        Map<String, byte[]> entries = readTar(file);
        byte[] json = entries.get("backup.json");
        if (json == null) {
            throw new IOException(file.getName() + " is not a backup.");
        }
        JSONObject state = new JSONObject(new String(json, StandardCharsets.UTF_8));
        synchronized (this) {
            blobdir.mkdirs();
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                if (e.getKey().startsWith("blobs/")) {
                    java.nio.file.Files.write(new File(blobdir, new File(e.getKey()).getName()).toPath(), e.getValue());
                }
            }
            config.clear();
            JSONObject conf = state.getJSONObject("config");
            for (java.util.Iterator<String> keys = conf.keys(); keys.hasNext(); ) {
                String key = keys.next();
                config.put(key, "selfavatar".equals(key) ? blobPath(conf.getString(key)) : conf.getString(key));
            }
            fingerprint = state.getString("fingerprint");
            inviteNumber = state.getString("inviteNumber");
            authToken = state.getString("authToken");
            secretKey = state.optString("secretKey", null);
            keyPacket = state.has("keyPacket") ? java.util.Base64.getDecoder().decode(state.getString("keyPacket")) : null;
            nextContactId = state.getInt("nextContactId");
            nextChatId = state.getInt("nextChatId");
            nextMsgId = state.getInt("nextMsgId");
            nextWebxdcSerial = state.getInt("nextWebxdcSerial");
            deviceMsgLabels.clear();
            JSONArray labels = state.getJSONArray("deviceMsgLabels");
            for (int i = 0; i < labels.length(); i++) {
                deviceMsgLabels.add(labels.getString(i));
            }
            transports.clear();
            JSONArray list = state.getJSONArray("transports");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                EnteredLoginParam p = new EnteredLoginParam();
                p.addr = o.optString("addr", null);
                p.password = o.optString("password", null);
                p.imapServer = o.optString("imapServer", null);
                p.imapPort = o.has("imapPort") ? Integer.valueOf(o.getInt("imapPort")) : null;
                p.imapSecurity = o.has("imapSecurity") ? chat.delta.rpc.types.Socket.valueOf(o.getString("imapSecurity")) : null;
                p.imapUser = o.optString("imapUser", null);
                p.imapFolder = o.optString("imapFolder", null);
                p.smtpServer = o.optString("smtpServer", null);
                p.smtpPort = o.has("smtpPort") ? Integer.valueOf(o.getInt("smtpPort")) : null;
                p.smtpSecurity = o.has("smtpSecurity") ? chat.delta.rpc.types.Socket.valueOf(o.getString("smtpSecurity")) : null;
                p.smtpUser = o.optString("smtpUser", null);
                p.smtpPassword = o.optString("smtpPassword", null);
                p.certificateChecks = o.has("certificateChecks")
                        ? chat.delta.rpc.types.EnteredCertificateChecks.valueOf(o.getString("certificateChecks")) : null;
                transports.add(p);
            }
            contacts.clear();
            list = state.getJSONArray("contacts");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                DcContact c = new DcContact(this, o.getInt("id"));
                c.addr = o.getString("addr");
                c.name = o.getString("name");
                c.authName = o.getString("authName");
                c.blocked = o.getBoolean("blocked");
                c.hidden = o.getBoolean("hidden");
                c.fingerprint = o.getString("fingerprint");
                c.verifierId = o.getInt("verifierId");
                c.profileImage = blobPath(o.getString("profileImage"));
                c.avatarEtag = o.getString("avatarEtag");
                c.appliedAvatarEtag = o.getString("appliedAvatarEtag");
                c.lastSeen = o.getLong("lastSeen");
                contacts.put(c.id, c);
            }
            chats.clear();
            list = state.getJSONArray("chats");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                DcChat c = new DcChat(this, accountId, o.getInt("id"), o.getInt("type"));
                c.name = o.getString("name");
                JSONArray members = o.getJSONArray("contactIds");
                for (int j = 0; j < members.length(); j++) {
                    c.contactIds.add(members.getInt(j));
                }
                c.visibility = o.getInt("visibility");
                c.muteUntil = o.getLong("muteUntil");
                c.contactRequest = o.getBoolean("contactRequest");
                c.profileImage = blobPath(o.getString("profileImage"));
                chats.put(c.id, c);
            }
            msgs.clear();
            webxdcUpdates.clear();
            list = state.getJSONArray("msgs");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                DcMsg m = new DcMsg(this, o.getInt("type"));
                m.id = o.getInt("id");
                m.chatId = o.getInt("chatId");
                m.fromId = o.getInt("fromId");
                m.text = o.optString("text");
                m.file = o.has("file") ? blobPath(o.getString("file")) : null;
                m.filename = o.getString("filename");
                m.filemime = o.getString("filemime");
                m.width = o.getInt("width");
                m.height = o.getInt("height");
                m.timestamp = o.getLong("timestamp");
                m.state = o.getInt("state");
                m.error = o.getString("error");
                m.infoType = o.getInt("infoType");
                m.infoContactId = o.getInt("infoContactId");
                m.parentId = o.getInt("parentId");
                m.webxdcHref = o.getString("webxdcHref");
                m.webxdcSummary = o.getString("webxdcSummary");
                m.quotedMsgId = o.getInt("quotedMsgId");
                m.rfc724Mid = o.optString("rfc724Mid");
                JSONObject reactions = o.getJSONObject("reactions");
                for (java.util.Iterator<String> keys = reactions.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    m.reactions.put(Integer.parseInt(key), reactions.getString(key));
                }
                JSONArray updates = o.getJSONArray("webxdcUpdates");
                for (int j = 0; j < updates.length(); j++) {
                    webxdcUpdates.computeIfAbsent(m.id, k -> new ArrayList<>()).add(updates.getJSONObject(j));
                }
                msgs.put(m.id, m);
            }
        }
        emit(DC_EVENT_CONTACTS_CHANGED, 0, null);
        emit(DC_EVENT_MSGS_CHANGED, 0, 0);
    }

    private static String blobName(String path) {
        return path == null || path.isEmpty() ? path : new File(path).getName();
    }

    private String blobPath(String name) {
        return name == null || name.isEmpty() ? name : new File(blobdir, name).getAbsolutePath();
    }

    private static void tarEntry(OutputStream out, String name, byte[] data) throws IOException {
        byte[] header = new byte[512];
        tarPut(header, 0, name);
        tarPut(header, 100, "0000644");
        tarPut(header, 108, "0000000");
        tarPut(header, 116, "0000000");
        tarPut(header, 124, String.format("%011o", data.length));
        tarPut(header, 136, String.format("%011o", System.currentTimeMillis() / 1000));
        tarPut(header, 148, "        ");
        header[156] = '0';
        tarPut(header, 257, "ustar");
        tarPut(header, 263, "00");
        int sum = 0;
        for (byte b : header) {
            sum += b & 0xff;
        }
        tarPut(header, 148, String.format("%06o", sum) + "\0 ");
        out.write(header);
        out.write(data);
        out.write(new byte[(512 - data.length % 512) % 512]);
    }

    private static void tarPut(byte[] header, int offset, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, header, offset, bytes.length);
    }

    /** The entries of a tar file by name. */
    private static Map<String, byte[]> readTar(File file) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (InputStream in = new java.io.BufferedInputStream(new FileInputStream(file))) {
            byte[] header = new byte[512];
            while (in.readNBytes(header, 0, 512) == 512 && header[0] != 0) {
                long size;
                try {
                    size = Long.parseLong(tarField(header, 124, 12).trim(), 8);
                } catch (NumberFormatException e) {
                    throw new IOException(file.getName() + " is not a tar file.");
                }
                byte[] data = in.readNBytes((int) size);
                if (data.length != size) {
                    throw new IOException(file.getName() + " is truncated.");
                }
                in.skipNBytes((512 - size % 512) % 512);
                entries.put(tarField(header, 0, 100), data);
            }
        }
        return entries;
    }

    private static String tarField(byte[] header, int offset, int length) {
        int end = offset;
        while (end < offset + length && header[end] != 0) {
            end++;
        }
        return new String(header, offset, end - offset, StandardCharsets.UTF_8);
    }

    /**
     * Offers the account to another device and waits until one took it (true) or
     * stopOngoingProcess was called (false, progress 0 reported). Used by the JSON-RPC client.
     */
    public boolean provideBackup() {
        String token = randomHex(16);
        synchronized (this) {
            int stops = stopCount;
            backupSent = false;
            backupToken = token;
            synchronized (backupProviders) {
                backupProviders.put(token, this);
            }
            notifyAll();
            try {
                while (!backupSent && stops == stopCount) {
                    wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                synchronized (backupProviders) {
                    backupProviders.remove(token);
                }
                backupToken = null;
            }
            if (!backupSent) {
                lastError = "Backup transfer cancelled.";
                emit(DC_EVENT_IMEX_PROGRESS, 0, lastError);
                return false;
            }
        }
        emit(DC_EVENT_IMEX_PROGRESS, 1000, null);
        return true;
    }

    /**
     * The QR code of the running provideBackup, waiting until it has started; null when
     * stopOngoingProcess is called first. Used by the JSON-RPC client.
     */
    public synchronized String getBackupQr() {
        int stops = stopCount;
        try {
            while (backupToken == null && stops == stopCount) {
                wait();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (backupToken == null) {
            lastError = "No backup is being provided.";
            return null;
        }
        return BACKUP_QR_PREFIX + backupToken + "&a=" + urlEncode(getSelfAddr());
    }

    /**
     * Takes over the account offered by the backup QR code: config, keys, transports, contacts,
     * chats, messages and their files. Only an unconfigured account can receive. Progress is
     * reported (1000 done). Used by the JSON-RPC client.
     */
    public boolean receiveBackup(String qr) {
        if (qr == null || !qr.startsWith(BACKUP_QR_PREFIX)) {
            setLastError("Not a backup QR code.");
            return false;
        }
        String rest = qr.substring(BACKUP_QR_PREFIX.length());
        String token = rest.contains("&") ? rest.substring(0, rest.indexOf('&')) : rest;
        DcContext provider;
        synchronized (backupProviders) {
            provider = backupProviders.get(token);
        }
        if (provider == null || provider == this) {
            setLastError("The backup is not offered any more.");
            emit(DC_EVENT_IMEX_PROGRESS, 0, lastError);
            return false;
        }
        if (isConfigured() == 1) {
            setLastError("Cannot receive a backup into a configured account.");
            emit(DC_EVENT_IMEX_PROGRESS, 0, lastError);
            return false;
        }
        emit(DC_EVENT_IMEX_PROGRESS, 100, null);
        provider.emit(DC_EVENT_IMEX_PROGRESS, 100, null);
        try {
            provider.copyTo(this);
        } catch (IOException e) {
            setLastError("Backup transfer failed: " + e.getMessage());
            emit(DC_EVENT_IMEX_PROGRESS, 0, lastError);
            return false;
        }
        synchronized (provider) {
            provider.backupSent = true;
            provider.notifyAll();
        }
        emit(DC_EVENT_IMEX_PROGRESS, 1000, null);
        return true;
    }

    /** Copies the whole account into target, blobs into target's blob directory. */
    private synchronized void copyTo(DcContext target) throws IOException {
        Map<String, String> blobPaths = new HashMap<>();
        for (DcMsg msg : msgs.values()) {
            if (msg.file != null && !blobPaths.containsKey(msg.file)) {
                blobPaths.put(msg.file, target.importBlob(new File(msg.file), msg.filename));
            }
        }
        synchronized (target) {
            target.config.clear();
            target.config.putAll(config);
            String avatar = config.get("selfavatar");
            if (avatar != null && !avatar.isEmpty()) {
                target.config.put("selfavatar", target.importBlob(new File(avatar), new File(avatar).getName()));
            }
            target.fingerprint = fingerprint;
            target.secretKey = secretKey;
            target.keyPacket = keyPacket;
            target.inviteNumber = inviteNumber;
            target.authToken = authToken;
            target.transports.clear();
            for (EnteredLoginParam param : transports) {
                target.transports.add(copyParam(param));
            }
            target.contacts.clear();
            for (DcContact c : contacts.values()) {
                DcContact copy = new DcContact(target, c.id);
                copy.addr = c.addr;
                copy.name = c.name;
                copy.authName = c.authName;
                copy.blocked = c.blocked;
                copy.hidden = c.hidden;
                copy.fingerprint = c.fingerprint;
                copy.verifierId = c.verifierId;
                copy.profileImage = c.profileImage.isEmpty() ? ""
                        : target.importBlob(new File(c.profileImage), new File(c.profileImage).getName());
                copy.avatarEtag = c.avatarEtag;
                copy.appliedAvatarEtag = c.appliedAvatarEtag;
                copy.lastSeen = c.lastSeen;
                target.contacts.put(copy.id, copy);
            }
            target.chats.clear();
            for (DcChat c : chats.values()) {
                DcChat copy = new DcChat(target, target.accountId, c.id, c.type);
                copy.name = c.name;
                copy.contactIds.addAll(c.contactIds);
                copy.visibility = c.visibility;
                copy.muteUntil = c.muteUntil;
                copy.contactRequest = c.contactRequest;
                target.chats.put(copy.id, copy);
            }
            target.msgs.clear();
            for (DcMsg m : msgs.values()) {
                DcMsg copy = new DcMsg(target, m.type);
                copy.id = m.id;
                copy.chatId = m.chatId;
                copy.fromId = m.fromId;
                copy.text = m.text;
                copy.file = m.file == null ? null : blobPaths.get(m.file);
                copy.filename = m.filename;
                copy.filemime = m.filemime;
                copy.width = m.width;
                copy.height = m.height;
                copy.timestamp = m.timestamp;
                copy.state = m.state;
                copy.error = m.error;
                copy.infoType = m.infoType;
                copy.infoContactId = m.infoContactId;
                copy.parentId = m.parentId;
                copy.webxdcHref = m.webxdcHref;
                copy.webxdcSummary = m.webxdcSummary;
                copy.quotedMsgId = m.quotedMsgId;
                copy.rfc724Mid = m.rfc724Mid;
                copy.reactions.putAll(m.reactions);
                target.msgs.put(copy.id, copy);
            }
            target.webxdcUpdates.clear();
            for (Map.Entry<Integer, List<JSONObject>> e : webxdcUpdates.entrySet()) {
                target.webxdcUpdates.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
            target.deviceMsgLabels.clear();
            target.deviceMsgLabels.addAll(deviceMsgLabels);
            target.nextContactId = nextContactId;
            target.nextChatId = nextChatId;
            target.nextMsgId = nextMsgId;
            target.nextWebxdcSerial = nextWebxdcSerial;
        }
        target.emit(DC_EVENT_CONTACTS_CHANGED, 0, null);
        target.emit(DC_EVENT_MSGS_CHANGED, 0, 0);
    }

    /** Total size of the account's blob files in bytes. Used by the JSON-RPC client. */
    public long getBlobSize() {
        return sizeOf(blobdir);
    }

    private static long sizeOf(File f) {
        if (f == null || !f.exists()) {
            return 0;
        }
        if (f.isFile()) {
            return f.length();
        }
        long size = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    // ---- helpers ----------------------------------------------------------------------------

    /**
     * Copies a file into the blob directory under a name made of its content's hash and its
     * extension; a file already in the blob directory stays where it is. Returns the blob path.
     */
    synchronized String importBlob(File source, String name) throws IOException {
        if (blobdir.equals(source.getAbsoluteFile().getParentFile())) {
            return source.getAbsolutePath();
        }
        String ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT) : "";
        File target = new File(blobdir, DcMsg.sha256Hex(source).substring(0, 32) + ext);
        if (!target.exists()) {
            blobdir.mkdirs();
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                DcMsg.copy(in, out);
            }
        }
        return target.getAbsolutePath();
    }

    private static EnteredLoginParam copyParam(EnteredLoginParam p) {
        EnteredLoginParam c = new EnteredLoginParam();
        c.addr = p.addr == null ? null : p.addr.trim();
        c.password = p.password;
        c.imapServer = p.imapServer;
        c.imapPort = p.imapPort;
        c.imapSecurity = p.imapSecurity;
        c.imapUser = p.imapUser;
        c.imapFolder = p.imapFolder;
        c.smtpServer = p.smtpServer;
        c.smtpPort = p.smtpPort;
        c.smtpSecurity = p.smtpSecurity;
        c.smtpUser = p.smtpUser;
        c.smtpPassword = p.smtpPassword;
        c.certificateChecks = p.certificateChecks;
        return c;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String formatFingerprint(String fpr) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < fpr.length(); i += 4) {
            out.append(i == 0 ? "" : i % 20 == 0 ? "\n" : " ").append(fpr, i, Math.min(fpr.length(), i + 4));
        }
        return out.toString();
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> queryParams(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }
}
