package com.pririria.rpc;

import com.pririria.util.worker.JobWorker;

/**
 * The shared worker that runs RPC and location jobs; getInstance() starts it again after stop().
 */
public final class RpcWorker extends JobWorker
{
    private static RpcWorker _instance = null;

    public static synchronized RpcWorker getInstance()
    {
        if( _instance == null ) {
            _instance = new RpcWorker();
        }
        // start() is called on every getInstance(), not only when the instance is created.
        _instance.start();
        return _instance;
    }
}
