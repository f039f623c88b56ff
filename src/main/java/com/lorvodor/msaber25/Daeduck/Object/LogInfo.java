/*
 * Gson-mapped list response: a result code, a description and an array of LogItem entries read
 * from upper-case keys.
 */
package com.lorvodor.msaber25.Daeduck.Object;

import com.google.gson.annotations.SerializedName;

public class LogInfo {
    public int result;
    public String description;
    /**
     * Null when the response has no list key.
     */
    public LogItem[] list;

    public class LogItem{

        @SerializedName("TYPE")
        public int type;

        @SerializedName("SITE")
        public String site;

        @SerializedName("AUTH")
        public String auth;

        @SerializedName("UDATE")
        public String udate;

        @SerializedName("IDX")
        public int idx;
    }
}
