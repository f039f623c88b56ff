/*
 * Holds one process-wide set of authentication inputs in public mutable fields that any code can
 * read and write. The holder class creates the instance on the first getInstance call. The
 * constructor calls reset, so a new instance has -1 in its integers, empty strings and a distance
 * of 0.0.
 */
package com.lorvodor.msaber25.Daeduck.Manager;

public class AuthDataRequriedManager {

    private static class SingleTonHolder {
        private static final AuthDataRequriedManager instance = new AuthDataRequriedManager();
    }

    public static AuthDataRequriedManager getInstance() {
        return SingleTonHolder.instance;
    }

    //auth
    public int idx;
    public int authtype;
    public int locationtype;

    public String otp;
    public String code;
    public String param1;
    public String param2;
    public String param3;
    public String location1;
    public String location2;
    public String location3;
    public String location4;

    public double distance;

    public String wallet;
    public String password;

    /**
     * Call this between flows to clear earlier values; -1 marks an unset integer.
     */
    public void reset() {

        idx = -1;
        authtype = -1;
        locationtype = -1;

        otp = "";
        code = "";
        param1 = "";
        param2 = "";
        param3 = "";
        location1 = "";
        location2 = "";
        location3 = "";
        location4 = "";

        distance = 0.0;

        wallet = "";
        password = "";
    }

    private AuthDataRequriedManager() {
        this.reset();
    }
}
