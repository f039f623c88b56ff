/*
 * Gson-mapped response carrying a result code, a description and a device record under the data
 * key. The record's fields bind to upper-case JSON names.
 */
package com.lorvodor.msaber25.Daeduck.Object;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    public int result;
    public String description;

    @SerializedName("data")
    public DeviceItem deivceItem = new DeviceItem();

    public class DeviceItem{
        @SerializedName("DEVICEID")
        public String deviceID;

        @SerializedName("PHONEMODEL")
        public String phoneModel;

        @SerializedName("PHONEBRAND")
        public String phoneBrand;

        @SerializedName("PHONENUMBER")
        public String phoneNumber;

        @SerializedName("ANDROIDVERSION")
        public String androidVersion;

        @SerializedName("ANDROIDID")
        public String androidID;

        @SerializedName("NETWORKTYPE")
        public String networkType;

        @SerializedName("NETWORKOPERATOR")
        public String networkOperator;

        @SerializedName("SIMSERIAL")
        public String simSerial;

        @SerializedName("ANDROIDURL")
        public String androidURL;

        @SerializedName("LOCALVERSION")
        public String localVersion;
    }

    /**
     * A separate token response shape nested here; it is not a field of DeviceInfo.
     */
    public class TokenInfo{
        public int result;
        public String token;
        public String description;
    }

}
