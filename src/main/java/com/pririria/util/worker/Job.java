/*
 * Runs one unit of work on a worker thread. run() first asks an optional listener whether to
 * start, then calls the subclass's process(), marks the job failed if it throws, and finally tells
 * the listener it is done.
 */
package com.pririria.util.worker;

public abstract class Job implements Runnable
{
    protected Object _object = null;
    protected boolean _retry = false;
    protected boolean _failed = false;
    protected JobListener _listener = null;
    
    public void run()
    {
        // When the listener declines, neither process() nor jobDone() is called.
        if( _listener == null || _listener.jobStart( this ) ) {
            try {
                process();
            } catch( Exception e ) {
                // run() never clears _failed, so a job that failed once still reports failure if
                // run again.
                setSuccess( false );
            }
            if( _listener != null ) {
                _listener.jobDone( this );
            }
        }
    }
    
    public boolean isSuccess()
    {
        return ( !_failed );
    }
    
    protected void setSuccess( boolean success )
    {
        _failed = !success;
    }
    
    public void setObject( Object object )
    {
        _object = object;
    }
    
    public Object getObject()
    {
        return ( _object );
    }
    
    public void setListener( JobListener listener )
    {
        _listener = listener;
    }
    
    JobListener getListener()
    {
        return ( _listener );
    }
    
    abstract protected void process();
}
