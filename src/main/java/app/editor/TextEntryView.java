package app.editor;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import imagezoom.SelectionItem;
import overlay.TextContent;

/**
 * The text field behind a text element: what the user types goes into the element's
 * {@link TextContent}, which draws it on the image.
 */
public class TextEntryView extends EditText {
    /** The element being edited, or null. */
    public SelectionItem editingItem;
    public TextContent textContent;

    public TextEntryView(Context context) {
        super(context);
        init();
    }

    public TextEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textContent != null) {
                    textContent.setText(s.toString());
                }
            }
        });
    }

    public void setTextContent(TextContent content) {
        this.textContent = content;
    }

    /**
     * Shows the content's text with the cursor at its end, and opens the keyboard while there is
     * a content to edit, or closes it.
     */
    public void refresh() {
        String text = textContent != null ? textContent.getText() : "";
        if (!text.contentEquals(getText())) {
            setText(text);
        }
        setSelection(length());
        InputMethodManager keyboard = getContext().getSystemService(InputMethodManager.class);
        if (textContent != null) {
            keyboard.showSoftInput(this, 0);
        } else {
            keyboard.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
