/*
 * Receives a blockchain task's integer result once its background work finishes.
 */
package com.lorvodor.msaber25.Daeduck.BlockChain;

public interface CallbackBlockChainAsyncTask {

    public void receiveResult(Integer ret);
}
