/*
 * Receives the raw reply together with the root callback it should report to.
 */
package com.lorvodor.msaber25.Daeduck.Network;

public interface NetworkCallback {
    void receiveResult(Object obj, NetworkRootCallback rootCallback);
}
