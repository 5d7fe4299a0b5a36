/*
 * Runs queued Jobs one at a time on a Worker thread. Each process() tick takes at most one job
 * without blocking and runs it. A requested stop takes effect only once the queue is empty.
 */
package com.pririria.util.worker;

public abstract class JobWorker extends Worker
{
    private boolean isStop = false;

    protected Queue _queue;

    protected JobWorker()
    {
        _queue = new Queue();
    }

    protected JobWorker( int queue_size )
    {
        _queue = new Queue( queue_size );
    }

    /**
     * Only sets a flag, so jobs already queued still run before the thread ends.
     */
    public synchronized void stop()
    {
        isStop = true;
    }

    public void start( boolean retryWhenFailed )
    {
        _queue.start();
        super.start();
    }

    public void start()
    {
        isStop = false;
        start( false );
    }

    public void process()
    {
        if ( !_queue.isEmpty() ) {
            Job job = (Job) _queue.dequeue( false );
            job.run();
        } else if ( isStop ) {
            _queue.terminate();
            super.stop();
        }
    }

    public void addJob( Job job, boolean wait )
    {
        if ( wait ) {
            // A helper thread does the blocking enqueue so the caller returns at once; jobs added
            // this way may reach the queue in any order.
            new Thread( new Runnable() {

                public void run() {
                    _queue.enqueue( job, true );
                }
            } ).start();
        } else {
            _queue.enqueue( job, false );
        }
    }

    public void replaceJob( Job job, boolean wait )
    {
        if ( wait ) {
            new Thread( new Runnable() {

                public void run() {
                    _queue.replace( job, true );
                }
            } ).start();
        } else {
            _queue.replace( job, false );
        }
    }
}
