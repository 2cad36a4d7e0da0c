/*
 * Builds a vertical radio list from the "values" and "labels" arguments for one core config key.
 * The row whose value parses to the current config integer starts checked, and each row's tap goes
 * to ClickDispatcher with this fragment and that row's raw string.
 */
package settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.b44t.messenger.DcContext;

import accounts.AccountHolder;

/** Lists the values of one core setting (type 2 download_limit, else media_quality); a tap stores it (kind 21). */
public class ConfigListFragment extends Fragment {
    public int configType;
    public DcContext dcContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        configType = args.getInt("config_type");
        dcContext = AccountHolder.getContext(requireContext());
        // config_type 2 reads download_limit; any other value, including a missing one (0), reads
        // media_quality.
        int current = dcContext.getConfigInt(configType == 2 ? "download_limit" : "media_quality");
        String[] values = args.getStringArray("values");
        String[] labels = args.getStringArray("labels");
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < values.length; i++) {
            RadioButton row = new RadioButton(requireContext());
            // When labels is given, it must have at least as many entries as values.
            row.setText(labels != null ? labels[i] : values[i]);
            // Values are compared as integers through util.Util.parseInt, not as strings.
            row.setChecked(util.Util.parseInt(values[i]) == current);
            row.setOnClickListener(new ui.click.ClickDispatcher(21, this, values[i]));
            root.addView(row);
        }
        return root;
    }
}
