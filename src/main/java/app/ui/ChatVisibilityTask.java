/*
 * Changes the visibility value of a set of chats on a background thread, then reports the result
 * in a snackbar and leaves the fragment's selection mode. onPreExecute opens a modal "one moment"
 * dialog. doInBackground calls setChatVisibility for every id in chatIds. onPostExecute closes the
 * dialog, finds a host view for the snackbar by walking up from anchorView, and shows message with
 * an optional action. The task is also the action's click target: onClick starts a
 * SnackbarActionTask with this task on the thread pool.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.b44t.messenger.DcContext;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.HashSet;
import java.util.Iterator;

import org.thoughtcrime.securesms.R;

import views.ModalProgressDialog;
import tasks.SnackbarActionTask;

public final class ChatVisibilityTask extends AsyncTask implements View.OnClickListener {
    public final ConversationSelectionBase fragment;
    public final View anchorView;
    /**
     * Holds the first argument passed to execute, or null when none or an empty array is given.
     */
    public Object result;
    /**
     * true is written to every chat as visibility value 1, false as 0.
     */
    public final boolean chatVisible;
    public final String actionText;
    public final HashSet<Long> chatIds;
    public final DcContext dcContext;
    public final String message;
    /**
     * Opened in onPreExecute and dismissed and cleared in onPostExecute, both of which run on the
     * main thread.
     */
    public ModalProgressDialog progressDialog;
    /**
     * The only constructor sets this to true, so the dialog is shown and dismissed on every run.
     */
    public final boolean showProgress;

    public ChatVisibilityTask(ConversationSelectionBase conversationSelectionBase, View anchorView, String message, String actionText, HashSet<Long> chatIds, DcContext dcContext, boolean chatVisible) {
        super();
        this.fragment = conversationSelectionBase;
        this.chatIds = chatIds;
        this.dcContext = dcContext;
        this.chatVisible = chatVisible;
        this.anchorView = anchorView;
        this.message = message;
        this.actionText = actionText;
        this.showProgress = true;
    }

    @Override
    public final Object doInBackground(Object[] voidArr) {
        Object obj;
        if (voidArr == null || voidArr.length <= 0) {
            obj = null;
        } else {
            obj = voidArr[0];
        }
        this.result = obj;
        Iterator<Long> it = this.chatIds.iterator();
        while (it.hasNext()) {
            // Each Long id is narrowed with intValue() before the call; chats are updated one at a
            // time, and an empty set changes nothing.
            this.dcContext.setChatVisibility(it.next().intValue(), this.chatVisible ? 1 : 0);
        }
        return null;
    }

    @Override
    public final void onClick(View view) {
        // Uses AsyncTask's shared thread pool rather than the default serial executor, so this
        // work does not wait behind other serial tasks.
        new SnackbarActionTask(this, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public final void onPostExecute(Object unused) {
        if (this.showProgress) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                this.progressDialog = null;
            }
        }
        View view = this.anchorView;
        // Walk up to the nearest CoordinatorLayout or the content frame to host the snackbar.
        ViewGroup suitableParent = null;
        // A CoordinatorLayout ends the search at once, and so does the content frame. Any other
        // FrameLayout is remembered and the walk goes on, so the highest one met wins. For
        // example, an anchor inside FrameLayout A inside FrameLayout B, with no content frame
        // above, gives B.
        do {
            if (view instanceof CoordinatorLayout) {
                suitableParent = (ViewGroup) view;
                break;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    suitableParent = (ViewGroup) view;
                    break;
                }
                suitableParent = (ViewGroup) view;
            }
            // A view whose parent is not a View, such as the root, ends the loop.
            if (view != null) {
                ViewParent parent = view.getParent();
                if (parent instanceof View) {
                    view = (View) parent;
                } else {
                    view = null;
                }
            }
        } while (view != null);
        if (suitableParent != null) {
            Context context = suitableParent.getContext();
            // LENGTH_LONG here is replaced by the setDuration call below.
            Snackbar snackbar = Snackbar.make(suitableParent, message, Snackbar.LENGTH_LONG);
            // The action button is reached through the snackbar's first child, a
            // SnackbarContentLayout, so its text, visibility and listener can be set directly.
            Button actionView = ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView();
            // A null or empty action text hides the action and drops its listener. hasAction
            // records whether an action exists and affects the duration chosen below.
            boolean hasAction;
            if (TextUtils.isEmpty(actionText)) {
                actionView.setVisibility(View.GONE);
                actionView.setOnClickListener(null);
                hasAction = false;
            } else {
                hasAction = true;
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(actionText);
                actionView.setOnClickListener(new ui.click.ClickDispatcher(16, snackbar, this));
            }
            actionView.setTextColor(this.anchorView.getResources().getColor(R.color.snackbar_action_text));
            int duration;
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // On API 29 and above, the duration comes from the recommended timeout for flags 3,
            // plus 4 when there is an action. Below API 29 it is 0, unless an action exists and
            // touch exploration is on, which gives -2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // In AccessibilityManager, 1|2 are the text and icon content flags and 4 is
                // controls. The call returns the user's preferred timeout if it exceeds the
                // original 0, otherwise 0, which Snackbar treats as LENGTH_LONG.
                duration = accessibilityManager.getRecommendedTimeoutMillis(0, (hasAction ? 4 : 0) | 3);
            } else if (!hasAction || !accessibilityManager.isTouchExplorationEnabled()) {
                duration = 0;
            } else {
                // -2 is Snackbar.LENGTH_INDEFINITE, so with touch exploration on, a snackbar with
                // an action stays until it is dismissed or acted on.
                duration = -2;
            }
            // Queue the snackbar with the manager, or update it if it is already current or next.
            snackbar.setDuration(duration);
            snackbar.show();
            // Selection mode is left only once a host was found; with no host, the exception below
            // is thrown and selection stays on.
            this.fragment.exitSelectionMode();
            return;
        }
        throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
    }

    @Override
    public final void onPreExecute() {
        if (this.showProgress) {
            View view = this.anchorView;
            // Empty title with the one_moment text; the reference is kept so onPostExecute can
            // dismiss it.
            this.progressDialog = ModalProgressDialog.show(view.getContext(), "", view.getContext().getString(R.string.one_moment));
        } else {
            this.progressDialog = null;
        }
    }
}
