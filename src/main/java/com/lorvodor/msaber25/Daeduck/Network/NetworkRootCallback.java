/*
 * Final receiver of each asynchronous call: receiveResult gets an object whose type depends on the
 * call, and failed gets a NetworkErrorCode value and message.
 */
package com.lorvodor.msaber25.Daeduck.Network;

public interface NetworkRootCallback {
    void receiveResult(Object obj);
    void failed(int code, String msg);
}
