// Stand-in for the bundled media library: an object that can be stored in a Bundle.
package bundle;

import android.os.Bundle;

public interface BundleConvertible {
    Bundle toBundle();
}
