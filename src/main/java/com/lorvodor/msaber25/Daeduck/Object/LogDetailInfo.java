/*
 * Gson-mapped response for one log entry: a result code and a description, plus a LogDetailItem
 * under data whose fields bind to upper-case JSON keys.
 */
package com.lorvodor.msaber25.Daeduck.Object;

import com.google.gson.annotations.SerializedName;

public class LogDetailInfo {

    public int result;
    public String description;
    /**
     * Stays null unless the response contains a data object, so readers must check it.
     */
    public LogDetailItem data;

    public class LogDetailItem{
        @SerializedName("IDX")
        public int logIdx;

        @SerializedName("NETWORKOPERATOR")
        public String networkOperator;

        @SerializedName("NETWORKTYPE")
        public String networkType;

        @SerializedName("LOCATIONTYPE")
        public int locationType;

        @SerializedName("LOCATIONTYPENAME")
        public String locationTypeName;

        @SerializedName("AUTHTYPE")
        public int authType;

        @SerializedName("AUTHTYPENAME")
        public String authTypeName;

        @SerializedName("SITE")
        public String site;

        @SerializedName("CODE")
        public String code;

        @SerializedName("PHONEMODEL")
        public String phoneModel;

        @SerializedName("PHONEBRAND")
        public String phoneBrand;

        /**
         * The IRESULT key lands in a String field named result, unlike the int result of the outer
         * response.
         */
        @SerializedName("IRESULT")
        public String result;

        @SerializedName("LOCATION1")
        public String location1;

        @SerializedName("LOCATION2")
        public String location2;

        @SerializedName("LOCATION3")
        public String location3;

        @SerializedName("LOCATION4")
        public String location4;

        @SerializedName("PARAM1")
        public String param1;

        @SerializedName("PARAM2")
        public String param2;

        @SerializedName("PARAM3")
        public String param3;

        @SerializedName("DEVICEID")
        public String deviceID;

        @SerializedName("ANDROIDID")
        public String androidID;

        @SerializedName("SIMSERIAL")
        public String simSerial;

        /**
         * A boxed Double, so a missing or null DISTANCE stays null instead of becoming 0.
         */
        @SerializedName("DISTANCE")
        public Double distance;

        @SerializedName("OTP")
        public String otp;

        @SerializedName("AUTHDATE")
        public String authDate;
    }
}
