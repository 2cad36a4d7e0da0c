/*
 * Supplies the sticker picker's pages. Five StickerGroup fragments, one per asset folder, are
 * created once, and each is given the hosting StickerSelectActivity as its host.
 */
package app.imageeditor;

import app.fragments.BaseFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import org.thoughtcrime.securesms.scribbles.StickerSelectActivity;

public final class StickerPagerAdapter extends FragmentPagerAdapter
{
    public final BaseFragment[] stickerGroups;
    
    public StickerPagerAdapter(final FragmentManager fragmentRegistry, final StickerSelectActivity stickerSelectActivity) {
        // Behavior 0 is FragmentPagerAdapter's BEHAVIOR_SET_USER_VISIBLE_HINT mode.
        super(fragmentRegistry, 0);
        this.stickerGroups = new BaseFragment[] { StickerGroup.newInstance("stickers/emoticons"), StickerGroup.newInstance("stickers/clothes"), StickerGroup.newInstance("stickers/animals"), StickerGroup.newInstance("stickers/food"), StickerGroup.newInstance("stickers/weather") };
        // The loop bound 5 is written out rather than read from the array length, so adding a
        // folder means changing both.
        for (int i = 0; i < 5; ++i) {
            ((StickerGroup) this.stickerGroups[i]).host = stickerSelectActivity;
        }
    }
    
    @Override
    public final int getCount() {
        return this.stickerGroups.length;
    }
    
    @Override
    public final BaseFragment getItem(final int position) {
        // Returns the same instances every time. Positions outside 0 to 4 throw
        // ArrayIndexOutOfBoundsException.
        return this.stickerGroups[position];
    }
}
