// Stand-in for the bundled media library: restores an object from a Bundle.
package bundle;

import android.os.Bundle;

public interface BundleCreator {
    BundleConvertible createFromBundle(Bundle bundle);
}
