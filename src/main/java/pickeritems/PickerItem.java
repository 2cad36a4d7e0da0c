package pickeritems;

/** One choice of a picker: the value it stands for and its label. */
public class PickerItem {
    public final String value;
    public final String label;

    public PickerItem(String value, String label) {
        this.value = value;
        this.label = label;
    }
}
