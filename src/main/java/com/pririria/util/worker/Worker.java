/*
 * Drives a background thread that calls process() over and over, sleeping _interval milliseconds
 * between calls, until stop() clears the thread reference. start() and stop() are synchronized,
 * and the onStart() and onStop() hooks run at either end of the loop. isFinished records whether
 * the loop has fully ended, so that isRunning() and a later restart behave correctly.
 */
package com.pririria.util.worker;

public abstract class Worker implements Runnable
{
    protected static final int DEFAULT_WORKER_SLEEP_TIME = 1000;

    protected long _interval = DEFAULT_WORKER_SLEEP_TIME; // the time interval between two process() calls
    /**
     * The run loop reads this on every pass, and volatile makes a stop() from another thread
     * visible to it.
     */
    private volatile Thread _worker = null;
    private boolean isFinished = true;

    private int mPriority = Thread.NORM_PRIORITY;

    public void setPriority( int priority )
    {
        mPriority = priority;
    }

    public synchronized void start()
    {
        if ( !isRunning() ) {
            onStart();
            isFinished = false;
            if ( _worker == null ) {
                // stop() sets the reference to null, so each restart builds a new Thread.
                _worker = new Thread( this );
            }
            _worker.setPriority( mPriority );
            _worker.start();
        }
    }

    protected void onStart()
    {
    }

    public synchronized void stop()
    {
        if ( isRunning() ) {
            Thread moribund = _worker;
            _worker = null;
            // Interrupting cuts the sleep short, so the loop sees the cleared reference and exits
            // promptly.
            moribund.interrupt();
        }
    }

    public void run()
    {
        try
        {
            while ( Thread.currentThread() == _worker ) {
                try {
                    process();
                } catch ( Exception ex ) {
                    // An exception from process() does not end the loop; its message is read and
                    // discarded.
                    ex.getMessage();
                }
                try {
                    Thread.sleep( _interval );
                } catch ( InterruptedException ie ) {}
            }
        }
        finally
        {
            onStop();
            // Set last, so isRunning() stays true until onStop() has completed; after stop() and
            // a new start() the flag belongs to the new thread.
            synchronized ( this ) {
                if ( _worker == null || _worker == Thread.currentThread() )
                    isFinished = true;
            }
        }
    }

    protected void onStop()
    {
    }

    public void setInterval( long interval )
    {
        // Zero and negative intervals are rejected.
        if ( interval > 0 ) {
            _interval = interval;
        } else {
            throw new IllegalArgumentException(
                            "Interval should be positive number" );
        }
    }

    public boolean isRunning()
    {
        return ( _worker != null && !isFinished );
    }

    public boolean isFinished()
    {
        return ( isFinished );
    }

    abstract public void process();
}
