/*
 * Callback contract for receiving an updated IntLocation.
 */
package com.pririria.location;

public interface HxLocationListener {
	void locationUpdated(IntLocation r);
}
