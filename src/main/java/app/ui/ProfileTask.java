package app.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.b44t.messenger.DcContext;

import org.thoughtcrime.securesms.CreateProfileActivity;

import accounts.AccountHolder;

/** Kind 1: stores the new display name, uploads it to the profile server, then shows it with the key text and QR. */
public final class ProfileTask extends AsyncTask<Void, Void, String> {
    public final int kind;
    public final CreateProfileActivity activity;
    public final String name;

    public ProfileTask(int kind, CreateProfileActivity activity, String name) {
        this.kind = kind;
        this.activity = activity;
        this.name = name;
    }

    @Override
    protected String doInBackground(Void... voids) {
        DcContext dcContext = AccountHolder.getContext(activity);
        dcContext.setConfig("displayname", name);
        return AaMailProfileSync.uploadNickname(activity, dcContext, name);
    }

    @Override
    protected void onPostExecute(String serverName) {
        // The server's reply wins when it differs; null means the upload failed and the local name stays.
        activity.nameView.setText(serverName == null || serverName.isEmpty() ? name : serverName);
        // The key text and QR carry the name, so they are made again with the saved one.
        activity.keyView.setText(activity.getKeyText());
        activity.refreshQr();
        Toast.makeText(activity, serverName == null ? "已保存，同步到服务器失败" : "已保存", Toast.LENGTH_SHORT).show();
    }
}
