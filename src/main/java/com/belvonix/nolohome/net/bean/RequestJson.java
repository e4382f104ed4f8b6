package com.belvonix.nolohome.net.bean;

/**
 * A request to the app's servers: the URL and the JSON params it posts.
 */
public class RequestJson {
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
