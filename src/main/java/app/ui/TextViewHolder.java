/*
 * Looks up the label view once per item view, so binding code can set its text without searching
 * the layout again.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import org.thoughtcrime.securesms.R;

/** Holds a single text label. */
public final class TextViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView label;

    public TextViewHolder(View view) {
        super(view);
        label = view.findViewById(R.id.label);
    }
}
