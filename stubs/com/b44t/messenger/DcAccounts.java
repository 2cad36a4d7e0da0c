// Stand-in for the native chat core's Java binding (com.b44t.messenger), which no registry serves:
// the set of accounts of the in-memory core.
package com.b44t.messenger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * All accounts, each in its own directory "<dir>/<id>", one of them selected. Accounts live as
 * long as this object; their events go to the one event listener.
 */
public class DcAccounts {
    /** Accounts the user signed out of, as the app last reported them. */
    private static final Set<Integer> signedOut = new HashSet<>();

    private final File dir;
    private final TreeMap<Integer, DcContext> accounts = new TreeMap<>();
    private int selectedId;
    private int nextId = 1;
    private volatile Consumer<DcEvent> eventListener;

    public DcAccounts(String dir) {
        this.dir = new File(dir);
        this.dir.mkdirs();
        // The signed-out list belongs to the running core: a new one starts without it.
        setSignedOut(new HashSet<>());
    }

    public static synchronized void setSignedOut(Set<Integer> accountIds) {
        signedOut.clear();
        signedOut.addAll(accountIds);
    }

    public static synchronized boolean isSignedOut(int accountId) {
        return signedOut.contains(accountId);
    }

    /** Adds an empty account in a fresh directory, selects it and returns its id. */
    public synchronized int addAccount() {
        int id = nextId++;
        File accountDir = new File(dir, Integer.toString(id));
        deleteRecursively(accountDir);
        accounts.put(id, new DcContext(this, id, accountDir));
        selectedId = id;
        return id;
    }

    /**
     * Removes the account and its directory. When it was selected, the remaining account with the
     * lowest id is selected, or none. False for unknown ids.
     */
    public boolean removeAccount(int accountId) {
        DcContext account;
        synchronized (this) {
            account = accounts.remove(accountId);
            if (account == null) {
                return false;
            }
            if (selectedId == accountId) {
                selectedId = accounts.isEmpty() ? 0 : accounts.firstKey();
            }
        }
        account.setIoRunning(false);
        account.stopOngoingProcess();
        deleteRecursively(new File(account.getBlobdir()).getParentFile());
        return true;
    }

    /** Selects the account; false for unknown ids. */
    public synchronized boolean selectAccount(int accountId) {
        if (!accounts.containsKey(accountId)) {
            return false;
        }
        selectedId = accountId;
        return true;
    }

    /** Ids of all accounts, ascending. */
    public synchronized int[] getAll() {
        int[] ids = new int[accounts.size()];
        int i = 0;
        for (int id : accounts.keySet()) {
            ids[i++] = id;
        }
        return ids;
    }

    /** The account, or a blank context (isOk() false) for an unknown id. */
    public synchronized DcContext getAccount(int accountId) {
        DcContext account = accounts.get(accountId);
        return account != null ? account : new DcContext(null, accountId, null);
    }

    /** The selected account; a blank context with id 0 when there is none. */
    public synchronized DcContext getSelectedAccount() {
        return getAccount(selectedId);
    }

    public void startIo() {
        for (DcContext account : snapshot()) {
            account.setIoRunning(true);
        }
    }

    public void stopIo() {
        for (DcContext account : snapshot()) {
            account.setIoRunning(false);
        }
    }

    /** Tells running accounts the network may have come back; each reports its connectivity. */
    public void maybeNetwork() {
        for (DcContext account : snapshot()) {
            if (account.isIoRunning()) {
                account.emit(DcContext.DC_EVENT_CONNECTIVITY_CHANGED, 0, null);
            }
        }
    }

    /** Sets the one receiver of all accounts' events; null drops them. */
    public void setEventListener(Consumer<DcEvent> listener) {
        eventListener = listener;
    }

    void emit(DcEvent event) {
        Consumer<DcEvent> listener = eventListener;
        if (listener != null) {
            listener.accept(event);
        }
    }

    /** The configured account with this address (case ignored), or null. */
    DcContext findAccountByAddr(String addr) {
        for (DcContext account : snapshot()) {
            if (account.isConfigured() == 1 && account.getSelfAddr().equalsIgnoreCase(addr)) {
                return account;
            }
        }
        return null;
    }

    /** The accounts as a list, so they are used without holding this object's lock. */
    private synchronized List<DcContext> snapshot() {
        return new ArrayList<>(accounts.values());
    }

    private static void deleteRecursively(File f) {
        if (f == null || !f.exists()) {
            return;
        }
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        f.delete();
    }
}
