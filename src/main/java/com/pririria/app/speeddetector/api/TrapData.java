/*
 * Wraps a radar record inherited from HxRadar with a float weight clamped to 0..5, and identifies
 * a trap only by its exact latitude and longitude.
 */
package com.pririria.app.speeddetector.api;

import com.pririria.location.IntLocation;

/**
 * A TrapData keeps a weight that addWeight and subWeight hold within MIN_WEIGHT..MAX_WEIGHT, i.e.
 * 0 to 5.
 */
public class TrapData extends HxRadar {

	private static final int MAX_WEIGHT = 5;
	private static final int MIN_WEIGHT = 0;

	private float mWeight = 0;

	public TrapData() {
		super();
	}

	public IntLocation getLocation() {
		return new IntLocation(latitude, longitude, 0, 0, 0);
	}

	/**
	 * Adds first, then clamps, so a weight of 4 plus 3 gives 7, which is stored as 5.
	 */
	public void addWeight(int weight) {
		mWeight += weight;
		if (mWeight > MAX_WEIGHT) {
			mWeight = MAX_WEIGHT;
		}
	}

	public void subWeight(int weight) {
		mWeight -= weight;
		if (mWeight < MIN_WEIGHT) {
			mWeight = MIN_WEIGHT;
		}
	}
	
	public void setWeight(int weight){
		
	}

	public float getWeight() {
		return mWeight;
	}

	/**
	 * Copies five radar fields from temp and leaves the weight as it was.
	 */
	public void setHxRadar(HxRadar temp) {
		this.distance = temp.distance;
		this.latitude = temp.latitude;
		this.longitude = temp.longitude;
		this.direction = temp.direction;
		this.speedlimit = temp.speedlimit;
	}

	/**
	 * Joins the two decimal strings with no separator, so latitude 1.5 and longitude 2.25 give
	 * "1.52.25".
	 */
	public String getKey() {
		return (Double.toString(this.latitude) + Double.toString(this.longitude));
	}

	@Override
	public boolean equals(Object obj) {

		// Another TrapData is compared by exact double equality of its coordinates. Any other
		// object falls back to HxRadar's equals.
		if (obj instanceof TrapData) {
			TrapData s = (TrapData) obj;
			return s.latitude == this.latitude && s.longitude == this.longitude;
		} else {
			return super.equals(obj);
		}
	}

}
