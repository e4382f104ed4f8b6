package com.belvonix.nolohome.net.bean;

import java.io.Serializable;

/**
 * A request to the app's servers: the URL and the JSON params it posts.
 */
public class RequestJson implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String url;
    protected String params;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
