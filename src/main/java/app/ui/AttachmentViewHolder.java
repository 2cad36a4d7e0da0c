/*
 * Caches the four child views of an attachment item so a RecyclerView adapter can bind them
 * without repeating lookups. The constructor resolves each one by id once; if a layout lacks one
 * of these ids, that field stays null, because findViewById returns null when nothing matches.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.components.DocumentView;
import org.thoughtcrime.securesms.components.WebxdcView;
import org.thoughtcrime.securesms.components.audioplay.AudioView;

/** Holds the document, audio, webxdc and text views of an item. */
public final class AttachmentViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final DocumentView document;
    public final AudioView audio;
    public final WebxdcView webxdc;
    public final TextView text;

    public AttachmentViewHolder(View view) {
        super(view);
        document = view.findViewById(R.id.document);
        audio = view.findViewById(R.id.audio);
        webxdc = view.findViewById(R.id.webxdc);
        text = view.findViewById(R.id.text);
    }
}
