/*
 * Site list response: result, description and an array of SiteItem entries bound to IDX, CODE and
 * SITE.
 */
package com.lorvodor.msaber25.Daeduck.Object;

import com.google.gson.annotations.SerializedName;

public class SiteData {
    public int result;
    public String description;
    public SiteItem[] list;

    public class SiteItem{
        @SerializedName("IDX")
        public int idx;

        @SerializedName("CODE")
        public String code;

        @SerializedName("SITE")
        public String site;
    }
}
