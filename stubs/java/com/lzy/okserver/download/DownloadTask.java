package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for okserver's DownloadTask (okserver is not served): a download and its listeners.
 */
public class DownloadTask {
    public Progress progress;
    public Map<Object, Object> listeners = new LinkedHashMap<>();

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }
}
