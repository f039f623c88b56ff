/*
 * Response for one site's details, with a SiteDetailData object under data. All of its values,
 * including AUTHTYPE and LOCATIONTYPE, are read as strings.
 */
package com.lorvodor.msaber25.Daeduck.Object;

import com.google.gson.annotations.SerializedName;

public class SiteDetail {
    public int result;
    public String description;
    /**
     * Null if the response carries no data object.
     */
    public SiteDetailData data;

    public class SiteDetailData{
        @SerializedName("LASTAUTH")
        public String lastAuth;

        @SerializedName("AUTHTYPE")
        public String authType;

        @SerializedName("AUTHDATE")
        public String authDate;

        @SerializedName("SITE")
        public String site;

        @SerializedName("LOGINDATE")
        public String loginDate;

        @SerializedName("LOCATIONTYPE")
        public String locationType;
    }
}
