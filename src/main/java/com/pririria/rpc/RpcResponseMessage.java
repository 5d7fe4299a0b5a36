package com.pririria.rpc;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Response of an RPC request; its body is read under the action of the request that holds it.
 */
public abstract class RpcResponseMessage
{
    /**
     * process() sets this before readBody, so readBody can choose how to read by action.
     */
    protected int _action;

    public abstract void readBody( DataInputStream is ) throws IOException;
}
