// Stand-in for the bundled media library: one value with its Bundle form.
package model;

import android.os.Bundle;

public final class Item {
    public final String value;

    public Item(String value) {
        this.value = value;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        return bundle;
    }
}
