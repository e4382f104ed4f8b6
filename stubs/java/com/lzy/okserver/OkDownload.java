package com.lzy.okserver;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for okserver's OkDownload (okserver is not served): the download tasks by tag.
 */
public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();
    private final Map<String, DownloadTask> taskMap = new LinkedHashMap<>();

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /**
     * Makes a task for each saved record, reusing the task already made for a tag.
     */
    public static List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> tasks = new ArrayList<>();
        synchronized (INSTANCE.taskMap) {
            for (Progress progress : progressList) {
                DownloadTask task = INSTANCE.taskMap.get(progress.tag);
                if (task == null) {
                    task = new DownloadTask(progress);
                    INSTANCE.taskMap.put(progress.tag, task);
                }
                tasks.add(task);
            }
        }
        return tasks;
    }
}
