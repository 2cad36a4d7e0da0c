/*
 * Runs one small view adjustment chosen by the action code: tinting the parent's background,
 * pushing the view below the status bar, detaching it from its parent, or, for any other code,
 * showing the soft keyboard. Parent and context are read when run executes, not at construction.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import compat.ServiceNames;
import compat.SystemServices;
import app.backup.MailUtils;

/**
 * Runnable doing one of several small UI tasks on a view, selected by {@code action}.
 */
public final class ViewTask implements Runnable {

    public final int action;
    public final View view;

    public ViewTask(View view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // The parent can be a ViewParent that is not a View, so the cast is guarded and
                // nothing is tinted then.
                if (this.view.getParent() instanceof View) {
                    ((View) this.view.getParent()).setBackgroundColor(Color.parseColor("#F2F2F7"));
                }
                return;
            case 1:
                MailUtils.setTopMargin(view, MailUtils.getStatusBarHeight(view));
                return;
            case 2:
                // A view with no ViewGroup parent, for example one already removed, is left as is.
                if (this.view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) this.view.getParent()).removeView(this.view);
                    return;
                }
                return;
            default:
                // show the soft keyboard for the view
                Context context = this.view.getContext();
                int sdkInt = Build.VERSION.SDK_INT;
                Object service;
                // From M on the manager is fetched directly; older releases look up the service
                // name in a class-to-name table and ask the context for it.
                if (sdkInt >= Build.VERSION_CODES.M) {
                    service = SystemServices.getInputMethodManager(context);
                } else {
                    String serviceName;
                    if (sdkInt >= Build.VERSION_CODES.M) {
                        serviceName = SystemServices.getInputMethodServiceName(context);
                    } else {
                        serviceName = (String) ServiceNames.SERVICES.get(InputMethodManager.class);
                    }
                    service = serviceName != null ? context.getSystemService(serviceName) : null;
                }
                ((InputMethodManager) service).showSoftInput(this.view, 1);
                return;
        }
    }
}
