// Stand-in for the bundled media library: the binder interface of a session.
package app.session;

import android.os.IInterface;

public interface SessionBinder extends IInterface {
}
