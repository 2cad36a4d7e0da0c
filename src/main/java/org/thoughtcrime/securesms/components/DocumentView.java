/*
 * Shows an attachment's file name and a short, human-readable size. A tap goes through a
 * ClickActionListener holding a slide built from the message, and the bridge is stored so that
 * path can reach it.
 */
package org.thoughtcrime.securesms.components;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b44t.messenger.DcMsg;

import org.thoughtcrime.securesms.R;

import app.ui.ClickActionListener;
import app.attachments.SlideClickListener;
import app.attachments.MessageSlide;

/** File attachment row: name and size; a tap goes to the bridge. */
public class DocumentView extends LinearLayout {
    public SlideClickListener bridge;
    private final TextView fileName;
    private final TextView fileSize;

    public DocumentView(Context context) {
        this(context, null);
    }

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.document_view, this);
        fileName = findViewById(R.id.file_name);
        fileSize = findViewById(R.id.file_size);
    }

    public void setDocument(DcMsg msg) {
        fileName.setText(msg.getFilename());
        // formatShortFileSize turns the byte count into a short rounded size string with a unit,
        // for example a few thousand bytes shows as kilobytes.
        fileSize.setText(Formatter.formatShortFileSize(getContext(), msg.getFilebytes()));
        // vCard messages get a VcardSlide; every other type gets a plain MessageSlide.
        MessageSlide slide = msg.getType() == DcMsg.DC_MSG_VCARD ? new slides.VcardSlide(getContext(), msg) : new MessageSlide(getContext(), msg);
        // Each setDocument call replaces the previous click listener, so a reused row follows the
        // latest message.
        setOnClickListener(new ClickActionListener(this, slide, 1));
    }

    public void setBridge(SlideClickListener bridge) {
        this.bridge = bridge;
    }
}
