package app.ui;

import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import org.thoughtcrime.securesms.AllMediaActivity;
import org.thoughtcrime.securesms.components.emoji.MediaKeyboard;

import d5.TabEvent;
import d5.TabListener;

public final class TabSelectionListener implements TabListener {
    // Which target is driven: 0 AllMediaActivity, 1 MediaKeyboard, otherwise a ViewPager.
    public final int type;
    /**
     * Cast to a concrete class according to type, so a target that does not match its type throws
     * ClassCastException.
     */
    public final KeyEvent.Callback target;

    public TabSelectionListener(KeyEvent.Callback callback, int type) {
        this.type = type;
        this.target = callback;
    }

    private final void onTabSelected(TabEvent tabEvent) {}

    private final void onTabUnselected(TabEvent tabEvent) {}

    private final void onSelectionCleared() {}

    private final void onSelectionRestored() {}

    @Override // d5.TabListener
    public final void onTabCreated(TabEvent tabEvent) {
        switch (this.type) {
            case 0:
                AllMediaActivity allMediaActivity = (AllMediaActivity) this.target;
                int position = tabEvent.position;
                allMediaActivity.selectTab(position);
                return;
            default:
                return;
        }
    }

    @Override // d5.TabListener
    public final void onTabChanged(TabEvent tabEvent) {
        int type = this.type;
        KeyEvent.Callback obj = this.target;
        switch (type) {
            case 0:
                AllMediaActivity allMediaActivity = (AllMediaActivity) obj;
                int position = tabEvent.position;
                allMediaActivity.selectTab(position);
                return;
            case 1:
                MediaKeyboard mediaKeyboard = (MediaKeyboard) obj;
                // Position 0 and every other position take different MediaKeyboard calls.
                if (tabEvent.position == 0) {
                    mediaKeyboard.onFirstTabSelected();
                    return;
                } else {
                    MediaKeyboard.onOtherTabSelected(mediaKeyboard);
                    return;
                }
            // Any type other than 0 or 1 must have been given a ViewPager; its page follows the
            // tab position.
            default:
                ((ViewPager) obj).setCurrentItem(tabEvent.position);
                return;
        }
    }

    @Override // d5.TabListener
    public final void onTabRefreshed() {
        // Type 0 re-applies the tab the layout currently marks as selected; other types ignore
        // refreshes.
        switch (this.type) {
            case 0:
                AllMediaActivity allMediaActivity = (AllMediaActivity) this.target;
                allMediaActivity.selectTab(allMediaActivity.tabLayout.getSelectedTabPosition());
                return;
            default:
                return;
        }
    }
}
