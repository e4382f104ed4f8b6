/*
 * Carries the parameters of an APK download request: the url field inherited from RequestJson plus
 * tag, user id, package name and device type, each with a plain getter and setter. Being
 * Serializable, instances can go through Java serialization.
 */
package com.belvonix.nolohome.net.bean;

import java.io.Serializable;

public class ApkDownloadJson extends RequestJson implements Serializable {

    /**
     * A fixed version id keeps earlier serialized forms readable after compatible edits to the
     * class.
     */
    private static final long serialVersionUID = 7254908796659523962L;

    private String tag;
    private String userid;
    private String pkgname;
    private String devicetype;


    public ApkDownloadJson(String url, String tag,
                           String userid, String pkgname, String devicetype) {
        super();

        this.url = url;
        this.tag = tag;

        this.userid = userid;
        this.pkgname = pkgname;
        this.devicetype = devicetype;
    }


    public String getDevicetype() {
        return devicetype;
    }

    public String getPkgname() {
        return pkgname;
    }

    public String getTag() {
        return tag;
    }

    public String getUserid() {
        return userid;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
