// Stand-in for the image loader's request manager (obfuscated): u(uri) starts a request.
package m9;

import android.app.Activity;
import android.net.Uri;

public final class m_2 {
    public final Activity activity;

    public m_2(Activity activity) {
        this.activity = activity;
    }

    public ImageRequest u(Uri uri) {
        return new ImageRequest(activity, uri);
    }
}
