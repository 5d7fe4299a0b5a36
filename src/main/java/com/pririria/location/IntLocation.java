package com.pririria.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Position fix kept both as degrees and as integer degrees * 1000000; each constructor sets both
 * forms together and stamps the creation time.
 */
public class IntLocation{

  /** Heading is invalid. */
  public final static int INVALID_INT_HEADING = 360000001;

  /** Speed is invalid. */
  public final static int INVALID_INT_SPEED = -1;

  /** Max difference to regard 2 locations are the same. */
  public final static int NEAR_FACTOR = 20;

  public final static int FAR_FACTOR = 10000;

  private int _type = LocationConstants.MTE_SATELLITE;

  private boolean _isValid = false;

  private double _latitude;
  private double _longitude;
  private int _latitudeE6;
  private int _longitudeE6;
  private double _altitude;

  private int _velocity; // unit:cm/sec

  private int _heading; // unit: degree * 1000000, e.g.45000000 means 45 degree

  private int _hUncertainty = 0;

  private long _timespan;
  
  /**
   * A speed or bearing counts as present only when it was set to a value above zero.
   */
  private boolean bHasSpeed = false;
  private boolean bHasBearing = false;
  private float fSpeed = 0f;// m/s
  private float fBearing = 0f;//heading 
  
  /**
   * Construct a IntLocation.
   * 
   * @param lat Latitude.
   * @param lng Longitude.
   * @param uncertainty Horizontal uncertainty.
   * @param altitude Altitude.
   * @param hCurFix Coordinate fix type.
   */
  public IntLocation(double lat, double lng, int uncertainty, int altitude,
      int hCurFix) {
    // altitude widens to double through the double overload of init.
    init(lat, lng, altitude, uncertainty, INVALID_INT_SPEED,
        INVALID_INT_HEADING, hCurFix);
  }

  /**
   * Construct a IntLocation with satellite fix type.
   * 
   * @param lat Latitude.
   * @param lng Longitude.
   * @param uncertainty Horizontal uncertainty.
   * @param altitude Altitude.
   * @param vel Velocity.
   * @param head Heading.
   */
  public IntLocation(double lat, double lng, int uncertainty, int altitude,
      int vel, int head) {
    init(lat, lng, altitude, uncertainty, vel, head, LocationConstants.MTE_SATELLITE);
  }

  /**
   * Construct a IntLocation.
   * 
   * @param latE6 Latitude, in unit of degree * 1000000, e.g. 34567890 is +34.567890 degree, -34567890 is -34.567890 degree.
   * @param lngE6 Longitude, in unit of degree * 1000000.
   * @param altitude Altitude.
   * @param uncertainty Horizontal uncertainty.
   * @param hCurFix Coordinate fix type.
   */
  public IntLocation(int latE6, int lngE6, int altitude, int uncertainty,
      int hCurFix) {
    init(latE6, lngE6, altitude, uncertainty, INVALID_INT_SPEED,
        INVALID_INT_HEADING, hCurFix);
  }

  /**
   * Construct a IntLocation with satellite fix type.
   * 
   * @param latE6 Latitude, in unit of degree * 1000000, e.g. 34567890 is +34.567890 degree, -34567890 is -34.567890 degree.
   * @param lngE6 Longitude, in unit of degree * 1000000.
   * @param altitude Altitude.
   * @param uncertainty Horizontal uncertainty.
   * @param vel Velocity, in unit of cm/s.
   * @param head Heading, in unit of degree * 1000000, e.g.45000000 means 45 degree.
   */
  public IntLocation(int latE6, int lngE6, int altitude, int uncertainty,
      int vel, int head) {
    init(latE6, lngE6, altitude, uncertainty, vel, head, LocationConstants.MTE_SATELLITE);
  }

  /**
   * Throws IllegalArgumentException before any field is set, so a rejected location is never half
   * built.
   */
  private void init(int latE6, int lngE6, int altitude, int uncertainty,
      int vel, int head, int hCurFix) {

    checkParam(latE6, lngE6, "Invalid value");
    _isValid = true;
    _latitudeE6 = latE6;
    _latitude = (double) _latitudeE6 / LocationConstants.LALON_CONV_RATIO;
    _longitudeE6 = lngE6;
    _longitude = (double) _longitudeE6 / LocationConstants.LALON_CONV_RATIO;
    _altitude = altitude;
    _velocity = vel;
    _heading = head;

    _type = hCurFix;
    _hUncertainty = uncertainty;
    _timespan = System.currentTimeMillis();
  }

  private void init(double lat, double lng, double altitude, int uncertainty,
      int vel, int head, int hCurFix) {

    int latE6, lngE6;
    // The cast truncates toward zero, e.g. 25.0333339 becomes 25033333 and -25.0333339 becomes
    // -25033333; out-of-range doubles clamp to the int limits and then fail checkParam.
    latE6 = (int) (LocationConstants.LALON_CONV_RATIO * lat);
    lngE6 = (int) (LocationConstants.LALON_CONV_RATIO * lng);

    // Checked on the E6 values, so the accepted range uses the truncated numbers.
    checkParam(latE6, lngE6, "Invalid value");

    _isValid = true;
    _latitude = lat;
    _latitudeE6 = latE6;
    _longitude = lng;
    _longitudeE6 = lngE6;
    _altitude = altitude;
    _velocity = vel;
    _heading = head;

    _type = hCurFix;
    _hUncertainty = uncertainty;
    _timespan = System.currentTimeMillis();
  }

  /**
   * Check if this location is valid.
   * 
   * @return Valid for true, false for otherwise.
   */
  public boolean isValid(){
    return _isValid;
  }


  /**
   * Latitude must lie in [-90, 90] degrees and longitude in [-180, 180) degrees, in E6 units;
   * exactly 180000000 longitude is rejected.
   */
  private void checkParam(int latE6, int lngE6, String msg) {
    if (latE6 < -90000000 || latE6 > 90000000 || lngE6 < -180000000
        || lngE6 >= 180000000) {
      throw new IllegalArgumentException(msg + ":" + latE6 + "," + lngE6);
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof IntLocation)) {
      return false;
    }

    IntLocation other = (IntLocation) obj;
    // Two locations match when they differ by less than NEAR_FACTOR on both axes; type, altitude,
    // time and uncertainty are ignored.
    int iLat = Math.abs(other._latitudeE6 - _latitudeE6);
    int iLng = Math.abs(other._longitudeE6 - _longitudeE6);

    return iLat < NEAR_FACTOR && iLng < NEAR_FACTOR;
  }

  @Override
  public int hashCode() {
    // Nearby locations are equal, so only one hash for all agrees with equals.
    return 0;
  }
  /**
   * Get type name
   * @return name
   */
  public String getTypeName(){
	  // MTE_LAC shares its value with MTE_SHORTRANGE and MTE_GOOGLE with MTE_ANGLEOFARRIVAL, so
	  // those types also show as "LAC" and "GOOGLE POS".
	  return _type == LocationConstants.MTE_SATELLITE?
			  "GPS":(_type == LocationConstants.MTE_CELLID?"CID-Rss":(_type == LocationConstants.MTE_WIFI?
					  "WiFi":
				  (_type == LocationConstants.MTE_LAC?"LAC":
					  (_type == LocationConstants.MTE_GOOGLE?"GOOGLE POS":"UNKNOWN"))));
  }
  /**
   * Get the type of the location. One of the MTE_XX in LocationConstants.
   */
  public int getType() {
    return _type;
  }
  /**
   * Set type.
   * @param type
   */
  public void setType(int type){
	  _type = type;
  }
  /**
   * Get latitude, in unit of degree * 1000000, e.g. -123456 means -0.123456 degree.
   */
  public int getLatitudeE6() {
    return _latitudeE6;
  }

  /**
   * Get longitude, in unit of degree * 1000000.
   */
  public int getLongitudeE6() {
    return _longitudeE6;
  }

  /**
   * Get latitude,
   */
  public double getLatitude() {
    return _latitude;
  }

  /**
   * Get longitude.
   */
  public double getLongitude() {
    return _longitude;
  }

  /**
   * Get altitude.
   */
  public double getAltitude() {
    return _altitude;
  }

  /**
   * Get velocity, unit is cm/sec.
   */
  public int getVelocity() {
    return _velocity;
  }

  /**
   * Get heading, unit is degree * 1000000.
   */
  public int getHeading(){
    return _heading;
  }

  void setHUncertainty(int uncer) {
    _hUncertainty = uncer;

  }

  /**
   * Get horizontal uncertainty.
   */
  public int getHUncertainty() {
    return _hUncertainty;
  }

  /**
   * Get timespan of this location. Return value is got by calling System.currentTimeMillis().
   */
  public long getTimeSpan() {
    return _timespan;
  }


  /**
   * Set timespan of this location. Plz set value with System.currentTimeMillis().
   * 
   * @param timespan Timespan.
   */
  public void setTimespan(long timespan) {
    this._timespan = timespan;
  }

  /**
   * Get current location age. timeNow - _timespan.
   */
  public long getAge() {
    // Negative if the timespan was set later than the current clock.
    return System.currentTimeMillis() - _timespan;
  }

  /**
   * Set altitude.
   */
  public void setAltitude(double altitude) {
    this._altitude = altitude;
  }
  /**
   * Set speed
   * @param speed
   */
  public void setSpeed(float speed){
	  // Zero or negative speed clears hasSpeed but is still stored.
	  if (speed > 0)
		  bHasSpeed = true;
	  else
		  bHasSpeed = false;
	  fSpeed = speed;
  }
  /**
   * Set bearing
   * @param bearing
   */
  public void setBearing(float bearing){
	  // A bearing of exactly 0 leaves hasBearing false even though it is a valid heading.
	  if (bearing > 0)
		  bHasBearing = true;
	  else
		  bHasBearing = false;
	  fBearing = bearing;
  }
  /**
   * To compute the bearing from this location to target
   * @param iL Target location
   * @return bearing or heading computed.
   */
  public float bearingTo(IntLocation iL){
	  // Only latitude and longitude go into the platform Location; altitude is not used.
	  Location loc0 = new Location(LocationManager.GPS_PROVIDER);
	  Location loc1 = new Location(LocationManager.GPS_PROVIDER);
	  loc0.setLatitude(getLatitude());
	  loc0.setLongitude(getLongitude());
	  loc1.setLatitude(iL.getLatitude());
	  loc1.setLongitude(iL.getLongitude());
	  return loc0.bearingTo(loc1);
  }
  /**
   * To compute the distance from this location to target
   * @param iL Target location
   * @return distance computed.
   */
  public float distanceTo(IntLocation iL){
	  Location loc0 = new Location(LocationManager.GPS_PROVIDER);
	  Location loc1 = new Location(LocationManager.GPS_PROVIDER);
	  loc0.setLatitude(getLatitude());
	  loc0.setLongitude(getLongitude());
	  loc1.setLatitude(iL.getLatitude());
	  loc1.setLongitude(iL.getLongitude());
	  return loc0.distanceTo(loc1);
  }
  /**
   * To compute the position address of current position 
   * @return formated address of position, null if failed to compute
   */
  public String getAddress(Context context){
	  // Addresses are requested in the Taiwan locale and only the first line of the first result
	  // is returned.
	  Geocoder gC = new Geocoder(context, Locale.TAIWAN);
	  String sAddress = null;
	  try {
		List<Address> addrlst = gC.getFromLocation(getLatitude(), getLongitude(), 1);
		if (addrlst != null && addrlst.size() > 0){
			Address address = addrlst.get(0);
			sAddress = address.getAddressLine(0);
		}
		
	} catch (IOException e) {
		sAddress = null;
	}
	  return sAddress;
  }
  /**
   * @return the bHasSpeed
   */
  public boolean hasSpeed() {
	  return bHasSpeed;
  }
  /**
   * @return the bHasBearing
   */
  public boolean hasBearing() {
	  return bHasBearing;
  }
  /**
   * @return the fSpeed
   */
  public float getSpeed() {
	  return fSpeed;
  }
  /**
   * @return the fBearing
   */
  public float getBearing() {
	  return fBearing;
  }
}
