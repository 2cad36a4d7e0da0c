// Stand-in for the emoji picker's emoji cell holder (internal in the served picker): u the sticky variants,
// w reports a picked emoji, v reports a pick from the variant popup, z the bound item, A the open variant popup.
package emojipicker;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmojiViewHolder extends RecyclerView.ViewHolder {
    /** Told of a pick. */
    public interface PickListener<T> {
        void d(EmojiViewHolder holder, T value);
    }

    public final StickyVariantProvider u;
    public final PickListener<String> w;
    public final PickListener<EmojiViewItem> v;
    public EmojiViewItem z;
    public EmojiPickerPopupViewController A;

    public EmojiViewHolder(EmojiView itemView, StickyVariantProvider u, PickListener<String> w, PickListener<EmojiViewItem> v) {
        super(itemView);
        this.u = u;
        this.w = w;
        this.v = v;
    }

    /** Shows the item, or its sticky variant. */
    public void bind(EmojiViewItem item) {
        z = item;
        String sticky = u.c.getValue().get(item.a);
        ((EmojiView) itemView).s = sticky != null ? sticky : item.a;
        itemView.invalidate();
    }

    /** Opens the variant popup; a tap on a variant goes to ClickDispatcher kind 19. */
    public void showVariants(EmojiView[] variantViews, View content) {
        A = new EmojiPickerPopupViewController(content);
        for (EmojiView variant : variantViews) variant.setOnClickListener(new ui.click.ClickDispatcher(19, this, itemView));
        A.show(itemView);
    }
}
