package com.quatenix.office.persist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.quatenix.office.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The recent documents, kept in the app's own SQLite database, one row a uri. The additional info
 * is stored as JSON: each key holds its type (s, i, l, b, d) and its value as text, so strings and
 * numbers read back as they were put in.
 */
public class HistoryManager {
    private static final String DB_NAME = "history.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE = "history";
    private static final String COL_URI = "uri";
    private static final String COL_LOCAL_URI = "local_uri";
    private static final String COL_DATE_TIME = "date_time";
    private static final String COL_ADDITIONAL_INFO = "additional_info";
    private static final String[] COLUMNS = {COL_URI, COL_LOCAL_URI, COL_DATE_TIME, COL_ADDITIONAL_INFO};

    private final Context context;

    public HistoryManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The entry of the uri, or null when there is none.
     */
    public History getHistory(String uri) {
        DbHelper helper = new DbHelper(context);
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.query(TABLE, COLUMNS, COL_URI + " = ?", new String[] {uri}, null, null, null);
            try {
                return cursor.moveToFirst() ? read(cursor) : null;
            } finally {
                cursor.close();
            }
        } finally {
            helper.close();
        }
    }

    /**
     * Every entry, the most recently used first.
     */
    public List<History> getHistoryList() {
        List<History> list = new ArrayList<History>();
        DbHelper helper = new DbHelper(context);
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.query(TABLE, COLUMNS, null, null, null, null, COL_DATE_TIME + " DESC");
            try {
                while (cursor.moveToNext()) {
                    list.add(read(cursor));
                }
            } finally {
                cursor.close();
            }
        } finally {
            helper.close();
        }
        return list;
    }

    /**
     * Inserts the entry, or replaces the one with the same uri.
     */
    public void updateHistory(History history) {
        ContentValues values = new ContentValues();
        values.put(COL_URI, history.getUri());
        values.put(COL_LOCAL_URI, history.getLocalUri());
        values.put(COL_DATE_TIME, history.getDateTime());
        values.put(COL_ADDITIONAL_INFO, writeBundle(history.getAdditionalinfo()));

        DbHelper helper = new DbHelper(context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            helper.close();
        }
    }

    /**
     * Removes the entry of the uri, if there is one.
     */
    public void deleteHistory(String uri) {
        DbHelper helper = new DbHelper(context);
        try {
            helper.getWritableDatabase().delete(TABLE, COL_URI + " = ?", new String[] {uri});
        } finally {
            helper.close();
        }
    }

    private static History read(Cursor cursor) {
        History history = new History();
        history.setUri(cursor.getString(0));
        history.setLocalUri(cursor.getString(1));
        history.setDateTime(cursor.getLong(2));
        history.setAdditionalinfo(readBundle(cursor.getString(3)));
        return history;
    }

    /**
     * Values of other types than these five are kept as their text; null values are left out.
     */
    private static String writeBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value == null) {
                    continue;
                }
                String type;
                if (value instanceof Integer) {
                    type = "i";
                } else if (value instanceof Long) {
                    type = "l";
                } else if (value instanceof Boolean) {
                    type = "b";
                } else if (value instanceof Double) {
                    type = "d";
                } else {
                    type = "s";
                }
                JSONArray typed = new JSONArray();
                typed.put(type);
                typed.put(String.valueOf(value));
                json.put(key, typed);
            }
        } catch (JSONException e) {
            Logger.e(e);
        }
        return json.toString();
    }

    private static Bundle readBundle(String text) {
        if (text == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(text);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray typed = json.getJSONArray(key);
                String type = typed.getString(0);
                String value = typed.getString(1);
                if (type.equals("i")) {
                    bundle.putInt(key, Integer.parseInt(value));
                } else if (type.equals("l")) {
                    bundle.putLong(key, Long.parseLong(value));
                } else if (type.equals("b")) {
                    bundle.putBoolean(key, Boolean.parseBoolean(value));
                } else if (type.equals("d")) {
                    bundle.putDouble(key, Double.parseDouble(value));
                } else {
                    bundle.putString(key, value);
                }
            }
        } catch (JSONException e) {
            Logger.e(e);
        }
        return bundle;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + COL_URI + " TEXT PRIMARY KEY, "
                    + COL_LOCAL_URI + " TEXT, "
                    + COL_DATE_TIME + " INTEGER, "
                    + COL_ADDITIONAL_INFO + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only one; there is nothing to carry over yet.
        }
    }
}
