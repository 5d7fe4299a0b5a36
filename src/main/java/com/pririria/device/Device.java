/*
 * Holds one device's identity and its linked user profile. The constructor splits a packed long id
 * into a type and a unique number. Token and user fields start unset, with userId 0, and are
 * filled afterwards through the setters.
 */
package com.pririria.device;

public class Device {

    private long _deviceId;
    private int _deviceType;
    private long _uniqueId;
    private String _deviceToken;
    private String _weakToken;
    private int _userId;
    private String _userName;
    private String _firstName;
    private String _lastName;
    private String _phone;
    
    public Device(long deviceId){
        //每個欄位是根據 deviceId 設定的
        _deviceId = deviceId;
        // The type comes from bits 40 and up, so deviceId (10L<<40)|5 gives type 10.
        _deviceType = (int)(deviceId >> 40);
        // Only the low 32 bits are kept, so bits 32 to 39 go into neither field; the example above
        // stores 5.
        _uniqueId = (deviceId & 0x00FFFFFFFFL);
        _userId = 0;
    }
    
    public long getDeviceId(){
        return _deviceId;
    }
    
    public int getDeviceType(){
        return _deviceType;
    }

    public long getUniqueId(){
        // Bit 31 is cleared, so the result is always in 0 to 2147483647; a stored 0x80000005
        // returns 5.
        return _uniqueId & 0x7fffffffL;
    }
    
    public String getDeviceToken(){
        return _deviceToken;
    }
    
    public void setDeviceToken(String token){
        _deviceToken = token;
    }
    
    public String getWeakToken(){
        return _weakToken;
    }
    
    public void setWeakToken(String token){
    	_weakToken = token;
    }
    
    public int getUserId(){
        return _userId;
    }
    
    public void setUserId(int id){
    	_userId = id;
    }
    
    public String getUserName(){
        return _userName;
    }
    
    public void setUserName(String name){
    	_userName = name;
    }
    
    public String getPhone(){
        return _phone;
    }
    
    public void setPhone(String phone){
    	_phone = phone;
    }
    
    public String getFirstName(){
        return _firstName;
    }
    
    public void setFirstName(String name){
    	_firstName = name;
    }
    
    public String getLastName(){
        return _lastName;
    }
    
    public void setLastName(String name){
    	_lastName = name;
    }
}
