/*
 * Bean describing an app to offer: its name, icon, intro text, separate Android and iOS download
 * URLs and an index that is held as a string. All fields start null and are set one by one through
 * setters; nothing is checked or derived.
 */
package com.jallevel.speed.data.user.model;

public class SelectAppInfo {

    private String appName;
    private String appIcon;
    private String appIntro;
    private String androidUrl;
    private String iosUrl;
    private String index;

    public String getAndroidUrl() {
        return androidUrl;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppIntro() {
        return appIntro;
    }

    public String getAppName() {
        return appName;
    }

    public String getIndex() {
        return index;
    }

    public String getIosUrl() {
        return iosUrl;
    }

    public void setAndroidUrl(String androidUrl) {
        this.androidUrl = androidUrl;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppIntro(String appIntro) {
        this.appIntro = appIntro;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setIosUrl(String iosUrl) {
        this.iosUrl = iosUrl;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("SelectAppInfo [");
        sb.append("appName=").append(appName);
        sb.append(", appIntro=").append(appIntro);
        sb.append(", appIcon=").append(appIcon);
        sb.append(", androidUrl=").append(androidUrl);
        sb.append(", iosUrl=").append(iosUrl);
        sb.append(", index=").append(index);
        // Beyond the fields, this appends the runtime class, hashCode (which this class does not
        // override) and Object's own toString. Calling super.toString rather than toString keeps
        // this method from calling itself without end.
        sb.append(", getClass()=").append(getClass());
        sb.append(", hashCode()=").append(hashCode());
        sb.append(", toString()=").append(super.toString());
        sb.append("]");
        return sb.toString();
    }

}//end SelectAppInfo
