/*
 * Callback that NetworkCommAsyncTask invokes with the response body, which may be null.
 */
package com.lorvodor.msaber25.Daeduck.Network.connect;

public interface NetworkCommonCallback {
    public void responseResult(String result);
}
