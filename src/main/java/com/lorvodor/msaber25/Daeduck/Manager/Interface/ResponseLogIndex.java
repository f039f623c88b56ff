/*
 * Callback contract that hands one integer log index to its implementer.
 */
package com.lorvodor.msaber25.Daeduck.Manager.Interface;

public interface ResponseLogIndex {

    void responseResult(int logIndex);

}
