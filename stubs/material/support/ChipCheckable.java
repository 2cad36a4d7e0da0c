// Stand-in for com.google.android.material.internal.MaterialCheckable (material 1.8+, not in the
// served material 1.1.0): a checkable view that reports check changes to its group.
package material.support;

/** A checkable view with an id, whose group listens to its check changes. */
public interface ChipCheckable {
    /** Told when the view's checked state changes. */
    interface OnCheckedChangeListener {
        void onCheckedChanged(ChipCheckable checkable, boolean isChecked);
    }

    int getId();

    boolean isChecked();

    void setChecked(boolean checked);

    void setInternalOnCheckedChangeListener(OnCheckedChangeListener listener);
}
