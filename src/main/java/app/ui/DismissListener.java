/*
 * Clears the host's popup state when a popup closes: for kind 0 the target must be a
 * ConversationListActivity, whose add button is deselected and menu popup reference dropped, and
 * for every other kind the target must be a PopupHost, whose popupWindow is set to null.
 */
package app.ui;

import android.widget.PopupWindow;

import org.thoughtcrime.securesms.ConversationListActivity;

import popups.PopupHost;

/**
 * 弹窗关闭时清理宿主中保存的弹窗状态。
 */
public final class DismissListener implements PopupWindow.OnDismissListener {

    public final Object target;
    public final int kind;

    public DismissListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onDismiss() {
        switch (kind) {
            case 0:
                // A target of the wrong type for its kind makes this cast throw
                // ClassCastException.
                ConversationListActivity activity = (ConversationListActivity) target;
                // 清除对已关闭弹窗的引用
                activity.addButton.setSelected(false);
                activity.addMenuPopup = null;
                return;
            default:
                PopupHost h = (PopupHost) target;
                h.popupWindow = null;
        }
    }
}
