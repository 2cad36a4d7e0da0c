package tasks;

import android.os.AsyncTask;

import app.ui.ChatVisibilityTask;

/** The snackbar's action off the main thread, by kind: 0 undoes an archive or unarchive. */
public final class SnackbarActionTask extends AsyncTask<Void, Void, Void> {
    public final ChatVisibilityTask task;
    public final int kind;

    public SnackbarActionTask(ChatVisibilityTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (kind == 0) {
            for (Long chatId : task.chatIds) task.dcContext.setChatVisibility(chatId.intValue(), task.chatVisible ? 0 : 1);
        }
        return null;
    }
}
