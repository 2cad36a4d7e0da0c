package settings;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

/** Lists the values of one app preference; a tap (kind 22) sets selectedValue and applies it. */
public class ValuePickerFragment extends Fragment {
    public String selectedValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        selectedValue = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString(args.getString("pref_key"), null);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        for (String value : args.getStringArray("values")) {
            RadioButton row = new RadioButton(requireContext());
            row.setText(value);
            row.setChecked(value.equals(selectedValue));
            row.setOnClickListener(new ui.click.ClickDispatcher(22, this, value));
            root.addView(row);
        }
        return root;
    }

    /** Stores selectedValue under the preference key and closes the screen. */
    public void applySelection() {
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                .putString(requireArguments().getString("pref_key"), selectedValue).apply();
        requireActivity().onBackPressed();
    }
}
