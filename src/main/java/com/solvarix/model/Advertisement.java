/*
 * Gson fills an ad record from JSON using the @SerializedName keys, and each getter and setter
 * passes its field through unchanged. Keys missing from the JSON leave int fields at 0 and String
 * fields null. So an absent pageType reads as AD_PAGE_TYPE_ADVERTISEMENT and an absent features
 * reads as AD_FEATURE_NONE. The class is Serializable, and toString prints all eight fields.
 */
package com.solvarix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Advertisement implements Serializable {


    /**
     * The two target strings are plain constants; the target field itself is a free String and is
     * not checked against them here.
     */
    public static final String AD_TARGET_BROWSER = "browser";
    public static final String AD_TARGET_INAPP = "inapp";

    public static final int AD_PAGE_TYPE_ADVERTISEMENT = 0;
    public static final int AD_PAGE_TYPE_BANNER = -1;

    //功能旗標
    public static final int AD_FEATURE_NONE = 0;
    /**
     * Each flag is a distinct power of two, so flags combine with bitwise OR into one int. For
     * example, HOME | VACCINE = 1 + 8 = 9, and (9 & AD_FEATURE_XRAY) == 0 shows XRAY is not set.
     */
    public static final int AD_FEATURE_HOME = 1;
    public static final int AD_FEATURE_XRAY = 2;
    public static final int AD_FEATURE_3D = 4;
    public static final int AD_FEATURE_VACCINE = 8;


    @SerializedName("pageType")
    private int pageType;

    @SerializedName("pause")
    private int pause;

    @SerializedName("landscape")
    private String landscape;

    @SerializedName("portrait")
    private String portrait;

    @SerializedName("link")
    private String link;

    @SerializedName("target")
    private String target;

    @SerializedName("features")//功能旗標
    private int features;

    @SerializedName("keep")
    private int keep;

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getPause() {
        return pause;
    }

    public void setPause(int pause) {
        this.pause = pause;
    }

    public String getLandscape() {
        return landscape;
    }

    public void setLandscape(String landscape) {
        this.landscape = landscape;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getFeatures() {
        return features;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    public int getKeep() {
        return keep;
    }

    public void setKeep(int keep) {
        this.keep = keep;
    }

    @Override
    public String toString() {
        return "Advertisement{" +
                "pageType=" + pageType +
                ", pause=" + pause +
                ", landscape='" + landscape + '\'' +
                ", portrait='" + portrait + '\'' +
                ", link='" + link + '\'' +
                ", target='" + target + '\'' +
                ", features=" + features +
                ", keep=" + keep +
                '}';
    }
}
