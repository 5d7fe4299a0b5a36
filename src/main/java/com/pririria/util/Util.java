/*
 * Formats integers as fixed-width digit strings and turns byte arrays into strings of their
 * low-nibble digits.
 */
package com.pririria.util;

public class Util
{
    public static String formatInt( int i, int radix, int len )
    {
        String s;
        if( radix == 16 )
            s = Integer.toHexString( i );
        else
            s = Integer.toString( i, radix );
        int slen = s.length();

        // Short results are left-padded with zeros, e.g. formatInt(255, 16, 4) gives "ff" padded
        // to "00ff".
        if( slen <= len ) {
            StringBuffer buf = new StringBuffer();
            for( int j = 0; j < len - slen; j++ ) 
                buf.append( "0" );

            buf.append( s );
            s = buf.toString();
        } else { // slen > len
            // Long results keep their leftmost digits, e.g. formatInt(0x12345, 16, 3) gives "123".
            s = s.substring( 0, len );
        }
            
        return ( s );
    }

    public static String BCDToString( byte[] bcd )
    {
        byte ab;
        
        StringBuffer buf = new StringBuffer();
        for( int ib = 0; ib < bcd.length; ib++ ) {

            ab = bcd[ib];
            // only the low nibble of each byte is used
            buf.append( ab & 0x0f );
        }
        return ( buf.toString() );
    }
}
