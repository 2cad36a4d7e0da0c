package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/** The announcement bar of a chat screen: shows the latest announcement of the newest request. */
public final class AnnouncementView {
    public final Activity activity;
    public final View container;
    public final TextView textView;
    /** Id of the latest load; older results are dropped. */
    public int requestId;
    public AnnouncementItem current;

    public AnnouncementView(Activity activity, View container, TextView textView) {
        this.activity = activity;
        this.container = container;
        this.textView = textView;
    }
}
