/*
 * Tests a Queue of capacity 3 that drops its oldest job when full and clears its backing array
 * when emptied, and a Worker restarted while its stopped thread is still inside process().
 */
package com.pririria.util.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/** The job queue and the worker thread under the job workers. */
public class WorkerTest {

    @Test
    public void aFullQueueDropsOnlyItsOldestAndEmptyingLetsGoOfAll() {
        Queue queue = new Queue(3);
        // Four jobs into room for three push "a" out, leaving "b" at the head and size 3.
        for (String job : new String[] {"a", "b", "c", "d"}) {
            queue.enqueue(job);
        }
        assertEquals(3, queue.size());
        assertEquals("b", queue.dequeue(false));
        assertEquals("c", queue.dequeue(false));

        queue.emptyQueue();
        assertNull(queue.dequeue(false));
        // Every slot of the backing array must be null, so no dropped job stays referenced.
        assertEquals(Arrays.asList(null, null, null), Arrays.asList(queue.queue));
    }

    @Test
    public void startRightAfterStopKeepsTheNewThreadRunningAndStoppable() throws Exception {
        CountDownLatch inProcess = new CountDownLatch(1), release = new CountDownLatch(1);
        Set<Thread> threads = ConcurrentHashMap.newKeySet();
        Worker worker = new Worker() {
            public void process() {
                threads.add(Thread.currentThread());
                inProcess.countDown();
                while (release.getCount() > 0) { // not cut short by stop()'s interrupt
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        worker.setInterval(10);
        worker.start();
        inProcess.await();
        Thread old = threads.iterator().next();
        worker.stop();
        worker.start(); // the old thread is still in process()
        release.countDown();
        // The old thread leaving process() must not stop the worker that the new start() created.
        old.join(5000);
        assertTrue(worker.isRunning());

        worker.stop();
        // All threads that ran process() must end before the check; the last start/stop shows the
        // worker restarts after that.
        for (Thread t : threads) {
            t.join(5000);
        }
        assertFalse(worker.isRunning());
        worker.start();
        worker.stop();
    }
}
