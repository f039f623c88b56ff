/*
 * Response with result, description and idx bound by their own names, and IRESULT bound to the int
 * iresult.
 */
package com.lorvodor.msaber25.Daeduck.Object;

import com.google.gson.annotations.SerializedName;
import com.lorvodor.msaber25.Daeduck.global.URLs;

public class LogIndex {
    private static String url = URLs.REG_INDEX.getValue();
    public int idx;
    public int result;
    public String description;
    @SerializedName("IRESULT")
    public int iresult;
}
