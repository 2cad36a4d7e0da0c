/*
 * Inflates a text field with a clear button and forwards every finished edit of the field to one
 * SearchTextListener as a plain string.
 */
package org.thoughtcrime.securesms.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.thoughtcrime.securesms.R;

import app.search.SearchTextListener;

/** A filter field over a contact list; reports each change of its text. */
public class ContactFilterToolbar extends LinearLayout implements TextWatcher {
    private final EditText filterText;
    private SearchTextListener listener;

    public ContactFilterToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.contact_filter_toolbar, this, true);
        filterText = findViewById(R.id.contact_filter_text);
        filterText.addTextChangedListener(this);
        // Clearing goes through setText, which triggers afterTextChanged, so the listener also
        // receives the empty string.
        findViewById(R.id.contact_filter_clear).setOnClickListener(v -> filterText.setText(""));
    }

    public void setOnFilterChangedListener(SearchTextListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Changes made before a listener is set are not reported.
        if (listener != null) listener.onSearchTextChanged(s.toString());
    }
}
