/*
 * Bounded circular FIFO shared by producers and consumers. head indexes the oldest element and
 * tail the newest, and a tail of -1 means empty. Index changes happen while holding the array's
 * monitor. Consumers blocked on an empty queue wait on the array, and producers blocked on a full
 * queue wait on the Queue object itself. terminate() wakes the empty-waiters so that dequeue can
 * return null.
 */
package com.pririria.util.worker;

public class Queue
{
    public static final int DEFAULT_QUEUE_SIZE = 5;

    private boolean toTerminate;

    protected Object queue[];
    protected int head, tail;
    /**
     * Count threads blocked in each wait loop, so notify calls are skipped when nobody waits.
     */
    private int fullWaiters, emptyWaiters;

    public Queue()
    {
        this( DEFAULT_QUEUE_SIZE );
    }

    public Queue( int queueSize )
    {
        queue = new Object[queueSize];
        head = 0;
        tail = -1;
        fullWaiters = 0;
        emptyWaiters = 0;
        start();
    }

    public void emptyQueue()
    {
        synchronized ( queue ) {
            java.util.Arrays.fill( queue, null );
            tail = -1;
            head = 0;
        }
        // Slots are now free, so one blocked producer is woken.
        this.notifyFullQueueWaiter( false );
    }

    public void enqueue( Object object )
    {
        this.enqueue( object, false );
    }

    /**
     * Without wait, a full queue drops its oldest element: head moves on and tail takes its slot.
     */
    public void enqueue( Object object, boolean wait )
    {
        loop:
        for ( ;; ) {

            if ( wait && this.full() ) {
                System.out.println( "\nQueue is full: " + this.toString() );
                // The wait happens outside the array lock, so the queue is checked again under the
                // lock.
                waitWhenQueueFull();
                System.out.println( "\nQueue is full: after waitWhenQueueFull" );
            }

            synchronized ( queue ) {

                if ( wait ) {
                    // another producer may have filled the queue in the meantime
                    if ( full() ) {
                        continue loop;
                    }
                } else if ( full() ) {
                    // Example: capacity 5, head 2, tail 1 (full): head becomes 3 and tail becomes
                    // 2, overwriting the oldest element in slot 2.
                    head = ++head == queue.length ? 0 : head;
                }

                tail = tail + 1;
                if ( tail == queue.length ) {
                    tail = 0;

                }
                queue[tail] = object;

                // Wakes one consumer blocked in dequeue.
                this.notifyEmptyQueueWaiter( false );
            }
            break;
        }
    }

    public void replace( Object object )
    {
        this.replace( object, false );
    }

    /**
     * Scans from head to tail for an element whose equals() matches object and swaps object into
     * that slot, keeping its position. When nothing matches, object is appended through enqueue.
     */
    public void replace( Object object, boolean wait )
    {
        synchronized ( queue ) {
            if ( !empty() ) {
                int i = head;

                do {
                    if ( queue[i].equals( object ) ) {
                        queue[i] = object;
                        return;
                    }

                    if ( i == tail )
                        break;

                    i = ++i == queue.length ? 0 : i;
                } while ( true );
            }
        }
        enqueue( object, wait );
    }

    public Object dequeue()
    {
        return dequeue( true );
    }

    public Object dequeue( boolean waitWhenEmpty )
    {
        Object object;
        synchronized ( queue ) {
            // Obtain the queue element under lock; also ensures
            // that we have a valid this.tail.
            if ( empty() ) {
                if ( !waitWhenEmpty ) {
                    return ( null );
                }
                // Waiting on the array releases its lock until a producer or terminate() notifies
                // it.
                waitWhenQueueEmpty();

                if ( toTerminate )
                    return ( null );
            }

            object = queue[head];
            queue[head] = null;

            // Removing the last element resets the indices, so that empty() sees tail below zero.
            if ( head == tail ) {
                head = 0;
                tail = -1;
            } else {
                head = ++head == queue.length ? 0 : head;
            }
        }
        // Called outside the array lock; notifyFullQueueWaiter takes the Queue object's own
        // monitor.
        this.notifyFullQueueWaiter( false );

        return ( object );
    }

    public final int size()
    {
        int size;

        if ( tail < 0 )
            size = 0;
        else {
            // Example: capacity 5, head 3, tail 1 gives -1, plus 5 is 4 (slots 3, 4, 0, 1). With
            // head 2 and tail 1 the sum is 0, which a full queue also needs corrected, hence the
            // <= test.
            size = tail - head + 1;

            if ( size <= 0 )
                size += queue.length;
        }

        return ( size );
    }

    public final boolean isEmpty()
    {
        synchronized ( queue ) {
            return ( empty() );
        }
    }

    public final void start()
    {
        toTerminate = false;
    }

    public final void terminate()
    {
        // Every consumer is woken, and each returns null from dequeue; start() clears the flag
        // again.
        toTerminate = true;

        synchronized ( queue ) {
            notifyEmptyQueueWaiter( true );
        }
    }

    public String toString()
    {
        return ( "Queue[" + size() + ", " + head + ", " + tail + "]" );
    }

    protected final boolean empty()
    {
        return ( tail < 0 );
    }

    protected final boolean full()
    {
        return ( size() == queue.length );
    }

    protected final void waitWhenQueueFull()
    {
        for ( ;; ) {
            // The fullness check runs while this monitor is held, so a notify from a dequeue
            // cannot fall between the check and wait().
            synchronized ( this ) {

                synchronized ( queue ) {
                    if ( !full() ) {
                        break;
                    }
                }

                try {
                    fullWaiters++;
                    wait();
                    fullWaiters--;
                } 
                catch ( InterruptedException ie ) {}
            }
        }
    }

    protected final void notifyFullQueueWaiter( boolean all )
    {
        if ( fullWaiters > 0 ) {
            synchronized ( this ) {
                if ( fullWaiters > 0 ) {
                    if ( all )
                        notifyAll();
                    else
                        notify();
                }
            }
        }
    }

    protected final void waitWhenQueueEmpty()
    {
        // The caller holds the array lock. Interrupts are ignored, and the loop ends once an
        // element is present or termination is requested.
        while ( !toTerminate ) {
            try {
                emptyWaiters++;
                queue.wait();
                emptyWaiters--;
            } catch ( InterruptedException ie ) {}

            if ( !empty() ) {
                break;
            }
        }
    }

    protected final void notifyEmptyQueueWaiter( boolean all )
    {
        // Callers hold the array lock, which notify on the array requires; enqueue and terminate
        // both call this inside synchronized(queue).
        if ( emptyWaiters > 0 ) {
            if ( all )
                queue.notifyAll();
            else
                queue.notify();
        }
    }
}
