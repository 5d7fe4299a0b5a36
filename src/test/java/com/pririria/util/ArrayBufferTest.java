package com.pririria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The ring buffer keeps its entries in order and overwrites the oldest when full. */
public class ArrayBufferTest {

    @Test
    public void entriesStayInOrderAndTheOldestGoesWhenFull() {
        ArrayBuffer buffer = new ArrayBuffer(3) {};
        buffer.addObject("a");
        buffer.addObject("b");
        assertFalse(buffer.isEmpty());
        assertEquals("a", buffer.getObjectAt(0));
        // getObject() gives the newest entry, while getObjectAt(0) gives the oldest.
        assertEquals("b", buffer.getObject());

        buffer.addObject("c");
        buffer.addObject("d");
        // Four adds into three slots overwrite "a", so index 0 holds "b".
        assertEquals("b", buffer.getObjectAt(0));
        assertEquals("d", buffer.getObjectAt(2));
    }
}
