/*
 * Shared integer codes: the action codes that DeviceRequest and DeviceResponse switch on, device
 * types, negative error codes, an audio type string and four-digit status codes.
 */
package com.pririria.device;

public class DeviceConstants {
    
    /**
     * These are the action codes; in the shown messages only REGISTER, LINK_USER, REGISTER_USER
     * and LOAD write a request body.
     */
    public static final int REGISTER = 1;
    public static final int LINK_USER = 2;
    public static final int UNLINK_USER = 3;
    public static final int REGISTER_USER = 4;
    public static final int LOAD = 5;
    public static final int EXIT = 6;
    public static final int UNREGISTER = 7;
	
	//Device type
	public static final int DT_GENERIC            = 1;
	public static final int DT_BLACKBERRY_8800    = 10;
	
	//Error code start from -1
	public static final int ERR_PASSWORD = -1;
	public static final int ERR_REGISTERED = -2;
	public static final int ERR_OTHER = -3;
	
	public static final String AUDIO_WAV = "x-wav";
	
	public static final int INVALID_USER         = 2001;
	public static final int EXISTING_USER        = 2002;
	public static final int INTERNAL_ERROR	     = 2099;

}
