package accountpicker;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** One row of the account picker; item.accountId -6 stands for "add account". */
public class AccountViewHolder extends RecyclerView.ViewHolder {
    public final Item item;

    public AccountViewHolder(View itemView, Item item) {
        super(itemView);
        this.item = item;
    }

    /** An account as the picker shows it. */
    public static final class Item {
        public final int accountId;
        public final String label;

        public Item(int accountId, String label) {
            this.accountId = accountId;
            this.label = label;
        }
    }
}
