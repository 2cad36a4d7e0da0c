package settings;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

/** Lists the values (labels) of one app preference (pref_key, default_value); a tap (kind 22) sets selectedValue and applies it. */
public class ValuePickerFragment extends Fragment {
    public String selectedValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        selectedValue = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString(args.getString("pref_key"), args.getString("default_value"));
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        String[] values = args.getStringArray("values");
        String[] labels = args.getStringArray("labels");
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            RadioButton row = new RadioButton(requireContext());
            row.setText(labels != null ? labels[i] : value);
            row.setChecked(value.equals(selectedValue));
            row.setOnClickListener(new ui.click.ClickDispatcher(22, this, value));
            root.addView(row);
        }
        return root;
    }

    /** Stores selectedValue under the preference key, closes the page and remakes the screen so the value (a theme) takes effect. */
    public void applySelection() {
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                .putString(requireArguments().getString("pref_key"), selectedValue).apply();
        androidx.fragment.app.FragmentActivity activity = requireActivity();
        activity.onBackPressed();
        activity.recreate();
    }
}
