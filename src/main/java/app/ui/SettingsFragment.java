package app.ui;

/** Settings screen whose dialogs (CopyDialogListener) open or copy a text; it is their Context. */
public class SettingsFragment extends BaseActivity {
}
