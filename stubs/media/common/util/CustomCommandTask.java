// Stand-in for the bundled media library: sends a custom command from a session service to a controller.
package media.common.util;

import android.os.Bundle;

public final class CustomCommandTask implements Runnable {
    public final z1.f0_2 service;
    public final z1.w_2 controller;
    public final String action;
    public final Bundle extras;

    public CustomCommandTask(z1.f0_2 service, z1.w_2 controller, String action, Bundle extras) {
        this.service = service;
        this.controller = controller;
        this.action = action;
        this.extras = extras;
    }

    @Override
    public void run() {
        controller.M0(new z1.f1_2(action, extras), extras);
    }
}
