/*
 * Flat holder of push message fields, all of them Strings. This includes idx and distance, which
 * other responses carry as numbers.
 */
package com.lorvodor.msaber25.Daeduck.Object;

public class PushObject {
    public String code;
    public String message;
    public String link;
    public String title;
    public String idx;
    public String otp;
    public String site;
    public String distance;
    public String location1;
    public String location2;
    public String location3;
    public String location4;
    public String locationtype;
    public String param1;
    public String param2;
    public String param3;
    public String authtype;
    public String vid;
}
