/*
 * Builds a share intent on a background thread, then on the main thread opens it through a chooser
 * from the stored context. Local file uris are turned into provider uris. If any one of them
 * cannot be made, the whole share is cancelled.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.files.FileUriProvider;

/**
 * Shares message files through the system chooser: one file as ACTION_SEND, several as
 * ACTION_SEND_MULTIPLE; the type is the common MIME type, else the common top-level type, else
 * any.
 */
public final class ShareFilesTask extends AsyncTask<SharedFile, Void, Intent> {
    public final Context context;

    public ShareFilesTask(Context context) {
        this.context = context;
    }

    @Override
    protected Intent doInBackground(SharedFile... files) {
        // No files, or a failed uri below, returns null, and onPostExecute then shows nothing.
        if (files.length == 0) {
            return null;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        for (SharedFile file : files) {
            // Another app reads a message file through the app's FileProvider, under the file's name.
            try {
                uris.add("file".equals(file.uri.getScheme())
                        ? FileUriProvider.createSharedUri(context, new File(file.uri.getPath()), file.date, file.fileName) : file.uri);
            } catch (IOException e) {
                return null;
            }
            String mime = file.mimeType == null ? "application/octet-stream" : file.mimeType;
            if (type == null || type.equals(mime)) {
                type = mime;
            } else if (type.split("/")[0].equals(mime.split("/")[0])) {
                type = mime.split("/")[0] + "/*";
            } else {
                type = "*/*";
            }
        }
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(type);
        // Lets the receiving app read the content uris it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    @Override
    protected void onPostExecute(Intent intent) {
        if (intent == null) {
            return;
        }
        Intent chooser = Intent.createChooser(intent, null);
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
