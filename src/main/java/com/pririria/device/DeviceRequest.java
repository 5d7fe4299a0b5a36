/*
 * Builds the outgoing device RPC message. The inherited _action picks which writer serializes the
 * fields set through the setters. The constructor pairs the request with a new DeviceResponse,
 * which decodes the reply for the same action. Setters must be called before the message is
 * written, because each writer reads the fields at that moment.
 */
package com.pririria.device;

import com.pririria.rpc.RpcRequestMessage;

import java.io.DataOutputStream;
import java.io.IOException;

public class DeviceRequest extends RpcRequestMessage{

    int _device_type;
    String _username;
    String _password;
    String _phone;
	String _audio_type;
    String _first_name;
    String _last_name;
    boolean _new_user;
    
    public DeviceRequest(){
        // Every request creates its own DeviceResponse rather than reusing one.
        super(new DeviceResponse());
    }
    
	@Override
	protected void writeBody(DataOutputStream os) throws IOException{
        // UNLINK_USER, EXIT, UNREGISTER and any other code match no case and send an empty body.
        switch(_action){
            case DeviceConstants.REGISTER: writeRegister(os); break;
            case DeviceConstants.LINK_USER: writeLinkUser(os); break;
            case DeviceConstants.REGISTER_USER: writeRegisterUser(os); break;
            case DeviceConstants.LOAD: writeLoad(os); break;
        }
	}
    
    /**
     * The field order here is the wire layout; changing it changes what the receiving side reads.
     */
    protected final void writeRegister(DataOutputStream os) throws IOException{
        os.writeInt(_device_type);
        writeUTF(os,_username);
        writeUTF(os,_password);
        os.writeBoolean(_new_user);
    }
    
    protected final void writeLinkUser(DataOutputStream os) throws IOException{
        writeUTF(os,_username);
        writeUTF(os,_password);
    }

    /**
     * Registering a user sends profile fields but no device type or new-user flag, unlike
     * writeRegister.
     */
    protected final void writeRegisterUser(DataOutputStream os) throws IOException{
        writeUTF(os,_username);
        writeUTF(os,_password);
        writeUTF(os,_first_name);
        writeUTF(os,_last_name);
        writeUTF(os,_phone);
    }
    
    protected final void writeLoad(DataOutputStream os) throws IOException{
        // This calls DataOutputStream.writeUTF directly, which throws NullPointerException on null
        // and UTFDataFormatException past 65535 encoded bytes, so the audio type must be set
        // first.
        os.writeUTF(_audio_type);
    }
    
	@Override
    protected String getObjectName() {
        return "DeviceRequest";
    }
	
	public int getDeviceType(){
	    return _device_type;
	}
	
	public void setDeviceType(int deviceType){
	    _device_type = deviceType;
	}
    
    public String getPhone() {
        return _phone;
    }
    
    public String getUserName(){
        return _username;
    }
    
    public void setUserName(String userName){
        _username = userName;
    }
    
    public String getPassword(){
        return _password;
    }
    
    public void setPassword(String password){
        _password = password;
    }
    
    public void setPhone(String phone) {
        _phone = phone;
    }
    
    public String getAudioType(){
        return _audio_type;
    }
    
    public void setAudioType(String audioType){
        _audio_type = audioType;
    }
    
    public String getFirstName(){
        return _first_name;
    }
    
    public void setFirstName(String firstName){
        _first_name = firstName;
    }
    
    public String getLastName(){
        return _last_name;
    }
    
    public void setLastName(String lastName){
        _last_name = lastName;
    }
    
    public boolean isNewUser(){
        return _new_user;
    }
    
    public void setNewUser(boolean newUser){
        _new_user = newUser;
    }
}
