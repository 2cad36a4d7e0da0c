/*
 * Forwards TabLayout events to a target stored as a KeyEvent.Callback and cast according to type.
 * For AllMediaActivity, selectTab receives the selected position. MediaKeyboard is told whether
 * the first tab or another one was chosen, and any other type moves a ViewPager to the tab's
 * position. Only AllMediaActivity reacts to reselect and unselect events.
 */
package app.ui;

import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import org.thoughtcrime.securesms.AllMediaActivity;
import org.thoughtcrime.securesms.components.emoji.MediaKeyboard;

import com.google.android.material.tabs.TabLayout;

public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    // Which target is driven: 0 AllMediaActivity, 1 MediaKeyboard, otherwise a ViewPager.
    public final int type;
    /**
     * Its runtime class must match type, or the casts in the callbacks throw ClassCastException.
     */
    public final KeyEvent.Callback target;

    public TabSelectionListener(KeyEvent.Callback callback, int type) {
        this.type = type;
        this.target = callback;
    }

    private final void onTabSelected0(TabLayout.Tab tabEvent) {}

    private final void onTabUnselected0(TabLayout.Tab tabEvent) {}

    private final void onSelectionCleared() {}

    private final void onSelectionRestored() {}

    @Override
    public final void onTabReselected(TabLayout.Tab tabEvent) {
        // For AllMediaActivity a reselect reapplies the same position, so tapping tab 2 again
        // calls selectTab(2).
        switch (this.type) {
            case 0:
                AllMediaActivity allMediaActivity = (AllMediaActivity) this.target;
                int position = tabEvent.getPosition();
                allMediaActivity.selectTab(position);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tabEvent) {
        switch (type) {
            case 0:
                AllMediaActivity allMediaActivity = (AllMediaActivity) target;
                int position = tabEvent.getPosition();
                allMediaActivity.selectTab(position);
                return;
            case 1:
                // Position 0 calls an instance method, and every other position goes through a
                // static method that takes the keyboard as its argument.
                MediaKeyboard mediaKeyboard = (MediaKeyboard) target;
                if (tabEvent.getPosition() == 0) {
                    mediaKeyboard.onFirstTabSelected();
                    return;
                } else {
                    MediaKeyboard.onOtherTabSelected(mediaKeyboard);
                    return;
                }
            // Every type other than 0 and 1 treats the target as a ViewPager, so tab index n shows
            // page n.
            default:
                ((ViewPager) target).setCurrentItem(tabEvent.getPosition());
                return;
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tabEvent) {
        switch (this.type) {
            case 0:
                AllMediaActivity allMediaActivity = (AllMediaActivity) this.target;
                // The activity is synced to the tab TabLayout now reports as selected, not to the
                // tab being left. When no tab is selected, getSelectedTabPosition returns -1 and
                // that value is passed on.
                allMediaActivity.selectTab(allMediaActivity.tabLayout.getSelectedTabPosition());
                return;
            default:
                return;
        }
    }
}
