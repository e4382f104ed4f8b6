package com.lzy.okgo.model;

/**
 * Stand-in for okgo's Progress (okgo is not served): the saved record of one download.
 */
public class Progress {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public int status;
}
