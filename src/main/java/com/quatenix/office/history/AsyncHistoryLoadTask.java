package com.quatenix.office.history;

import android.content.Context;
import android.os.AsyncTask;

import com.quatenix.office.persist.History;
import com.quatenix.office.persist.HistoryManager;

import java.util.List;

/**
 * Loads the recent documents, newest first, off the main thread and hands them to the callback on
 * the main thread.
 */
public class AsyncHistoryLoadTask extends AsyncTask<Void, Void, List<History>> {

    public interface LoadCallback {
        void loadFinished(List<History> data);
    }

    private final HistoryManager historyManager;
    private final LoadCallback callback;

    public AsyncHistoryLoadTask(Context context, LoadCallback callback) {
        this.historyManager = new HistoryManager(context);
        this.callback = callback;
    }

    @Override
    protected List<History> doInBackground(Void... params) {
        return historyManager.getHistoryList();
    }

    @Override
    protected void onPostExecute(List<History> data) {
        callback.loadFinished(data);
    }
}
