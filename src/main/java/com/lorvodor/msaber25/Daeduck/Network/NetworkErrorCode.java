/*
 * Negative values mark the failures passed to NetworkRootCallback.failed; kSuccess's 1 matches the
 * result value APIClient compares against.
 */
package com.lorvodor.msaber25.Daeduck.Network;

public enum NetworkErrorCode {
    kFail_Exception(-100),
    kFail_DataEmpty(-30),
    kFail_InvalidJson(-20),
    kFail_ResponseNull(-10),

    kFail(0),
    kSuccess(1)
    ;

    private final int value;

    NetworkErrorCode(int inputValue){
        value = inputValue;
    }

    public int getValue(){
        return value;
    }
}
