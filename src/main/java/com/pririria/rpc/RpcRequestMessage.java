package com.pririria.rpc;

import com.pririria.util.GlobalConstants;
import com.pririria.util.worker.Job;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * RPC request run as a Job: it posts its object name, its action and its body to the RPC service,
 * then has its response read the reply's body under the same action. Any failure marks the job
 * failed.
 */
public abstract class RpcRequestMessage extends Job
{
    private static final String RPC_URL = "http://service.example:8080/PriririaService/rpc";

    protected int _action;
    protected RpcResponseMessage _response;

    protected RpcRequestMessage( RpcResponseMessage response )
    {
        _response = response;
    }

    public void setAction( int action )
    {
        _action = action;
    }

    public RpcResponseMessage getResponse()
    {
        return ( _response );
    }

    /**
     * Writes a string, null as an empty one.
     */
    protected void writeUTF( DataOutputStream os, String s ) throws IOException
    {
        // DataOutputStream.writeUTF throws on null, so a null string is written as
        // GlobalConstants.NULLSTR.
        os.writeUTF( s == null ? GlobalConstants.NULLSTR : s );
    }

    protected void process()
    {
        try {
            // The whole message is built in memory first. If writeBody fails, nothing is sent.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream( bos );
            // On the wire the fields go in this order: object name, action, body.
            os.writeUTF( getObjectName() );
            os.writeInt( _action );
            writeBody( os );
            os.flush();

            HttpURLConnection conn = (HttpURLConnection) new URL( RPC_URL ).openConnection();
            conn.setDoOutput( true );
            conn.setRequestProperty( "Content-Type", "application/octet-stream" );
            conn.getOutputStream().write( bos.toByteArray() );
            // Any status other than 200 fails the job without reading a body.
            if( conn.getResponseCode() != HttpURLConnection.HTTP_OK ) {
                setSuccess( false );
                return;
            }
            DataInputStream is = new DataInputStream( conn.getInputStream() );
            // The response reads its body under this request's action.
            _response._action = _action;
            _response.readBody( is );
            is.close();
            setSuccess( true );
        } catch( IOException e ) {
            setSuccess( false );
        }
    }

    protected abstract void writeBody( DataOutputStream os ) throws IOException;

    protected abstract String getObjectName();
}
