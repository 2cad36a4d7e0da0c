package holders;

import android.app.Application;

/** Holds the Application for work that outlives any screen. */
public final class AppHolder {
    public final Application application;

    public AppHolder(Application application) {
        this.application = application;
    }
}
