package com.pririria.util;

/**
 * Ring buffer that overwrites its oldest entry when full; _tail indexes the newest entry and _head
 * the oldest.
 */
public class ArrayBuffer
{
    public static final int DEFAULT_BUFFER_SIZE = 10;

    protected Object[] _objs;
    protected int _head = 0;
    protected int _tail = 0;

    protected ArrayBuffer()
    {
        init( DEFAULT_BUFFER_SIZE );
    }

    protected ArrayBuffer( int bufferSize )
    {
        init( bufferSize );
    }

    private void init( int bufferSize )
    {
        _objs = new Object[ bufferSize ];
    }

    /**
     * When the buffer is full the head advances with the tail, so the oldest entry is overwritten.
     */
    public void addObject( Object obj )
    {
        int index = _tail;

        if( !isEmpty() ) {
            if( isFull() ) {
                _head++;
                index++;
            } else
                index++;
            if( index > _objs.length - 1 )
                index = 0;
            if( _head > _objs.length - 1 )
                _head = 0;
        }
        _objs[index] = obj;
        _tail = index;
    }

    public Object getObjectAt( int index )
    {
        if( index > _objs.length )
            throw new IndexOutOfBoundsException();

        // The sum wraps, so an offset past the end of the array reads from its start.
        return _objs[(_head + index) % _objs.length];
    }

    public Object getObject()
    {
        return _objs[_tail];
    }

    public boolean isEmpty()
    {
        // One entry also has _head equal to _tail; only an empty buffer has nothing there.
        return _head == _tail && _objs[_tail] == null;
    }

    public boolean isFull()
    {
        return _tail == _head - 1 || (_head == 0 && _tail == _objs.length - 1);
    }
}
