package com.lzy.okgo.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for okgo's DownloadManager (okgo is not served): keeps the download records in the
 * app's preferences, one per tag.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private static final String KEY = "progress_list";

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return OkGo.getInstance().getContext().getSharedPreferences("okgo_download", Context.MODE_PRIVATE);
    }

    public synchronized List<Progress> getAll() {
        String json = preferences().getString(KEY, null);
        List<Progress> all = json == null ? null : new Gson().fromJson(json, new TypeToken<List<Progress>>() {
        }.getType());
        return all == null ? new ArrayList<>() : all;
    }

    /**
     * Saves the record, in place of the one with the same tag.
     */
    public synchronized void replace(Progress progress) {
        List<Progress> all = getAll();
        all.removeIf(saved -> saved.tag.equals(progress.tag));
        all.add(progress);
        preferences().edit().putString(KEY, new Gson().toJson(all)).commit();
    }
}
