/*
 * Provides a search field that can be shown and hidden. display() shows it, focuses the text and
 * opens the soft keyboard. collapse() clears the text, hides the bar, closes the keyboard and
 * notifies the listener. The toolbar watches its own field and forwards each edit to the listener
 * only while visible. The close button calls collapse().
 */
package org.thoughtcrime.securesms.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.thoughtcrime.securesms.R;

import app.ui.EditorActionHandler;

/** A search bar over the toolbar: reports the typed text and its closing to a listener. */
public class SearchToolbar extends LinearLayout implements TextWatcher {
    public EditText searchText;
    private SearchListener listener;

    public interface SearchListener {
        void onSearchTextChange(String query);

        void onSearchClosed();
    }

    public SearchToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_toolbar, this, true);
        searchText = findViewById(R.id.search_text);
        searchText.addTextChangedListener(this);
        searchText.setOnEditorActionListener(new EditorActionHandler(this, 1));
        findViewById(R.id.search_close).setOnClickListener(v -> collapse());
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /** The query while the bar is shown, else null. */
    public String getQuery() {
        String query = searchText.getText().toString().trim();
        // Text made only of whitespace counts as no query, so callers get null instead of an empty
        // string.
        return getVisibility() == VISIBLE && !query.isEmpty() ? query : null;
    }

    public void display() {
        setVisibility(VISIBLE);
        // Focus is requested before showSoftInput, because the input method opens only for the
        // focused view.
        searchText.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchText, 0);
    }

    public void collapse() {
        // The text is cleared while the bar is still visible, so the listener first gets an empty
        // onSearchTextChange and then onSearchClosed.
        searchText.setText("");
        setVisibility(GONE);
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
        if (listener != null) listener.onSearchClosed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The visibility check drops edits made while the bar is hidden.
        if (listener != null && getVisibility() == View.VISIBLE) listener.onSearchTextChange(s.toString());
    }
}
