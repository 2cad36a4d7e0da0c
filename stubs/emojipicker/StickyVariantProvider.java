// Stand-in for the emoji picker's sticky variant store (internal in the served picker): b the preferences,
// c the base-emoji-to-chosen-variant map, read lazily from "pref_key_sticky_variant" ("a=b|c=d").
package emojipicker;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class StickyVariantProvider {
    public final SharedPreferences b;
    public final Lazy<Map<String, String>> c;

    public StickyVariantProvider(SharedPreferences prefs) {
        b = prefs;
        c = LazyKt.lazy(() -> {
            Map<String, String> map = new HashMap<>();
            String saved = b.getString("pref_key_sticky_variant", "");
            for (String entry : saved.split("\\|")) {
                int eq = entry.indexOf('=');
                if (eq > 0) map.put(entry.substring(0, eq), entry.substring(eq + 1));
            }
            return map;
        });
    }
}
