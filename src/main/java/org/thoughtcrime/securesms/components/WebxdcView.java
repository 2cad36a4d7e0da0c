/*
 * Binds a webxdc message to a row that shows its icon, name and summary, read from the message's
 * info JSON with fallbacks. setWebxdc fills all three views and sets a ClickActionListener for the
 * message on the whole row. setBridge only stores the given listener in a public field.
 */
package org.thoughtcrime.securesms.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b44t.messenger.DcMsg;

import org.json.JSONObject;
import org.thoughtcrime.securesms.R;

import app.ui.ClickActionListener;
import app.attachments.SlideClickListener;

/** Webxdc app attachment: icon, name and last summary; a tap goes to the bridge. */
public class WebxdcView extends LinearLayout {
    public SlideClickListener bridge;
    private final ImageView icon;
    private final TextView name;
    private final TextView summary;

    public WebxdcView(Context context) {
        this(context, null);
    }

    public WebxdcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.webxdc_view, this);
        icon = findViewById(R.id.webxdc_icon);
        name = findViewById(R.id.webxdc_name);
        summary = findViewById(R.id.webxdc_summary);
    }

    public void setWebxdc(DcMsg msg) {
        JSONObject info = msg.getWebxdcInfo();
        // optString returns the message's file name when the info has no name.
        name.setText(info.optString("name", msg.getFilename()));
        summary.setText(info.optString("summary", ""));
        // The icon's entry name comes from the info, with icon.png as the default. A null blob or
        // bytes that cannot be decoded leave the icon empty.
        byte[] image = msg.getWebxdcBlob(info.optString("icon", "icon.png"));
        icon.setImageBitmap(image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length));
        // Each bind replaces the previous click listener, so a reused row acts on its current
        // message.
        setOnClickListener(new ClickActionListener(this, getContext(), msg));
    }

    public void setBridge(SlideClickListener bridge) {
        this.bridge = bridge;
    }
}
