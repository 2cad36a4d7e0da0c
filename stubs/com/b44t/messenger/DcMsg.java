// Stand-in for the native chat core's Java binding (com.b44t.messenger), which no registry serves:
// one message of an account in the in-memory core.
package com.b44t.messenger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message: a draft built with the public constructor until sendMsg stores it, then the
 * account's record. An id the account does not know gives a blank message with id 0.
 */
public class DcMsg {
    public static final int DC_MSG_TEXT = 10;
    public static final int DC_MSG_IMAGE = 20;
    public static final int DC_MSG_GIF = 21;
    public static final int DC_MSG_STICKER = 23;
    public static final int DC_MSG_AUDIO = 40;
    public static final int DC_MSG_VOICE = 41;
    public static final int DC_MSG_VIDEO = 50;
    public static final int DC_MSG_CALL = 71;
    public static final int DC_MSG_FILE = 60;
    public static final int DC_MSG_WEBXDC = 80;
    public static final int DC_MSG_VCARD = 90;

    static final int DC_STATE_IN_FRESH = 10;
    static final int DC_STATE_IN_NOTICED = 13;
    static final int DC_STATE_OUT_FAILED = 24;
    static final int DC_STATE_OUT_DELIVERED = 26;

    /** Info message type of a webxdc app's "info" update; its parent is the app's message. */
    static final int DC_INFO_PROTECTION_ENABLED = 11;
    static final int DC_INFO_WEBXDC_INFO_MESSAGE = 32;

    final DcContext context;
    final int accountId;
    int id;
    int chatId;
    int type;
    int fromId;
    String text = "";
    /** Absolute path of the file in the blob directory, or null. */
    String file;
    String filename = "";
    String filemime = "";
    int width;
    int height;
    long timestamp;
    int state;
    String error = "";
    int infoType;
    int infoContactId;
    int parentId;
    String webxdcHref = "";
    /** The latest summary a webxdc app reported. */
    String webxdcSummary = "";
    int quotedMsgId;
    /** The Message-ID a sent message and the peers' copies of it share; "" for local messages. */
    String rfc724Mid = "";
    /** Reactions to this message by contact id. */
    final java.util.Map<Integer, String> reactions = new java.util.HashMap<>();
    /** For a call between two accounts of this app: the other side and its call message. */
    DcContext callPeer;
    int callPeerMsgId;

    public DcMsg(DcContext context, int viewtype) {
        this.context = context;
        this.accountId = context == null ? 0 : context.getAccountId();
        this.type = viewtype;
    }

    /** Message ids of the set, in its iteration order. */
    public static int[] msgSetToIds(Set<DcMsg> msgs) {
        int[] ids = new int[msgs.size()];
        int i = 0;
        for (DcMsg msg : msgs) {
            ids[i++] = msg.getId();
        }
        return ids;
    }

    /**
     * Where the message stands in its chat counted from the newest message, which is 0; -1 when
     * the chat does not hold it.
     */
    public static int getMessagePosition(DcMsg msg, DcContext dcContext) {
        int[] ids = dcContext.getChatMsgIds(msg.getChatId());
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == msg.getId()) {
                return ids.length - 1 - i;
            }
        }
        return -1;
    }

    public int getId() {
        return id;
    }

    public boolean isOk() {
        return id > 0;
    }

    public int getChatId() {
        return chatId;
    }

    public int getType() {
        return type;
    }

    public int getFromId() {
        return fromId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public boolean isOutgoing() {
        return fromId == DcContact.DC_CONTACT_ID_SELF;
    }

    public boolean isFailed() {
        return state == DC_STATE_OUT_FAILED;
    }

    /** Why sending failed, or "". */
    public String getError() {
        return error;
    }

    /** When the message was stored here, in ms. */
    public long getDateReceived() {
        return timestamp;
    }

    public boolean isInfo() {
        return infoType != 0;
    }

    public int getInfoType() {
        return infoType;
    }

    /** The contact an info message is about, or 0. */
    public int getInfoContactId() {
        return infoContactId;
    }

    /** The message an info message belongs to, or null. */
    public DcMsg getParent() {
        return parentId == 0 || context == null ? null : context.getMsg(parentId);
    }

    /** The link inside the parent webxdc app that an info message points to. */
    public String getWebxdcHref() {
        return webxdcHref;
    }

    public void setQuote(DcMsg quote) {
        quotedMsgId = quote == null ? 0 : quote.getId();
    }

    /** The message this one quotes, or null when it quotes none or that message is gone. */
    public DcMsg getQuotedMsg() {
        DcMsg quoted = quotedMsgId == 0 || context == null ? null : context.getMsg(quotedMsgId);
        return quoted == null || quoted.getId() == 0 ? null : quoted;
    }

    public void setDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public String getFile() {
        return file;
    }

    public File getFileAsFile() {
        return file == null ? null : new File(file);
    }

    public String getFilename() {
        return filename;
    }

    public String getFilemime() {
        return filemime;
    }

    public long getFilebytes() {
        return file == null ? 0 : new File(file).length();
    }

    /**
     * Attaches the file at path. A file outside the blob directory is copied in under a name made
     * from its content's hash, so equal files share one blob. name is the name shown to the user
     * (the file's own name when null), mime its type (guessed from the name when null).
     */
    public void setFileAndDeduplicate(String path, String name, String mime) {
        if (path == null) {
            file = null;
            return;
        }
        File source = new File(path);
        filename = name != null ? name : source.getName();
        filemime = mime != null ? mime : guessMime(filename);
        if (context == null || !context.isOk()) {
            file = source.getAbsolutePath();
            return;
        }
        try {
            file = context.importBlob(source, filename);
        } catch (IOException e) {
            file = source.getAbsolutePath();
            context.setLastError("Cannot copy " + path + " to the blob directory: " + e.getMessage());
        }
    }

    /** The bytes of one file inside the webxdc archive, or null when the archive lacks it. */
    public byte[] getWebxdcBlob(String name) {
        if (file == null) {
            return null;
        }
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry(name);
            if (entry == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return out.toByteArray();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * name (from the archive's manifest.toml, else the file name), document, summary and
     * self_addr of a webxdc message.
     */
    public JSONObject getWebxdcInfo() {
        JSONObject info = new JSONObject();
        String appName = filename;
        byte[] manifest = getWebxdcBlob("manifest.toml");
        if (manifest != null) {
            for (String line : new String(manifest, java.nio.charset.StandardCharsets.UTF_8).split("\n")) {
                String[] parts = line.split("=", 2);
                if (parts.length == 2 && parts[0].trim().equals("name")) {
                    appName = parts[1].trim().replaceAll("^\"|\"$", "");
                }
            }
        }
        try {
            info.put("name", appName);
            info.put("document", text);
            info.put("summary", webxdcSummary);
            info.put("self_addr", context == null ? "" : context.getSelfAddr());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DcMsg) || id == 0) {
            return false;
        }
        DcMsg other = (DcMsg) o;
        return other.id == id && other.accountId == accountId;
    }

    @Override
    public int hashCode() {
        return id == 0 ? System.identityHashCode(this) : accountId * 31 + id;
    }

    static String guessMime(String name) {
        String lower = name.toLowerCase(java.util.Locale.ROOT);
        String ext = lower.contains(".") ? lower.substring(lower.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "mp4": return "video/mp4";
            case "mp3": return "audio/mpeg";
            case "ogg": case "opus": return "audio/ogg";
            case "m4a": case "aac": return "audio/aac";
            case "vcf": return "text/vcard";
            case "txt": return "text/plain";
            case "pdf": return "application/pdf";
            case "xdc": return "application/webxdc+zip";
            default: return "application/octet-stream";
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    static String sha256Hex(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
