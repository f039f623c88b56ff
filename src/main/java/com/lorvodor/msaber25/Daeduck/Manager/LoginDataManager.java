/*
 * Keeps one shared record of login and registration state in public fields. The holder class
 * creates the record lazily on the first getInstance call. reset sets index and user to -1 and
 * every string to empty, and the private constructor calls it, so a new record starts in that
 * state.
 */
package com.lorvodor.msaber25.Daeduck.Manager;

public class LoginDataManager {

    private static class SingleTonHolder {
        private static final LoginDataManager instance = new LoginDataManager();
    }

    public static LoginDataManager getInstance() {
        return SingleTonHolder.instance;
    }

    public int index;
    public int user;
    public String code;
    public String site;
    public String usid;
    public String name;
    public String phoneNumber;
    public String type;
    public String rePin;
    public String pin;
    public String regCode;

    public void reset() {
        index = -1;
        user = -1;
        code = "";
        site = "";
        usid = "";
        name = "";
        phoneNumber = "";
        type = "";
        rePin = "";
        pin = "";
        regCode = "";
    }

    private LoginDataManager() {
        this.reset();
    }
}
