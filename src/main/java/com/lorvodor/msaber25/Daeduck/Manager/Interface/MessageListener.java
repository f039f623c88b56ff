/*
 * Callback through which SMSReceiver passes the digits of each received SMS part.
 */
package com.lorvodor.msaber25.Daeduck.Manager.Interface;

public interface MessageListener {
    void messageReceived(String message);
}
