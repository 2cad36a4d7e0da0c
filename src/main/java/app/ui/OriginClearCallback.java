/*
 * Handles the origin map from a WebStorage query by deleting the stored data of each origin whose
 * name starts with prefix. A null map is ignored, and keys are turned into strings with
 * String.valueOf.
 */
package app.ui;

import android.webkit.ValueCallback;
import android.webkit.WebStorage;

import java.util.Iterator;
import java.util.Map;

public final class OriginClearCallback implements ValueCallback {
    public final String prefix;
    public final WebStorage storage;

    public OriginClearCallback(String prefix, WebStorage webStorage) {
        this.prefix = prefix;
        this.storage = webStorage;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        Map map = (Map) obj;
        if (map != null) {
            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                String origin = String.valueOf(it.next());
                if (origin.startsWith(this.prefix)) {
                    this.storage.deleteOrigin(origin);
                }
            }
        }
    }
}
