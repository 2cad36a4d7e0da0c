// Stand-in for the bundled media library: restores lists of objects from Bundles.
package checks;

import android.os.Bundle;
import bundle.BundleCreator;
import collect.ItemList;
import java.util.ArrayList;
import java.util.List;

public final class BoolChecks {
    private BoolChecks() {
    }

    /** Each bundle restored with creator, in order. */
    public static ItemList fromBundleList(BundleCreator creator, List<Bundle> bundles) {
        List<Object> items = new ArrayList<>(bundles.size());
        for (Bundle bundle : bundles) {
            items.add(creator.createFromBundle(bundle));
        }
        return ItemList.copyOf(items);
    }
}
