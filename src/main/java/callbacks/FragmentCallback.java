package callbacks;

import androidx.fragment.app.Fragment;

/** Hands row taps back to the fragment that shows the rows. */
public class FragmentCallback {
    public final Fragment fragment;

    public FragmentCallback(Fragment fragment) {
        this.fragment = fragment;
    }
}
