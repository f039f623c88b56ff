/*
 * Runs BlockchainManager's transaction commit on a background thread and hands its true/false
 * outcome to the subclass's receiveResult on the main thread, as 1 or 0.
 */
package com.lorvodor.msaber25.Daeduck.BlockChain;

import android.content.Context;
import android.os.AsyncTask;

public abstract class BlockchainFirstTransaction
        extends AsyncTask<Context, Void, Integer>
        implements CallbackBlockChainAsyncTask
{

    @Override
    protected Integer doInBackground(Context... params)
    {
        // execute() must be given a Context; only the first one is used to pick the
        // BlockchainManager instance.
        return BlockchainManager.getInstance(params[0]).commitTranscationProcess() ? 1 : 0;
    }

    @Override
    protected void onPostExecute(Integer integer)
    { //백그라운드 쓰레드가 종료되면 동작하는 메소드이다. 결과를 콜백으로 넘긴다.

        super.onPostExecute(integer);

        receiveResult(integer);
    }

    @Override
    public abstract void receiveResult(Integer integer);

}
