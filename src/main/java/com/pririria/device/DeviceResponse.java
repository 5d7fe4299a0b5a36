/*
 * Decodes the body of a device RPC reply. readBody switches on the inherited _action and reads a
 * fixed sequence of UTF strings into fields, which the getters then expose. Fields that an action
 * does not read keep their earlier values, which are null on a new instance.
 */
package com.pririria.device;

import com.pririria.rpc.RpcResponseMessage;

import java.io.DataInputStream;
import java.io.IOException;

public class DeviceResponse extends RpcResponseMessage {
    
    protected String _device_token;
    protected String _weak_token;
    protected String _user_name;
    protected String _first_name;
    protected String _last_name;
    protected String _phone;
    protected String _audio_type;
	
    @Override
    public void readBody(DataInputStream is) throws IOException {

        // EXIT, UNREGISTER and unknown codes read nothing, the same as UNLINK_USER.
        switch(_action){
            case DeviceConstants.REGISTER: readRegister(is); break;
            case DeviceConstants.LINK_USER: readLinkUser(is); break;
            case DeviceConstants.UNLINK_USER: readUnlinkUser(is); break;
            case DeviceConstants.REGISTER_USER: readRegisterUser(is); break;
            case DeviceConstants.LOAD: readLoad(is); break;
        }
        
    }

    private void readRegister(DataInputStream is) throws IOException{
        // The read order must mirror the sender exactly; DataInputStream.readUTF throws
        // EOFException if the body ends early.
        _device_token = is.readUTF();
        _weak_token = is.readUTF();
        _user_name = is.readUTF();
        _first_name = is.readUTF();
        _last_name = is.readUTF();
        _phone = is.readUTF();
    }
    
    private void readLinkUser(DataInputStream is) throws IOException{
        // Reads the same four profile strings as readRegisterUser, without the two tokens that
        // registration returns.
        _user_name = is.readUTF();
        _first_name = is.readUTF();
        _last_name = is.readUTF();
        _phone = is.readUTF();
    }
    
    /**
     * UNLINK_USER gets an explicit case, but its reply body has nothing to read.
     */
    private void readUnlinkUser(DataInputStream is) throws IOException{
        return;
    }
    
    private void readRegisterUser(DataInputStream is) throws IOException{
        _user_name = is.readUTF();
        _first_name = is.readUTF();
        _last_name = is.readUTF();
        _phone = is.readUTF();
    }
    
    private void readLoad(DataInputStream is) throws IOException{
        _audio_type = is.readUTF();
    }

    public String getDeviceToken(){
        return _device_token;
    }
    
    public String getWeakToken(){
        return _weak_token;
     }
    
    public String getPhone(){
        return _phone;
    }
    
    public String getAudioType(){
        return _audio_type;
    }
    
    public String getFirstName(){
        return _first_name;
    }
    
    public String getLastName(){
        return _last_name;
    }
    
    public String getUserName(){
        return _user_name;
    }
}
