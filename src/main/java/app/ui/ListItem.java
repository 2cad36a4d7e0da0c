package app.ui;

/** One send option offered by the send button's popup: its label and icon. */
public final class ListItem {
    public final String label;
    public final int iconRes;

    public ListItem(String label, int iconRes) {
        this.label = label;
        this.iconRes = iconRes;
    }
}
