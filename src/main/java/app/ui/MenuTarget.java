package app.ui;

import org.thoughtcrime.securesms.WebxdcActivity;

/** Click target of a screen's popup menu: kind 0 is the app screen's go-to-chat / exit menu. */
public final class MenuTarget {
    public final WebxdcActivity activity;
    public final int kind;

    public MenuTarget(WebxdcActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }
}
