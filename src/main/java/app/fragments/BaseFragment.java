package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's fragments: views come from the two-argument onCreateView, hasOptionsMenu
 * switches the options menu on when the view is made, and handleBack may consume a back press.
 */
public abstract class BaseFragment extends Fragment {
    /** The activity hosting this fragment while attached. */
    public static final class Host {
        public final FragmentActivity activity;

        public Host(FragmentActivity activity) {
            this.activity = activity;
        }
    }

    public Host host;
    public boolean hasOptionsMenu;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = new Host(requireActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateView(inflater, container);
        setHasOptionsMenu(hasOptionsMenu);
        return view;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** True when the fragment consumed the back press. */
    public boolean handleBack() {
        return false;
    }
}
