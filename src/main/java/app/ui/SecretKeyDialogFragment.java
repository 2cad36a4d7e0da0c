/*
 * Builds the dialog's view from its layout. It fills the text with the key from the arguments, or
 * with a fallback string when there is none, and gives the copy and close buttons click listeners
 * that hold this fragment and a kind number.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.thoughtcrime.securesms.R;

/** Shows the account key (argument key_text) to copy for a key login elsewhere; without one it says no key is available. */
public class SecretKeyDialogFragment extends DialogFragment {
    public String keyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.secret_key_dialog_fragment, container, false);
        // getArguments() is null when the fragment was made without a bundle; that case and a
        // missing key both fall through to the fallback text below.
        keyText = getArguments() != null ? getArguments().getString("key_text") : null;
        if (keyText == null) keyText = getString(R.string.secret_key_unavailable);
        ((TextView) view.findViewById(R.id.secret_key_text)).setText(keyText);
        view.findViewById(R.id.secret_key_copy).setOnClickListener(new OwnerClickListener(this, 1));
        view.findViewById(R.id.secret_key_dialog_close).setOnClickListener(new OwnerClickListener(this, 0));
        return view;
    }
}
