/*
 * Lets a Job's listener veto its start and hear when it ends.
 */
package com.pririria.util.worker;

public interface JobListener
{
    public boolean jobStart( Job job );
    public void jobDone( Job job );
}
