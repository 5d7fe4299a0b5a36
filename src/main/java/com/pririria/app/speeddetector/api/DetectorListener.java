/*
 * Callbacks Detector fires from setEvent and process for warnings, GPS state, distance, speed and
 * overspeed.
 */
package com.pririria.app.speeddetector.api;

public interface DetectorListener {
	public void onFirstWarning();
	public void onSecondWarning();
	public void onGpsStateChange(boolean isOpen);
    public void onDistanceUpdated(int distance);
    public void onSpeedChange(int speed);
    public void onHypervelocity(boolean isSpeed);
}
