package com.quatenix.office.history;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatenix.office.BuildConfig;
import com.quatenix.office.R;
import com.quatenix.office.persist.History;
import com.quatenix.office.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of the recent documents: type icon, file name and time of last use. With
 * displayNewDocument a last "new document" row follows, whose item is null; it is left out while
 * there are no documents, so that the list's empty view shows.
 */
public class HistoryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final boolean displayNewDocument;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(BuildConfig.DATETIME_FORMAT);
    private List<History> data = new ArrayList<History>();

    /**
     * The callback is the one the list is loaded with; rows here are read only and never ask for
     * a reload, so it is not kept.
     */
    public HistoryAdapter(Context context, AsyncHistoryLoadTask.LoadCallback callback, boolean displayNewDocument) {
        this.inflater = LayoutInflater.from(context);
        this.displayNewDocument = displayNewDocument;
    }

    public void setData(List<History> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (data.isEmpty()) {
            return 0;
        }
        return displayNewDocument ? data.size() + 1 : data.size();
    }

    /**
     * The entry at the position, or null for the "new document" row.
     */
    @Override
    public Object getItem(int position) {
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.history_item, parent, false);
        }
        ImageView icon = view.findViewById(R.id.history_item_icon);
        TextView name = view.findViewById(R.id.history_item_name);
        TextView time = view.findViewById(R.id.history_item_time);

        History history = (History) getItem(position);
        if (history == null) {
            icon.setImageResource(android.R.drawable.ic_input_add);
            name.setText(R.string.app_history_new_document);
            time.setVisibility(View.GONE);
        } else {
            String fileName = getFileName(history);
            icon.setImageResource(Util.getIconFromFilePath(fileName));
            name.setText(fileName);
            time.setText(dateFormat.format(new Date(history.getDateTime())));
            time.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * The last path segment of the uri; an nform entry (Works) has none and is named by its
     * local uri.
     */
    private static String getFileName(History history) {
        String name = Uri.parse(history.getUri()).getLastPathSegment();
        if (name == null && history.getLocalUri() != null) {
            name = Uri.parse(history.getLocalUri()).getLastPathSegment();
        }
        return name;
    }
}
