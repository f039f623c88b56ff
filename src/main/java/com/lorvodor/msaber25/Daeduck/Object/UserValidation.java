/*
 * User validation response whose data object starts empty. isUser and message bind by their own
 * names, and the other fields bind by upper-case keys.
 */
package com.lorvodor.msaber25.Daeduck.Object;

import com.google.gson.annotations.SerializedName;

public class UserValidation {
    public int result;
    public String description;

    public UserValidationData data = new UserValidationData();

    public class UserValidationData{
        public String isUser;
        public String message;
        @SerializedName("IDX")
        public int idx;
        @SerializedName("USR")
        public int usr;
        @SerializedName("ID")
        public String id;
        @SerializedName("PASSWORD")
        public String password;
        @SerializedName("NAME")
        public String name;
        @SerializedName("SITE")
        public String site;
        @SerializedName("CODE")
        public String code;
        @SerializedName("ISBLOCKED")
        public Boolean isblocked;
    }
}
