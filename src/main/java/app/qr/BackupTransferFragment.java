/*
 * Runs the sending side of a backup transfer: on view creation it registers for import/export
 * progress events and starts two threads running BackupTask. One calls provideBackup, the other
 * fetches and renders the backup QR. Both report back through tasks posted to the main thread.
 * onEvent turns each progress value into status text, progress bar state and a notification
 * update, and hides the QR once sending starts or fails. onDestroy sets stopped, detaches the
 * listener, stops the ongoing process and joins both threads. The stopped flag is what lets late
 * tasks and events leave the UI alone once teardown has begun.
 */
package app.qr;

import app.backup.ActivityChecks;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import chat.delta.rpc.Rpc;

import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcEvent;

import app.fragments.BaseFragment;

import accounts.AccountHolder;

import accounts.DcEventListener;

import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.qr.BackupTransferActivity;

/**
 * Shows the backup QR while the backup is provided on a worker thread, and tracks transfer
 * progress through DC_EVENT_IMEX_PROGRESS events.
 */
public class BackupTransferFragment extends BaseFragment implements DcEventListener
{
    /**
     * Kind passed to BackupTask for the provideBackup path; the QR thread uses the literal 1,
     * which BackupTask treats as its default branch.
     */
    public static final int KIND_PROVIDE = 0;
    public DcContext dcContext;
    public View qrPlaceholder;
    public ImageView qrImage;
    /**
     * Written by the QR worker thread and read by the copy menu action; stays null until the RPC
     * returns.
     */
    public String backupQr;
    public Rpc rpc;
    public ProgressBar progressBar;
    public TextView statusText;
    /**
     * Set first in onDestroy; BackupErrorTask and onEvent check it before touching the UI.
     */
    public boolean stopped;
    public Thread provideThread;
    public Thread qrThread;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Keeps the screen on for the fragment's lifetime, since sending runs while this screen is
        // shown.
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup) {
        final View inflate = layoutInflater.inflate(R.layout.backup_transfer_fragment, viewGroup, false);
        this.statusText = inflate.findViewById(R.id.status);
        this.progressBar = inflate.findViewById(R.id.progress_bar);
        this.qrPlaceholder = inflate.findViewById(R.id.qr_placeholder);
        this.qrImage = inflate.findViewById(R.id.qr_image);
        // enable the options menu of this fragment
        if (!this.hasOptionsMenu) {
            // The flag is set directly and the host's menu is rebuilt only when the fragment is
            // added and visible, so onPrepareOptionsMenu runs for the copy item.
            this.hasOptionsMenu = true;
            if (this.isAdded() && !this.isHidden()) {
                this.host.activity.invalidateOptionsMenu();
            }
        }
        this.statusText.setText(R.string.please_wait);
        this.progressBar.setIndeterminate(true);
        this.dcContext = AccountHolder.getDcContext(this.getActivity());
        this.rpc = AccountHolder.getRpc(this.getActivity());
        // The listener is registered before the threads start, so progress events raised by
        // provideBackup are not missed.
        AccountHolder.getEmitter(this.getActivity()).addListener(DcContext.DC_EVENT_IMEX_PROGRESS, this);
        // Both threads use this fragment as shared state and post their results back to the main
        // thread rather than touching views.
        final Thread provideThread = new Thread(new BackupTask(this, KIND_PROVIDE));
        this.provideThread = provideThread;
        provideThread.start();
        final Thread qrThread = new Thread(new BackupTask(this, 1));
        this.qrThread = qrThread;
        qrThread.start();
        // Binds the backup code info view through the activity, after the layout has been
        // inflated.
        BackupTransferActivity.bindInfoText(this.getActivity(), inflate.findViewById(R.id.backup_code));
        return inflate;
    }

    @Override
    public void onDestroy() {
        this.stopped = true;
        // The listener is removed before the threads are joined, so no new progress events reach
        // this fragment during teardown.
        AccountHolder.getEmitter(this.getActivity()).removeListener(this);
        // Stopping the ongoing process comes before the joins; otherwise join could wait for as
        // long as provideBackup runs.
        this.dcContext.stopOngoingProcess();
        try {
            // Joins on the main thread, so teardown waits here until the QR worker ends. The
            // thread field is used without a null check, unlike provideThread below.
            this.qrThread.join();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        final Thread provideThread = this.provideThread;
        if (provideThread != null) {
            try {
                provideThread.join();
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.copy_backup_code) {
            // Before the QR text arrives the item does nothing, yet it still counts as handled.
            if (this.backupQr != null) {
                ActivityChecks.copyToClipboard(this.getActivity(), this.backupQr);
                Toast.makeText(this.getActivity(), getString(R.string.done), Toast.LENGTH_SHORT).show();
                ((BackupTransferActivity)this.getActivity()).codeCopied = true;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean handleBack() {
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // The copy item is shown only while the QR image is visible, which onEvent ends once
        // sending starts, fails or finishes.
        menu.findItem(R.id.copy_backup_code).setVisible(this.qrImage.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onEvent(final DcEvent dcEvent) {
        // Events with other ids are ignored, even though the listener was registered for this id
        // only.
        if (dcEvent.getId() != DcContext.DC_EVENT_IMEX_PROGRESS) {
            return;
        }
        if (this.stopped) {
            return;
        }
        // Values traced through the branches: 0 means failure; any other value below 1000, such as
        // 456, becomes percent 45 of a max of 100; exactly 1000 means done; above 1000 the QR
        // stays visible with an indeterminate bar.
        final int data1Int = dcEvent.getData1Int();
        Log.i("d", "DC_EVENT_IMEX_PROGRESS, " + data1Int);
        // Stays empty for the failure and above-1000 cases, so the status line is cleared there.
        String text = "";
        boolean hideQr;
        int max;
        int progress;
        if (data1Int == 0) {
            ((BackupTransferActivity)this.getActivity()).setTransferError("Sending Error");
            hideQr = true;
            // Both become 0, so the bar below switches to indeterminate.
            progress = (max = 0);
        }
        else if (data1Int < 1000) {
            // Integer division maps the 1 to 999 range onto 0 to 99, so 1000 is never shown as 100
            // here.
            final int percent = data1Int / 10;
            final String sendingText = this.getString(R.string.zxing_msg_default_synced);
            max = 100;
            progress = percent;
            hideQr = true;
            text = sendingText;
        }
        else if (data1Int != 1000) {
            hideQr = false;
            max = 0;
            progress = 0;
        }
        else {
            text = this.getString(R.string.done) + " \ud83d\ude00";
            ((BackupTransferActivity)this.getActivity()).transferState = BackupTransferActivity.STATE_DONE;
            this.progressBar.setVisibility(View.GONE);
            hideQr = true;
            max = 0;
            progress = 0;
        }
        this.statusText.setText(text);
        ((BackupTransferActivity)this.getActivity()).notificationController.setProgress(max, text, progress);
        // A max of 0 marks every case without a percentage.
        if (max == 0) {
            this.progressBar.setIndeterminate(true);
        }
        else {
            this.progressBar.setIndeterminate(false);
            this.progressBar.setMax(max);
            this.progressBar.setProgress(progress);
        }
        // Runs only on the first event that hides the QR; later events find the image already GONE
        // and skip the swap.
        if (hideQr && this.qrImage.getVisibility() != View.GONE) {
            this.qrImage.setVisibility(View.GONE);
            this.qrPlaceholder.setVisibility(View.GONE);
            this.statusText.setVisibility(View.VISIBLE);
            final ProgressBar progressBar = this.progressBar;
            int visibility;
            // When completion is the first hiding event, the bar is hidden here as well, matching
            // the GONE already set in the done branch.
            if (data1Int == 1000) {
                visibility = View.GONE;
            }
            else {
                visibility = View.VISIBLE;
            }
            progressBar.setVisibility(visibility);
        }
    }
}
