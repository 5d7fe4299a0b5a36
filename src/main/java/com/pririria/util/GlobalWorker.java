/*
 * Gives the program one JobWorker, created and started the first time it is requested.
 */
package com.pririria.util;

import com.pririria.util.worker.JobWorker;

public final class GlobalWorker extends JobWorker
{
    private static GlobalWorker _instance = null;
    
    public static GlobalWorker getInstance()
    {
        if( _instance == null ) {
            _instance = new GlobalWorker();
            // Started here, so callers can add jobs right away.
            _instance.start();
        }
        return _instance;
    }
}
