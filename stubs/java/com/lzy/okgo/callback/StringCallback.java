package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;

/**
 * Stand-in for okgo's StringCallback (okgo is not served): hears a request's text answer.
 */
public abstract class StringCallback {
    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
        Log.e("StringCallback", "onError: " + response.body(), response.getException());
    }
}
