package settings;

import androidx.fragment.app.Fragment;

/** Base of the advanced settings page, whose log item opens the log view. */
public abstract class FragmentHost extends Fragment {
}
