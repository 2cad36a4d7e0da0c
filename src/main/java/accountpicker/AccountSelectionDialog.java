/*
 * Builds the account picker as a dialog holding a vertical list of plain text rows. There is one
 * row for each account in the Application's accounts, then a final "+" row. Every row gets a
 * ClickDispatcher that carries a view holder with that row's Item and the one FragmentCallback all
 * rows share. The selected account is marked with a check mark, and an account without a
 * configured address is shown by its id.
 */
package accountpicker;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;

import org.thoughtcrime.securesms.ApplicationContext;

import callbacks.FragmentCallback;

/** Lists the accounts and an "add account" row; a tap switches account (ClickDispatcher kind 12). */
public class AccountSelectionDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run before the static dcAccounts field is read, because that field is where the
        // listed accounts come from.
        ApplicationContext.ensureInitialized();
        DcAccounts accounts = ApplicationContext.dcAccounts;
        int selected = accounts.getSelectedAccount().getAccountId();
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        FragmentCallback callback = new FragmentCallback(this);
        for (int id : accounts.getAll()) {
            DcContext account = accounts.getAccount(id);
            String addr = account.getConfig("configured_addr");
            // Example: if the selected account 3 has no configured address, its row reads "✓ #3".
            // Another account that has an address shows just that address.
            addRow(list, new AccountViewHolder.Item(id, (id == selected ? "✓ " : "") + (addr.isEmpty() ? "#" + id : addr)), callback);
        }
        // The row goes last, after every account row. Its id -6 can never be mistaken for a real
        // account.
        addRow(list, new AccountViewHolder.Item(-6, "+"), callback);
        return new AlertDialog.Builder(requireContext()).setView(list).create();
    }

    private void addRow(LinearLayout list, AccountViewHolder.Item item, FragmentCallback callback) {
        TextView row = new TextView(requireContext());
        row.setText(item.label);
        // These paddings are raw pixels, not dp.
        row.setPadding(48, 32, 48, 32);
        row.setOnClickListener(new ui.click.ClickDispatcher(12, new AccountViewHolder(row, item), callback));
        list.addView(row);
    }
}
